/*
 * Sends pixels through the shared pixel manager to a local test server. It checks that a plain
 * pixel arrives with its query intact and that a malformed URL does not stop the calls. It also
 * checks that each error pixel has its [ERRORCODE] macro replaced by the code.
 */
package com.smartadserver.android.coresdk.network;

import static org.junit.Assert.assertEquals;

import com.smartadserver.android.coresdk.CoreTestServer;
import com.smartadserver.android.coresdk.util.SCSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SCSPixelManagerTest {

    @Test
    public void pixelsReachTheirUrlAndErrorPixelsCarryTheErrorCode() throws Exception {
        try (CoreTestServer server = new CoreTestServer()) {
            server.bodies.put("/pixel", "");
            server.bodies.put("/error", "");
            SCSPixelManager pixelManager = SCSPixelManager.getSharedInstance(RuntimeEnvironment.getApplication());
            pixelManager.callPixel(server.url("/pixel?imp=1"), true);
            // A string that is not a URL. If callPixel threw here the test would stop, so the call
            // only has to be accepted.
            pixelManager.callPixel("not a url", true);
            // Each URL in the list gets its own [ERRORCODE] replaced with 405 and is called once.
            SCSUtil.callErrorPixels(Arrays.asList(server.url("/error?code=[ERRORCODE]"), server.url("/error?again=[ERRORCODE]")), 405, pixelManager);

            assertEquals(Collections.singletonList("/pixel?imp=1"), server.await("/pixel", 1, 5000));
            assertEquals(2, server.await("/error", 2, 5000).size());
            // Compared as sets, since the two error pixels may arrive in either order.
            assertEquals(new HashSet<>(Arrays.asList("/error?code=405", "/error?again=405")), new HashSet<>(server.await("/error", 2, 0)));
        }
    }
}
