/*
 * Drives each public ad entry point from start to finish against the test ad server that
 * AdViewTestSupport provides as server. The flows covered are banner loading, refresh and failure,
 * mediated banners, interstitials loaded directly or from a bidding response, third-party bidders,
 * MRAID expand and close, the native ad choices link, and the transparency report dialog with its
 * mail intent. Each test starts through the app-facing API and then uses waitFor until a listener
 * recorder (BannerEvents, InterstitialEvents), the server's call logs or Robolectric's queue of
 * started activities shows the expected outcome. Where timers are involved, the main looper is
 * advanced by hand.
 */
package com.smartadserver.android.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.smartadserver.android.library.R;
import com.smartadserver.android.library.components.transparencyreport.SASTransparencyReportManager;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType;
import com.smartadserver.android.library.headerbidding.SASBiddingManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;
import com.smartadserver.android.library.util.SASLibraryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import kotlin.Unit;

/**
 * The jobs of the ad views, each through the app's own calls against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewJobsTest extends AdViewTestSupport {

    @Test
    public void bannerShowsTheServedCreativeFailsOnUnknownPlacementAndRefreshes() throws Exception {
        BannerEvents events = new BannerEvents();
        SASBannerView banner = loadedBanner(events);

        // The banner placement with an empty target is expected to serve insertion 1001, and the
        // banner's web view must show that creative's HTML.
        assertEquals(1001, events.loaded.get(0).getInsertionId());
        assertTrue(shownHtml(banner).contains("Stand-in ad 1001"));
        // The impression pixel is not asserted at once; the test waits until the server's pixel
        // log records it for insertion 1001.
        waitFor(() -> server.pixelCalls().contains("/pixel/impression?iid=1001"));
        // Open Measurement output logged under the OMID tag must show that an HTML display session
        // started for the creative.
        assertTrue(ShadowLog.getLogsForTag("OMID").stream().anyMatch(item -> item.msg.startsWith("start HTML_DISPLAY")));

        // A refresh interval of 1 schedules a reload on the main looper. Idling the looper for
        // exactly one second fires it, and the second ad call the server receives must carry
        // isRefresh set to true.
        banner.setRefreshInterval(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> events.loaded.size() == 2);
        assertTrue(server.adCalls().get(1).getBoolean("isRefresh"));

        // Refreshing is turned off with 0 before the failing load, so a timed reload cannot add a
        // second outcome. The page "nowhere" has no ad on the server.
        banner.setRefreshInterval(0);
        banner.loadAd(new SASAdPlacement(AdServer.SITE_ID, "nowhere", 100, ""));
        waitFor(() -> !events.failures.isEmpty());
        // An unknown page reaches the banner listener as a SASNoAdToDeliverException in its
        // failure list, not as an exception thrown from loadAd.
        assertTrue(events.failures.get(0) instanceof SASNoAdToDeliverException);
    }

    @Test
    public void mediatedBannerReportsItsClickAndGoesWithTheNextAd() throws Exception {
        BannerEvents events = new BannerEvents();
        SASBannerView banner = new SASBannerView(activity);
        layout.addView(banner);
        banner.setBannerListener(events);
        // The target names LoadingAdapter, so the answer is delivered through that mediation
        // adapter class and its plain view becomes the banner's content.
        banner.loadAd(new SASAdPlacement(AdServer.SITE_ID, "banner", 100, "adapter=" + AdViewRulesTest.LoadingAdapter.class.getName()));
        waitFor(() -> !events.loaded.isEmpty());
        View mediatedBanner = AdViewRulesTest.LoadingAdapter.lastBanner;
        // The destroy counter is static and shared across tests, so its current value is recorded
        // here and later checked to have grown by exactly one.
        int destroyed = AdViewRulesTest.LoadingAdapter.destroyed;

        // Calling the listener that the adapter kept acts as the mediation network reporting a
        // click. The banner must pass it on as a clicked event and mark the ad as opened.
        AdViewRulesTest.LoadingAdapter.lastListener.onAdClicked();
        waitFor(() -> events.events.contains("clicked"));
        assertTrue(banner.isAdWasOpened());

        // A direct ad loaded afterwards must replace the mediated one: the mediated view is
        // detached, the adapter's onDestroy runs once, and the 1001 creative is shown.
        banner.loadAd(new SASAdPlacement(AdServer.SITE_ID, "banner", 100, ""));
        waitFor(() -> events.loaded.size() == 2);
        assertNull(mediatedBanner.getParent());
        assertEquals(destroyed + 1, AdViewRulesTest.LoadingAdapter.destroyed);
        assertTrue(shownHtml(banner).contains("Stand-in ad 1001"));
    }

    @Test
    public void interstitialShowsInItsActivityAndIsDismissed() throws Exception {
        InterstitialEvents events = new InterstitialEvents();
        SASInterstitialManager manager = new SASInterstitialManager(activity, new SASAdPlacement(AdServer.SITE_ID, "interstitial", 101, ""));
        manager.setInterstitialListener(events);

        // Calling show before any load must fail through onInterstitialAdFailedToShow with
        // SASAdDisplayException instead of throwing.
        manager.show();
        assertTrue(events.showFailures.get(0) instanceof SASAdDisplayException);

        manager.loadAd();
        waitFor(() -> !events.loaded.isEmpty());
        // The interstitial placement serves insertion 1011, whose creative the shown view must
        // contain.
        showAndDismiss(manager, events, "Stand-in ad 1011");
    }

    @Test
    public void interstitialShowsTheAdOfABiddingResponse() throws Exception {
        final List<SASBiddingAdResponse> responses = new ArrayList<>();
        // The bidding manager loads a priced response in EUR for the interstitial placement.
        // Failures are ignored here, and only a loaded response lets the test go on.
        new SASBiddingManager(activity, new SASAdPlacement(AdServer.SITE_ID, "interstitial", 101, ""), SASBiddingFormatType.INTERSTITIAL, "EUR",
                new SASBiddingManager.SASBiddingManagerListener() {
                    @Override
                    public void onBiddingManagerAdLoaded(SASBiddingAdResponse bidAdResponse) {
                        responses.add(bidAdResponse);
                    }

                    @Override
                    public void onBiddingManagerAdFailedToLoad(Exception e) {
                    }
                }).load();
        waitFor(() -> !responses.isEmpty());

        InterstitialEvents events = new InterstitialEvents();
        // This manager is built from the bidding response instead of a placement; loadAd turns
        // that response into a displayable ad showing the same 1011 creative.
        SASInterstitialManager manager = new SASInterstitialManager(activity, responses.get(0));
        manager.setInterstitialListener(events);
        manager.loadAd();
        waitFor(() -> !events.loaded.isEmpty());
        showAndDismiss(manager, events, "Stand-in ad 1011");
    }

    /**
     * Shared ending of the interstitial tests. Show must start SASInterstitialActivity, the view
     * must be hosted by that activity in the MRAID expanded state with the expected creative, and
     * a back press must dismiss it and finish the activity.
     */
    private void showAndDismiss(SASInterstitialManager manager, InterstitialEvents events, String creative) throws Exception {
        manager.show();
        // Robolectric records started activities without running them, so the intent is taken from
        // the queue and must target SASInterstitialActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SASInterstitialActivity.class.getName(), intent.getComponent().getClassName());

        // Building and setting up the activity from the recorded intent is the step that lets the
        // shown callback arrive, so the shown count is awaited only after it.
        ActivityController<SASInterstitialActivity> controller = Robolectric.buildActivity(SASInterstitialActivity.class, intent).setup();
        waitFor(() -> events.shown > 0);
        SASInterstitialManager.InterstitialView view = (SASInterstitialManager.InterstitialView) manager.getInterstitialView();
        // The interstitial view must point to the very activity instance that Robolectric built,
        // not to the activity that called show.
        assertSame(controller.get(), view.hostingActivity);
        assertEquals("expanded", view.getMRAIDController().getState());
        assertTrue(shownHtml(view).contains(creative));

        // The back press is the dismissal path under test. Once the listener has counted a
        // dismissal, the activity must already be finishing.
        controller.get().onBackPressed();
        waitFor(() -> events.dismissed > 0);
        assertTrue(controller.get().isFinishing());
    }

    /**
     * A price-competing bidder is passed to loadAd for a page with no ad. The bidder must hear, in
     * this order, that the primary SDK lost and that third-party rendering is requested.
     */
    @Test
    public void bidderAdapterIsToldItWonWhenThePrimaryAdServerHasNoAd() throws Exception {
        InterstitialEvents events = new InterstitialEvents();
        SASInterstitialManager manager = new SASInterstitialManager(activity, new SASAdPlacement(AdServer.SITE_ID, "nowhere", 101, ""));
        manager.setInterstitialListener(events);
        BidderAdapter adapter = new BidderAdapter();

        manager.loadAd(adapter);
        // The manager's own listener still gets onInterstitialAdFailedToLoad, and the bidder's
        // calls are checked only after that failure.
        waitFor(() -> !events.loadFailures.isEmpty());
        assertEquals("lost,thirdPartyRendering", String.join(",", adapter.calls));
        // The first ad request must include a bidder object carrying the competition type that
        // getCompetitionType returns.
        assertEquals("Price", server.adCalls().get(0).getJSONObject("bidder").getString("competitionType"));
    }

    @Test
    public void twoFingerLongPressOpensTheReportDialogAndSendingMailsResponseAndScreenshot() throws Exception {
        // Without a mail app the send step opens a different dialog, as the last report test
        // shows, so one is installed first.
        installMailApp();
        SASBannerView banner = loadedBanner(new BannerEvents());

        // Two fingers are held on the banner. Idling two seconds lets the hold last long enough;
        // the rules test shows that releasing at 1.5 seconds opens nothing.
        twoFingerPress(banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the report dialog is up, the MRAID controller must report the ad as not viewable.
        assertFalse(banner.getMRAIDController().isViewable());
        // The dialog title must contain the library version from SASLibraryInfo.
        assertTrue(shadowOf(dialog).getTitle().toString().contains(SASLibraryInfo.getSharedInstance().getVersion()));

        // Sending writes the ad response and a screenshot into the cache directory and starts an
        // ACTION_SEND_MULTIPLE intent with both files attached, the response first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("Smart_Ad_Response.txt", attachments.get(0).getLastPathSegment());
        assertEquals("Smart_Ad_Capture.jpg", attachments.get(1).getLastPathSegment());
        File directory = new File(activity.getCacheDir(), "com.smartadserver.android.library.transparencyreport");
        // The saved response must hold the served ad's answer, and the capture file must not be
        // empty.
        String response = new String(Files.readAllBytes(new File(directory, "Smart_Ad_Response.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(response.contains("Stand-in ad 1001"));
        assertTrue(new File(directory, "Smart_Ad_Capture.jpg").length() > 0);
    }

    @Test
    public void reportManagerDialogListsTheReasonsAndMailsTheChosenOne() throws Exception {
        installMailApp();
        final int[] completions = {0};
        // The anonymous subclass returns a fixed response and a blank 8 by 8 bitmap, so the dialog
        // and mail can be checked without loading any ad.
        SASTransparencyReportManager manager = new SASTransparencyReportManager(activity) {
            @Override
            public String getAdResponse() {
                return "{\"insertionId\":1001}";
            }

            @Override
            public Bitmap getScreenshotBitmap() {
                return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            }
        };

        // The completion callback is a Kotlin function returning Unit, so the lambda returns
        // Unit.INSTANCE. The counter array lets the lambda change the count and proves the
        // callback runs exactly once.
        manager.displayAlertDialog(() -> {
            completions[0]++;
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView reasons = dialog.getListView();
        // Six reasons are listed, and the positive button stays disabled until one of them is
        // checked.
        assertEquals(6, reasons.getAdapter().getCount());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The row at index 3 is built through the list adapter. Checking its radio button must
        // enable the positive button, and the mail later names this reason as "3 - The ad is
        // undesirable".
        View undesirable = reasons.getAdapter().getView(3, null, reasons);
        ((RadioButton) undesirable.findViewById(R.id.radioButton)).setChecked(true);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("3 - The ad is undesirable"));
        // Both attachments, the fixed response and the bitmap, are still sent with the chosen
        // reason.
        assertEquals(2, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(1, completions[0]);
    }

    @Test
    public void reportDialogCompletesOnceWhenCancelledOrWhenNoMailAppCanSend() throws Exception {
        final int[] completions = {0};
        SASTransparencyReportManager manager = new SASTransparencyReportManager(activity) {
            @Override
            public String getAdResponse() {
                return null;
            }

            @Override
            public Bitmap getScreenshotBitmap() {
                return null;
            }
        };
        manager.displayAlertDialog(() -> {
            completions[0]++;
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The first dialog, shown with a null response and a null screenshot, is cancelled; the
        // completion must still run exactly once.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completions[0]);

        manager.displayAlertDialog(() -> {
            completions[0]++;
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView reasons = dialog.getListView();
        ((RadioButton) reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.radioButton)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, completions[0]);
    }

    @Test
    public void creativeExpandAndCloseReachTheBannerListener() throws Exception {
        BannerEvents events = new BannerEvents();
        SASBannerView banner = loadedBanner(events);

        // expand is called on a separate thread that is joined before the expanded event is
        // awaited, so the controller must accept the call away from the main thread.
        Thread bridge = new Thread(() -> banner.getMRAIDController().expand());
        bridge.start();
        bridge.join();
        waitFor(() -> events.events.contains("expanded"));
        assertEquals("expanded", banner.getMRAIDController().getState());
        // Expanding moves the banner into the activity's content view; closing must put it back
        // into the original layout.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());

        banner.getMRAIDController().close();
        waitFor(() -> events.events.contains("collapsed"));
        // Exactly two events reach the listener, expanded and then collapsed, and the MRAID state
        // returns to default.
        assertEquals("[expanded, collapsed]", events.events.toString());
        assertEquals("default", banner.getMRAIDController().getState());
        assertSame(layout, banner.getParent());
    }

    @Test
    public void adChoicesViewOfANativeAdOpensItsPrivacyUrl() throws Exception {
        final List<SASNativeAdElement> ads = new ArrayList<>();
        // The native placement serves insertion 1031, whose privacy link the ad choices view must
        // open.
        SASNativeAdManager nativeAdManager = new SASNativeAdManager(activity, new SASAdPlacement(AdServer.SITE_ID, "native", 103, ""));
        nativeAdManager.setNativeAdListener(new SASNativeAdManager.NativeAdListener() {
            @Override
            public void onNativeAdLoaded(SASNativeAdElement nativeAdElement) {
                ads.add(nativeAdElement);
            }

            @Override
            public void onNativeAdFailedToLoad(Exception e) {
            }
        });
        nativeAdManager.loadNativeAd();
        waitFor(() -> !ads.isEmpty());

        SASAdChoicesView adChoicesView = new SASAdChoicesView(activity);
        adChoicesView.setNativeAdElement(ads.get(0));
        // Clicking the first child of the ad choices view must start an ACTION_VIEW intent on the
        // server's privacy URL for insertion 1031.
        adChoicesView.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.getBaseUrl() + "/privacy?iid=1031", intent.getDataString());
    }

    /** Records what an interstitial manager tells its listener. */
    static class InterstitialEvents implements SASInterstitialManager.InterstitialListener {
        final List<SASAdElement> loaded = new ArrayList<>();
        final List<Exception> loadFailures = new ArrayList<>();
        final List<Exception> showFailures = new ArrayList<>();
        /**
         * Volatile so that counts changed by listener callbacks are visible to the thread that
         * polls them in waitFor.
         */
        volatile int shown;
        volatile int dismissed;

        @Override
        public void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement) {
            loaded.add(adElement);
        }

        @Override
        public void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e) {
            loadFailures.add(e);
        }

        @Override
        public void onInterstitialAdShown(SASInterstitialManager manager) {
            shown++;
        }

        @Override
        public void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e) {
            showFailures.add(e);
        }

        @Override
        public void onInterstitialAdClicked(SASInterstitialManager manager) {
        }

        @Override
        public void onInterstitialAdDismissed(SASInterstitialManager manager) {
            dismissed++;
        }

        @Override
        public void onInterstitialAdVideoEvent(SASInterstitialManager manager, int videoEvent) {
        }
    }

    /** A third party bidder that competes on price and renders its own ad. */
    static class BidderAdapter implements SASBidderAdapter {
        /**
         * Records the primary SDK's notifications in the order received, so a test can compare the
         * sequence as one comma-joined string.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public String getAdapterName() {
            return "test bidder";
        }

        @Override
        public CompetitionType getCompetitionType() {
            // Price competition is the type the ad request must report in its bidder object.
            return CompetitionType.Price;
        }

        @Override
        public RenderingType getRenderingType() {
            return RenderingType.ThirdParty;
        }

        @Override
        public String getWinningSSPName() {
            return "ssp";
        }

        @Override
        public String getWinningCreativeId() {
            return "creative";
        }

        @Override
        public double getPrice() {
            // The bid competes at 3.5 in the currency given by getCurrency.
            return 3.5;
        }

        @Override
        public String getCurrency() {
            return "EUR";
        }

        @Override
        public String getKeyword() {
            return null;
        }

        @Override
        public String getDealId() {
            return null;
        }

        @Override
        public void primarySDKLostBidCompetition() {
            calls.add("lost");
        }

        @Override
        public String getBidderWinningAdMarkup() {
            return null;
        }

        @Override
        public void primarySDKDisplayedBidderAd() {
            calls.add("displayed");
        }

        @Override
        public void primarySDKClickedBidderAd() {
            calls.add("clicked");
        }

        @Override
        public void primarySDKRequestedThirdPartyRendering() {
            calls.add("thirdPartyRendering");
        }
    }
}
