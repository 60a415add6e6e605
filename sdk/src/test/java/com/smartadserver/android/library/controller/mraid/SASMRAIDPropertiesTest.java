/*
 * Checks that the MRAID expand, resize and orientation property holders fill their public fields
 * from JSON strings, and that a malformed string reaches the caller as a JSONException.
 */
package com.smartadserver.android.library.controller.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SASMRAIDPropertiesTest {

    @Test
    public void readsExpandResizeAndOrientationPropertiesFromJson() throws JSONException {
        SASMRAIDExpandProperties expand = new SASMRAIDExpandProperties();
        expand.updateFromJSON("{\"width\":320,\"height\":480,\"useCustomClose\":true}");
        assertEquals(320, expand.width);
        assertEquals(480, expand.height);
        assertEquals(true, expand.useCustomClose);

        SASMRAIDResizeProperties resize = new SASMRAIDResizeProperties();
        resize.updateFromJSON("{\"width\":300,\"customClosePosition\":\"bottom-left\",\"offsetX\":10}");
        assertEquals(300, resize.width);
        // The resize JSON gives no height, so the test expects -1 as the value the field holds
        // when that key is missing.
        assertEquals(-1, resize.height);
        assertEquals(10, resize.offsetX);
        // The string position "bottom-left" must map to the integer 2 through
        // getCustomClosePositionAsInt.
        assertEquals(2, resize.getCustomClosePositionAsInt());

        SASMRAIDOrientationProperties orientation = new SASMRAIDOrientationProperties();
        orientation.updateFromJSON("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        assertFalse(orientation.allowOrientationChange);
        assertEquals(SASMRAIDOrientationProperties.LANDSCAPE, orientation.forceOrientation);
    }

    /**
     * The text stops in the middle of an object, so updateFromJSON must throw JSONException to the
     * caller instead of ignoring the error.
     */
    @Test(expected = JSONException.class)
    public void rejectsMalformedJson() throws JSONException {
        new SASMRAIDResizeProperties().updateFromJSON("{width:");
    }
}
