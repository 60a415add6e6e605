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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCSOpenMeasurementManagerTest {

    @Test
    public void aSessionStartsRecordsOneImpressionAndStops() {
        SCSOpenMeasurementManager manager = SCSOpenMeasurementManager.getInstance();
        assertTrue(manager instanceof SCSOpenMeasurementManagerImpl);
        Context context = RuntimeEnvironment.getApplication();
        manager.initialize(context, "7.23.0", "Partner");
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = new WebView(context);
        SCSOpenMeasurementManager.AdViewSession session = manager.startSession(webView, null, false, false, null);
        assertNotNull(session);
        assertSame(session, manager.getSession(webView));
        session.onAdLoaded();
        session.onImpression();
        session.onImpression();
        shadowOf(Looper.getMainLooper()).idle();
        session.stopSession();
        session.onImpression();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(manager.getSession(webView));
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMID")) {
            events.add(item.msg);
        }
        assertEquals(Arrays.asList("start HTML_DISPLAY Partner/7.23.0", "loaded", "impression", "finish"), events);
    }
}
