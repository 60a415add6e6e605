/*
 * Drives rewarded video ads end to end through SASRewardedVideoManager under Robolectric, checking
 * clicks, rewards, end cards, video and viewability pixels, and Open Measurement events. Before
 * each test every media file is given a 10 s duration and the library's Open Measurement script
 * field is filled; after each, that field and the window visibility property are reset, since both
 * are process-wide. shownRewardedVideo loads an ad, shows it and builds the interstitial activity
 * from the started intent. Playback then moves only as the tests advance the main looper's clock,
 * and pixel calls are read from the server and compared sorted.
 */
package com.smartadserver.android.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManagerImpl;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

/**
 * The video jobs, through the app's own calls against the stand-in ad server. Robolectric's media
 * player stands in for decoding: every video lasts 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends AdViewTestSupport {

    @Before
    public void tenSecondVideos() throws Exception {
        // MediaInfo takes the duration and the preparation delay in ms, so every video lasts 10000
        // ms and is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The field is static, so it is set with a null instance; a script being present lets Open
        // Measurement sessions start without the download.
        openMeasurementScript().set(null, "omsdk");
    }

    @After
    public void forgetOpenMeasurementScriptAndWindowVisibility() throws Exception {
        // Cleared so that later tests in the same process do not inherit the script.
        openMeasurementScript().set(null, null);
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /** The library's copy of the Open Measurement script, which it downloads from an address this machine can not reach. */
    private static Field openMeasurementScript() throws Exception {
        Field script = SCSOpenMeasurementManagerImpl.class.getDeclaredField("OMLibraryScriptContent");
        script.setAccessible(true);
        return script;
    }

    @Test
    public void rewardedVideoPlaysToItsRewardAndEndCardThenCloses() throws Exception {
        RewardedEvents events = new RewardedEvents();
        SASInterstitialActivity player = shownRewardedVideo(events);
        SASAdView adView = (SASAdView) events.manager.getRewardedVideoView();
        // The click goes through the layer's click listener, which calls the click pixels and
        // opens the click-through URL through the MRAID controller.
        adView.nativeVideoAdLayer.performClick();
        assertEquals(1, events.clicked);
        // Opening the click-through URL shows up as the next activity started from the test
        // activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/landing?iid=1021"));
        waitFor(() -> server.pixelCalls().contains("/pixel/click?iid=1021"));

        // 9 s stays short of the 10 s end, so no reward yet; the 2 s after it pass completion,
        // which fires the reward and shows the end card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(events.rewards.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("coins", events.rewards.get(0).getCurrency());
        assertEquals(10, events.rewards.get(0).getAmount(), 0);
        assertEquals(1, events.endCards.size());
        // the next ad in the same layer shows its video, not the old end card
        assertEquals(2, adView.nativeVideoAdLayer.getChildCount());
        // loadAd starts with release, which removes the end card, so the layer drops from two
        // children to only its texture view.
        adView.nativeVideoAdLayer.loadAd(adView.getCurrentAdElement());
        assertEquals(1, adView.nativeVideoAdLayer.getChildCount());

        // Closing is reported asynchronously, hence the wait on the closed counter.
        player.onBackPressed();
        waitFor(() -> events.closed > 0);
    }

    @Test
    public void rewardedVideoManagerReportsUnknownPlacementShowWithoutAdAndNonRewardedAdAsLoadFailures() throws Exception {
        RewardedEvents events = new RewardedEvents();
        // This placement yields no ad, giving the first load failure.
        SASRewardedVideoManager manager = new SASRewardedVideoManager(activity, new SASAdPlacement(AdServer.SITE_ID, "nowhere", 102, ""));
        manager.setRewardedVideoListener(events);
        manager.loadRewardedVideo();
        waitFor(() -> events.loadFailures.size() == 1);

        // Showing with nothing loaded is reported as a second load failure, not as a show failure.
        manager.showRewardedVideo();
        assertEquals(2, events.loadFailures.size());

        // An interstitial placement has no rewarded video, so loading it gives the third failure
        // and nothing loaded.
        manager = new SASRewardedVideoManager(activity, new SASAdPlacement(AdServer.SITE_ID, "interstitial", 101, ""));
        manager.setRewardedVideoListener(events);
        manager.loadRewardedVideo();
        waitFor(() -> events.loadFailures.size() == 3);
        assertTrue(events.loaded.isEmpty());
        assertFalse(manager.hasRewardedVideo());
    }

    @Test
    public void videoThatFailsMidwayStopsTrackingAndGrantsNoReward() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            // The error at 3000 ms makes the layer release its player, after the firstQuartile
            // offset (2500 ms) but before the midpoint (5000 ms).
            info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        RewardedEvents events = new RewardedEvents();
        shownRewardedVideo(events);

        // 11 s would pass the end if playback continued, so any later pixel would show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> videoPixels().size() == 2);
        // Gives any late pixel time to arrive before the exact list is asserted.
        Thread.sleep(200);
        assertEquals("[firstQuartile, start]", videoPixels().toString());
        assertTrue(events.rewards.isEmpty());
        assertTrue(events.endCards.isEmpty());
    }

    @Test
    public void videoTrackingPixelsFireOnceEachAsPlaybackPassesTheirOffsets() throws Exception {
        shownRewardedVideo(new RewardedEvents());

        // 6 s passes the 0, 2500 and 5000 ms offsets but not 7500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> videoPixels().size() == 3);
        assertEquals("[firstQuartile, midpoint, start]", videoPixels().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> videoPixels().size() == 5);
        Thread.sleep(200);
        assertEquals("[complete, firstQuartile, midpoint, start, thirdQuartile]", videoPixels().toString());
        List<String> omEvents = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMID")) {
            omEvents.add(item.msg);
        }
        // Only the prefix of the first OMID log is checked.
        assertTrue(omEvents.remove(0).startsWith("start VIDEO "));
        // "loaded not skippable" comes from onVideoAdLoaded(-1, true), and "start 10.0 1.0" from
        // the 10000 ms duration divided by 1000 and the fixed volume of 1.
        assertEquals("[loaded not skippable, autoplay true, STANDALONE, impression, start 10.0 1.0, firstQuartile, midpoint, thirdQuartile, complete]",
                omEvents.toString());
    }

    @Test
    public void viewablePixelFiresOnceAfterTwoSecondsInViewAndNotWhileHidden() throws Exception {
        // Robolectric shows the windows added from now on, as the window manager would
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        RewardedEvents events = new RewardedEvents();
        shownRewardedVideo(events);
        SASAdView adView = (SASAdView) events.manager.getRewardedVideoView();
        // Hidden, the MRAID controller reports the ad as not viewable, so 3 s of play must produce
        // no viewable pixel.
        adView.setVisibility(View.INVISIBLE);
        waitFor(() -> !adView.getMRAIDController().isViewable());
        playUntil(() -> adView.nativeVideoAdLayer.getCurrentPosition() >= 3000);
        assertEquals(0, viewablePixels());

        adView.setVisibility(View.VISIBLE);
        waitFor(() -> adView.getMRAIDController().isViewable());
        playUntil(() -> viewablePixels() > 0);
        // 2 s in view, less at most one interval between two samplings of the viewability tracking
        assertTrue(adView.nativeVideoAdLayer.getCurrentPosition() >= 4000);
        playUntil(() -> videoPixels().contains("complete"));
        // Once fired, the viewable pixel is not repeated for the rest of the video.
        assertEquals(1, viewablePixels());
    }

    /**
     * Plays the video in steps of 10 ms of Robolectric's clock until the condition holds, as the
     * viewability tracking samples the playback on a real timer.
     */
    private static void playUntil(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each check first advances the main looper by 10 ms, so the condition is tested as
            // playback moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.call();
        });
    }

    private int viewablePixels() {
        return Collections.frequency(server.pixelCalls(), "/pixel/viewable?iid=1021");
    }

    /** The video events of the pixels called, sorted (pixels are sent concurrently). */
    private List<String> videoPixels() {
        List<String> events = new ArrayList<>();
        for (String pixel : server.pixelCalls()) {
            if (pixel.startsWith("/pixel/video/")) {
                // A path such as "/pixel/video/start?iid=1021" gives "start": the text between the
                // prefix and the query.
                events.add(pixel.substring("/pixel/video/".length(), pixel.indexOf('?')));
            }
        }
        Collections.sort(events);
        return events;
    }

    /** A rewarded video loaded from the stand-in and shown in its activity. */
    private SASInterstitialActivity shownRewardedVideo(RewardedEvents events) throws Exception {
        SASRewardedVideoManager manager = new SASRewardedVideoManager(activity, new SASAdPlacement(AdServer.SITE_ID, "rewarded", 102, ""));
        manager.setRewardedVideoListener(events);
        events.manager = manager;
        manager.loadRewardedVideo();
        waitFor(() -> !events.loaded.isEmpty());
        manager.showRewardedVideo();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup takes the activity through its lifecycle, attaching the ad view to a window so
        // playback can begin.
        SASInterstitialActivity player = Robolectric.buildActivity(SASInterstitialActivity.class, intent).setup().get();
        waitFor(() -> events.shown > 0);
        return player;
    }

    /** Records what a rewarded video manager tells its listener. */
    static class RewardedEvents implements SASRewardedVideoManager.RewardedVideoListener {
        final List<SASAdElement> loaded = Collections.synchronizedList(new ArrayList<>());
        final List<Exception> loadFailures = Collections.synchronizedList(new ArrayList<>());
        final List<SASReward> rewards = new ArrayList<>();
        final List<ViewGroup> endCards = new ArrayList<>();
        /**
         * Set by shownRewardedVideo so tests can reach the rewarded video view.
         */
        SASRewardedVideoManager manager;
        int shown, closed, clicked;

        @Override
        public void onRewardedVideoAdLoaded(SASRewardedVideoManager manager, SASAdElement adElement) {
            loaded.add(adElement);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager manager, Exception e) {
            loadFailures.add(e);
        }

        @Override
        public void onRewardedVideoAdShown(SASRewardedVideoManager manager) {
            shown++;
        }

        @Override
        public void onRewardedVideoAdFailedToShow(SASRewardedVideoManager manager, Exception e) {
        }

        @Override
        public void onRewardedVideoAdClosed(SASRewardedVideoManager manager) {
            closed++;
        }

        @Override
        public void onRewardReceived(SASRewardedVideoManager manager, SASReward reward) {
            rewards.add(reward);
        }

        @Override
        public void onRewardedVideoAdClicked(SASRewardedVideoManager manager) {
            clicked++;
        }

        @Override
        public void onRewardedVideoEvent(SASRewardedVideoManager manager, int videoEvent) {
        }

        @Override
        public void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager manager, ViewGroup endCardView) {
            endCards.add(endCardView);
        }
    }
}
