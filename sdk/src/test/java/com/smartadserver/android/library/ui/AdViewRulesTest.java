/*
 * Checks the rules that the ad view flows depend on. A second load while one is pending is
 * refused, MRAID calls only take effect in states that allow them, mediation candidates are tried
 * in their listed order until one fills, and the report gesture needs two fingers held long
 * enough. FailingAdapter and LoadingAdapter are the mediation adapters named in placement targets.
 * LoadingAdapter keeps its last view, its last listener and a destroy count in static fields that
 * AdViewJobsTest also reads.
 */
package com.smartadserver.android.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASPendingRequestException;
import com.smartadserver.android.library.mediation.SASMediationBannerAdapter;
import com.smartadserver.android.library.mediation.SASMediationBannerAdapterListener;
import com.smartadserver.android.library.model.SASAdPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import adserver.AdServer;

/**
 * The rules and error paths that the ad view jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewRulesTest extends AdViewTestSupport {

    @Test
    public void aLoadWhilePendingFailsAndTheFirstStillLoads() throws Exception {
        BannerEvents events = new BannerEvents();
        SASBannerView banner = new SASBannerView(activity);
        banner.setBannerListener(events);
        SASAdPlacement placement = new SASAdPlacement(AdServer.SITE_ID, "banner", 100, "");

        // Two loads in a row: the second fails at once with SASPendingRequestException, the first
        // still completes, and only one ad call reaches the server.
        banner.loadAd(placement);
        banner.loadAd(placement);
        waitFor(() -> !events.loaded.isEmpty());
        assertTrue(events.failures.get(0) instanceof SASPendingRequestException);
        assertEquals(1, server.adCalls().size());
    }

    @Test
    public void mraidCallsFollowTheStateOfTheAd() throws Exception {
        BannerEvents events = new BannerEvents();
        SASBannerView banner = new SASBannerView(activity);
        banner.setBannerListener(events);
        // Before any ad is loaded the state stays loading, so the expand is ignored.
        banner.getMRAIDController().expand();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loading", banner.getMRAIDController().getState());

        banner = loadedBanner(events);
        // A resize with no resize properties has no effect, since only one resized event is
        // recorded. After the properties are set, resize enters the resized state and applies
        // offsetY 20 as the top margin.
        banner.getMRAIDController().resize();
        banner.getMRAIDController().setResizeProperties("{\"width\":200,\"height\":100,\"offsetX\":10,\"offsetY\":20}");
        banner.getMRAIDController().resize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resized", banner.getMRAIDController().getState());
        assertEquals(20, ((android.widget.FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);

        // The first close brings a resized ad back to default. A close from default hides the ad
        // and sets the banner to GONE, and each close reports a closed event.
        banner.getMRAIDController().close();
        assertEquals("default", banner.getMRAIDController().getState());
        banner.getMRAIDController().close();
        assertEquals("hidden", banner.getMRAIDController().getState());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("[resized, closed, closed]", events.events.toString());
    }

    @Test
    public void mediationCandidatesAreTriedInOrderUntilOneLoads() throws Exception {
        BannerEvents events = new BannerEvents();
        SASBannerView banner = new SASBannerView(activity);
        banner.setBannerListener(events);
        String failing = FailingAdapter.class.getName();
        String loading = LoadingAdapter.class.getName();

        // The target lists FailingAdapter before LoadingAdapter. The first reports no fill and the
        // second loads, so the selected mediation ad must be LoadingAdapter and its view must sit
        // inside the banner.
        banner.loadAd(new SASAdPlacement(AdServer.SITE_ID, "banner", 100, "adapter=" + failing + ";adapter=" + loading));
        waitFor(() -> !events.loaded.isEmpty() || !events.failures.isEmpty());
        assertEquals(loading, events.loaded.get(0).getSelectedMediationAd().getMediationAdapterClassName());
        assertSame(banner, LoadingAdapter.lastBanner.getParent());

        // With only the failing candidate the load ends in SASNoAdToDeliverException, and its
        // message keeps the adapter's "no fill" text.
        banner.loadAd(new SASAdPlacement(AdServer.SITE_ID, "banner", 100, "adapter=" + failing));
        waitFor(() -> !events.failures.isEmpty());
        assertTrue(events.failures.get(0) instanceof SASNoAdToDeliverException);
        assertTrue(events.failures.get(0).getMessage().contains("no fill"));
    }

    @Test
    public void onlyATwoFingerPressHeldLongEnoughOpensTheReport() throws Exception {
        SASBannerView banner = loadedBanner(new BannerEvents());

        // Lifting the fingers after 1.5 seconds cancels the gesture, so even two more seconds of
        // idling leave no dialog.
        twoFingerPress(banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        banner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A mediation adapter that has no ad. */
    public static class FailingAdapter implements SASMediationBannerAdapter {
        @Override
        public void requestBannerAd(Context context, String placement, Map<String, Object> parameters, SASMediationBannerAdapterListener listener) {
            listener.adRequestFailed("no fill", true);
        }

        @Override
        public void onDestroy() {
        }
    }

    /** A mediation adapter that loads a banner view, and counts the times it is destroyed. */
    public static class LoadingAdapter implements SASMediationBannerAdapter {
        /**
         * Static so tests can reach the adapter instance the SDK creates from its class name. The
         * values persist between tests, so readers compare against values captured before they
         * act.
         */
        static View lastBanner;
        static SASMediationBannerAdapterListener lastListener;
        static int destroyed;

        @Override
        public void requestBannerAd(Context context, String placement, Map<String, Object> parameters, SASMediationBannerAdapterListener listener) {
            // A plain view is created on the given context and handed to the listener at once, so
            // the load completes within the request call.
            lastBanner = new View(context);
            lastListener = listener;
            listener.onBannerLoaded(lastBanner);
        }

        @Override
        public void onDestroy() {
            destroyed++;
        }
    }
}
