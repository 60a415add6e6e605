/*
 * Robolectric tests of the Open Measurement manager. The first test starts a session on a WebView,
 * sends a load and two impressions, stops the session and sends one more impression. It then
 * compares what was logged under the OMID tag: one impression only, nothing after finish, and the
 * session gone from the manager. The second test builds a VAST Verification whose only resource is
 * an executable. It checks that stopping the session calls that verification's
 * verificationNotExecuted pixel, with the reason macro replaced.
 */
package com.smartadserver.android.coresdk.components.openmeasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.smartadserver.android.coresdk.CoreTestServer;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class SCSOpenMeasurementManagerTest {

    @Test
    public void aSessionStartsRecordsOneImpressionAndStops() {
        SCSOpenMeasurementManager manager = SCSOpenMeasurementManager.getInstance();
        assertTrue(manager instanceof SCSOpenMeasurementManagerImpl);
        Context context = RuntimeEnvironment.getApplication();
        manager.initialize(context, "7.23.0", "Partner");
        // Idles the main looper so that any work initialize queued on it runs before a session
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = new WebView(context);
        SCSOpenMeasurementManager.AdViewSession session = manager.startSession(webView, null, false, false, null);
        assertNotNull(session);
        assertSame(session, manager.getSession(webView));
        session.onAdLoaded();
        session.onImpression();
        session.onImpression();
        // The looper is idled before and after stopSession, so every queued event is logged before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        session.stopSession();
        session.onImpression();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(manager.getSession(webView));
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMID")) {
            events.add(item.msg);
        }
        // The first entry carries the session type and the partner name and version given to
        // initialize; the second impression and the one after stopSession add nothing.
        assertEquals(Arrays.asList("start HTML_DISPLAY Partner/7.23.0", "loaded", "impression", "finish"), events);
    }

    @Test
    public void aVerificationWithNoSupportedResourceCallsItsNotExecutedPixelWithTheReason() throws Exception {
        try (CoreTestServer server = new CoreTestServer()) {
            // An empty body is enough, since the pixel only has to be received.
            server.bodies.put("/not-executed", "");
            // %5BREASON%5D is the URL-encoded [REASON] macro, which the expected request shows
            // replaced by 2.
            String verification = "<Verification vendor=\"vendor\"><ExecutableResource>" + server.url("/check.exe") + "</ExecutableResource>"
                    + "<TrackingEvents><Tracking event=\"verificationNotExecuted\">" + server.url("/not-executed?r=%5BREASON%5D")
                    + "</Tracking></TrackingEvents></Verification>";
            Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(verification))).getDocumentElement();
            Context context = RuntimeEnvironment.getApplication();
            SCSOpenMeasurementManager manager = SCSOpenMeasurementManager.getInstance();
            manager.initialize(context, "7.23.0", "Partner");
            shadowOf(Looper.getMainLooper()).idle();

            WebView webView = new WebView(context);
            // The session is stopped at once; the pixel can arrive later, hence the wait of up to
            // 5 s.
            manager.startSession(webView, Collections.singletonList(new SCSVastAdVerification(node)), false, false, null).stopSession();
            assertEquals(Collections.singletonList("/not-executed?r=2"), server.await("/not-executed", 1, 5000));
        }
    }
}
