/*
 * Shared Robolectric fixture for the ad view tests. Before each test it starts a local AdServer,
 * builds a set-up Activity whose content is a LinearLayout, points the shared SASConfiguration at
 * that server and empties FileProvider's root cache. After each test it stops the server. Tests
 * then load ads through the SDK, and waitFor alternates checking a condition with running pending
 * main-looper tasks, so results that are posted back to the main thread get delivered.
 * BannerEvents puts listener callbacks into lists that these wait conditions read.
 */
package com.smartadserver.android.library.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.util.SASConfiguration;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import adserver.AdServer;

/**
 * The app's part shared by the ad view tests: the stand-in ad server, an activity, the library
 * configured against the server, and a wait that runs the main looper.
 */
abstract class AdViewTestSupport {

    AdServer server;
    Activity activity;
    LinearLayout layout;

    @Before
    public void startServerAndConfigure() throws Exception {
        server = new AdServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        activity.setContentView(layout);
        // The manual base URL is set before configure. As SASConfigurationTest notes, it wins over
        // the remote configuration's base URL, so ad calls keep going to this server.
        SASConfiguration.getSharedInstance().setManualBaseUrl(server.getBaseUrl());
        SASConfiguration.getSharedInstance().configure(activity, AdServer.SITE_ID);
        // FileProvider keeps the roots it found under the first test's data directory, and each
        // Robolectric test gets a new one
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection, and get(null) reads
        // its static value.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        // Every test starts a fresh server on a new free port, so stopping it here frees the port
        // and shuts down its handler threads.
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is measured in real time, not on Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The assertion runs only after the condition was false, so a condition that already
            // holds returns without idling the looper at all.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short real sleep lets background threads and the server's handler threads make
            // progress between passes.
            Thread.sleep(5);
        }
    }

    /** Makes an email app available to the report's mail intent. */
    void installMailApp() throws Exception {
        // The shadow package manager registers an activity under any package and class name, so
        // these names only have to match each other.
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        // This filter resolves only intents with ACTION_SEND_MULTIPLE, type plain/text and the
        // default category, so the report's intent must carry those same values to find this
        // activity.
        filter.addDataType("plain/text");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
    }

    /** The HTML last loaded in the ad view's web view. */
    static String shownHtml(SASAdView adView) {
        // The web view is taken as child 0 of the container that getWebView returns, and the cast
        // fails if that child is not a WebView.
        WebView webView = (WebView) adView.getWebView().getChildAt(0);
        // Reads the data of the last loadDataWithBaseURL call recorded by Robolectric's shadow, so
        // content loaded through loadUrl does not show here.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** A press of two fingers on the view. */
    static void twoFingerPress(SASAdView adView) {
        // Both events use this one instant as their down time and their event time.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids must differ, and properties[0] keeps the default id 0.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 10;
        // The two fingers sit at (10,10) and (40,20), 30 px apart horizontally and 10 px
        // vertically.
        coords[1].x = 40;
        coords[1].y = 20;
        // With pointerCount 1, only the first entry of each array is read. The trailing arguments
        // are metaState, buttonState, xPrecision and yPrecision (1), deviceId, edgeFlags, source
        // and flags.
        adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index is packed into the action: 1 << ACTION_POINTER_INDEX_SHIFT is 0x0100,
        // so the action is 0x0105, meaning pointer 1 goes down while pointer 0 stays down. No up
        // events follow, so the press is left in progress.
        adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Records what a banner tells its listener. */
    static class BannerEvents implements SASBannerView.BannerListener {
        final List<SASAdElement> loaded = new ArrayList<>();
        final List<Exception> failures = new ArrayList<>();
        /**
         * The remaining callbacks are stored by name in arrival order, so a test can compare the
         * whole sequence.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement) {
            loaded.add(adElement);
        }

        @Override
        public void onBannerAdFailedToLoad(SASBannerView bannerView, Exception exception) {
            failures.add(exception);
        }

        @Override
        public void onBannerAdClicked(SASBannerView bannerView) {
            events.add("clicked");
        }

        @Override
        public void onBannerAdExpanded(SASBannerView bannerView) {
            events.add("expanded");
        }

        @Override
        public void onBannerAdCollapsed(SASBannerView bannerView) {
            events.add("collapsed");
        }

        @Override
        public void onBannerAdResized(SASBannerView bannerView) {
            events.add("resized");
        }

        @Override
        public void onBannerAdClosed(SASBannerView bannerView) {
            events.add("closed");
        }

        @Override
        public void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent) {
        }
    }

    /** A banner laid out in the activity, loaded from the stand-in's banner placement. */
    SASBannerView loadedBanner(BannerEvents events) throws Exception {
        final SASBannerView banner = new SASBannerView(activity);
        // A fixed 320x50 px layout size gives the banner real dimensions when the ad lays out.
        layout.addView(banner, new LinearLayout.LayoutParams(320, 50));
        banner.setBannerListener(events);
        // Site, page "banner" and format 100 match the AdServer's banner placement. Any other page
        // or format gets an empty answer, which surfaces as a load failure.
        banner.loadAd(new com.smartadserver.android.library.model.SASAdPlacement(AdServer.SITE_ID, "banner", 100, ""));
        // Returns as soon as either list fills, so a failed load also returns, and callers must
        // check which list it was.
        waitFor(() -> !events.loaded.isEmpty() || !events.failures.isEmpty());
        return banner;
    }
}
