/*
 * Drives one ad slot through a fixed loading pipeline that spans three threads. loadAd claims the
 * slot through AdViewController.startLoading and builds the request on the view's own
 * HandlerThread. The wrapper from loadHandler runs mediation there, then posts showAd,
 * loadingEnded, the caller's handler, the impression pixels and the viewability start to the UI
 * thread, in that order. The pendingLoadAd flag, guarded by the controller's monitor, allows one
 * load at a time and is cleared by loadingEnded or reset, while the refresh runnable on the main
 * looper re-enters loadAd when an interval is set. Expand, resize, collapse and close move the
 * view between its parent and a container and back, tracked by the MRAID state string, and
 * onDestroy stops the dedicated thread, after which work posted to it is dropped.
 */
package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityManagerListener;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.util.SCSHtmlUtil;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.controller.mraid.SASMRAIDController;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASPendingRequestException;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.json.SASAdElementJSONParser;
import com.smartadserver.android.library.mediation.SASMediationAdContent;
import com.smartadserver.android.library.mediation.SASMediationAdManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdRequest;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.network.SASHttpAdElementProvider;
import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASConstants;
import com.smartadserver.android.library.util.SASUtil;
import com.smartadserver.android.library.util.location.SASLocationManager;
import com.smartadserver.android.library.util.logging.SASLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Base view of the ads shown by the library (banner, interstitial, rewarded video).
 * <p>
 * It loads an ad for a placement through {@link SASHttpAdElementProvider} (or replays the ad of a
 * {@link SASBiddingAdResponse}), runs the mediation candidates of the answer through
 * {@link SASMediationAdManager}, shows the creative, fires its impression pixels and reports the
 * result to {@link #proxyAdResponseHandler} and to the remote logger. A click opens the URL through
 * {@link SASMRAIDController#open(String)}, which marks the ad opened ({@link #markAdOpened()}).
 * <p>
 * An HTML creative is shown in a {@link SASWebView}; the creative reaches the view through the
 * {@link SASMRAIDController}, added to the web view as the JavaScript interface
 * {@value #MRAID_BRIDGE_NAME} (expand, resize, close, open, state and viewability).
 * <p>
 * A video creative is an ad element whose {@link SASAdElement#getNativeVideoAdElement()} is not
 * null. Such an element loads no HTML: on the UI thread the view calls
 * {@code nativeVideoAdLayer.loadAd(SASAdElement)}, where {@code nativeVideoAdLayer} is the
 * {@link SASNativeVideoLayer} created by {@code new SASNativeVideoLayer(SASAdView)} in this view's
 * constructor and added over the web view, shown once it accepts the video ({@code release()} on
 * reset). The layer plays the video and reports through this view: {@link #fireVideoEvent(int)},
 * {@link #fireReward(SASReward)}, {@link #fireEndCardDisplayed(ViewGroup)} and {@link #close()}.
 * This view calls its {@code setViewable(boolean)} on each viewability change, and the
 * viewability tracking reads its {@code getCurrentPosition()}.
 * <p>
 * A two-finger long press on a shown ad opens the transparency report dialog
 * ({@link TransparencyLongPressDetector}).
 */
public abstract class SASAdView extends FrameLayout implements SCSViewabilityManagerListener {

    private static final String TAG = SASAdView.class.getSimpleName();

    /**
     * Name of the JavaScript interface through which the creative calls the MRAID controller.
     */
    private static final String MRAID_BRIDGE_NAME = "mraidbridge";

    /**
     * Handler of the loading results of this view, set by the subclasses.
     */
    @Nullable
    protected AdResponseHandler proxyAdResponseHandler;

    /**
     * Set by showAd on the UI thread and cleared by reset. While it is null, the refresh setter
     * schedules nothing, impression pixels are skipped and a two-finger press starts nothing.
     */
    @Nullable
    protected SASAdElement mCurrentAdElement;

    /**
     * The bidder of the last loadAd call. The refresh runnable passes it again, a bidding response
     * load clears it, and a failed load reads it to hand the ad to the bidder.
     */
    @Nullable
    protected SASBidderAdapter mBidderAdapter;

    /**
     * Written on the calling thread before work is posted to the dedicated thread, so the request,
     * the remote loggers and prepareAd all see the placement of this load.
     */
    @Nullable
    protected SASAdPlacement currentAdPlacement;

    /**
     * Guards {@link #mDedicatedHandler}, the handler of the thread where loads and shows run.
     */
    @NonNull
    protected final Object handlerLock = new Object();

    /**
     * Set to null together with the thread in onDestroy, under handlerLock, so
     * runOnDedicatedThread never posts to a looper that has quit.
     */
    @Nullable
    protected Handler mDedicatedHandler;

    /**
     * One thread per view, started in the constructor and quit only by onDestroy.
     */
    @Nullable
    private HandlerThread mDedicatedThread;

    @NonNull
    final AdViewController mAdViewController = new AdViewController();

    @NonNull
    final SASWebView mWebView;

    @NonNull
    private final SASMRAIDController mMRAIDController;

    /**
     * Hidden except after an expand that uses the expand policy without a custom close; its
     * countdown follows the viewability status.
     */
    @NonNull
    final SASCloseButton closeButton;

    @NonNull
    final SASNativeVideoLayer nativeVideoAdLayer;

    /**
     * Created on the first load that is not a refresh, then reused for every later load.
     */
    @Nullable
    private SASRotatingImageLoader loaderView;

    // The mediated ad shown, whose view is removed and content destroyed when the view shows another ad,
    // is reset or destroyed.
    @Nullable
    private SASMediationAdContent shownMediationAdContent;

    /**
     * Created lazily by getSCSViewabilityManager; onDestroy stops it only if it was created.
     */
    @Nullable
    private SCSViewabilityManager viewabilityManager;

    /**
     * Copy-on-write, so a listener may add another listener while an event is being delivered; the
     * loop keeps iterating the snapshot taken when it started.
     */
    @NonNull
    private final List<OnStateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * When null, getExpandParentContainer falls back to the activity's content view.
     */
    @Nullable
    private FrameLayout expandParentContainer;

    // Where the view stood before an expand or a resize, restored by a collapse or a close.
    @Nullable
    private ViewGroup parentBeforeExpand;
    /**
     * An empty view left in the original parent at the ad's index, with the ad's layout params, so
     * the layout keeps the ad's space while it is expanded.
     */
    @Nullable
    private View placeholderBeforeExpand;
    /**
     * The activity's requested orientation, read just before an expand changes it and put back
     * when the ad returns.
     */
    private int orientationBeforeExpand = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Cleared by showAd for each new ad and set by markAdOpened on a click.
     */
    private boolean adWasOpened;
    /**
     * In seconds; 0 or less means no refresh.
     */
    private int refreshInterval;
    private int parallaxMarginTop;
    private int parallaxMarginBottom;
    private int parallaxOffset;

    @Nullable
    private NativeVideoStateListener nativeVideoStateListener;
    @Nullable
    private MessageHandler messageHandler;
    /**
     * When null, a crash of the render process is reported as not handled.
     */
    @Nullable
    private OnCrashListener onCrashListener;

    /**
     * Posted on the main looper by loadingEnded and setRefreshIntervalImpl. It reloads the current
     * placement as a refresh, so no loader is shown. Results go to whatever proxyAdResponseHandler
     * is at that moment, and no secured transaction token is sent.
     */
    @NonNull
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentAdPlacement != null) {
                loadAd(currentAdPlacement, proxyAdResponseHandler, true, mBidderAdapter, null);
            }
        }
    };

    public SASAdView(@NonNull Context context) {
        this(context, null);
    }

    public SASAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The identity hash keeps thread names distinct when several ad views exist.
        mDedicatedThread = new HandlerThread("SASAdViewHandlerThread-" + System.identityHashCode(this));
        mDedicatedThread.start();
        mDedicatedHandler = new Handler(mDedicatedThread.getLooper());

        // Created before the web view, because the web view registers it as its JavaScript
        // interface right after.
        mMRAIDController = new SASMRAIDController(this);

        mWebView = new SASWebView(context);
        mWebView.addJavascriptInterface(mMRAIDController, MRAID_BRIDGE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // a navigation of the creative is a click: open it outside the ad
                mMRAIDController.open(url);
                // Returning true keeps the web view on the creative; the URL goes to the MRAID
                // controller, which opens it and marks the ad opened.
                return true;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Without a listener this returns false, so the crash is not handled here.
                return onCrashListener != null && onCrashListener.onCrash(SASAdView.this, detail);
            }
        });
        // Child order sets the stacking: the web view at the bottom, then the video layer, then
        // the close button on top. A mediated view is later inserted directly above the web view.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        nativeVideoAdLayer = new SASNativeVideoLayer(this);
        // Stays GONE until the layer accepts a video in showAd, which also makes it the measured
        // view.
        nativeVideoAdLayer.setVisibility(GONE);
        addView(nativeVideoAdLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = new SASCloseButton(context, 0);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Pinned to the top corner on the end side, so it moves to the left in right-to-left
        // layouts.
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Every touch reaches this detector from dispatchTouchEvent.
        transparencyDetector = new TransparencyLongPressDetector(this);
    }

    @NonNull
    private final TwoFingersLongPressDetector transparencyDetector;

    //region Loading

    /**
     * Loads an ad for the given placement.
     *
     * @param adPlacement The placement of the ad.
     */
    public void loadAd(@NonNull SASAdPlacement adPlacement) {
        // No bidder and no secured transaction token.
        loadAd(adPlacement, null, null);
    }

    /**
     * Loads an ad for the given placement, competing with the given third party bidder adapter.
     *
     * @param adPlacement             The placement of the ad.
     * @param bidderAdapter           The third party bidder adapter, or null.
     * @param securedTransactionToken An optional encrypted version of the querystring key:value pairs.
     */
    public void loadAd(@NonNull SASAdPlacement adPlacement, @Nullable SASBidderAdapter bidderAdapter, @Nullable String securedTransactionToken) {
        // A manual load: isRefreshTimerCall is false, so the loader is shown, and results go to
        // the handler set at this moment.
        loadAd(adPlacement, proxyAdResponseHandler, false, bidderAdapter, securedTransactionToken);
    }

    /**
     * Loads the given placement, and reports the result to the given handler.
     *
     * @exception IllegalStateException if the library is not configured.
     */
    protected void loadAd(@NonNull final SASAdPlacement adPlacement, @Nullable final AdResponseHandler loadingHandler,
                          final boolean isRefreshTimerCall, @Nullable final SASBidderAdapter bidderAdapter,
                          @Nullable final String securedTransactionToken) throws IllegalStateException {
        // Thrown before any state changes, so the view stays free for a later load.
        if (!SASConfiguration.getSharedInstance().isConfigured()) {
            throw new IllegalStateException("The library is not configured: call SASConfiguration.getSharedInstance().configure(context, siteId) before loading an ad.");
        }
        // false means a load is already pending, and the handler has already been told through
        // SASPendingRequestException.
        if (!mAdViewController.startLoading(loadingHandler, isRefreshTimerCall)) {
            return;
        }
        currentAdPlacement = adPlacement;
        mBidderAdapter = bidderAdapter;

        runOnDedicatedThread(new Runnable() {
            @Override
            public void run() {
                JSONObject extraParameters = null;
                // The location is sent only if the identity allows it and the location manager has
                // one; otherwise the extra parameters stay null.
                Location location = SASConfiguration.getSharedInstance().getIdentity().canSendLocation() ? SASLocationManager.getSharedInstance().getLocation() : null;
                if (location != null) {
                    try {
                        // JSONObject.put throws on NaN or infinite coordinates; the extra
                        // parameters then stay null and the ad is still requested.
                        extraParameters = new JSONObject().put("longitude", location.getLongitude()).put("latitude", location.getLatitude());
                    } catch (JSONException ignored) {
                    }
                }
                SASAdRequest adRequest = new SASAdRequest(SASConfiguration.getSharedInstance().getBaseUrl(), adPlacement, extraParameters,
                        getExpectedFormatType(), isRefreshTimerCall, bidderAdapter, false, null, securedTransactionToken);
                // The wrapper is built here, on the dedicated thread, so its expiration deadline
                // counts from just before the request is sent.
                mAdViewController.adElementProvider.loadAd(adRequest, mAdViewController.loadHandler(loadingHandler, false), getExpectedFormatType());
            }
        });
    }

    /**
     * Shows the ad of an in-app bidding response, and reports the result to {@link #proxyAdResponseHandler}.
     *
     * @param biddingAdResponse The bidding response, which can be shown once.
     */
    public void loadAd(@NonNull final SASBiddingAdResponse biddingAdResponse) {
        // Read once, so the handler told about this load is the one that was set when the load
        // began.
        final AdResponseHandler handler = proxyAdResponseHandler;
        // A consumed response fails at once, on the calling thread, without claiming the slot.
        if (biddingAdResponse.isConsumed()) {
            if (handler != null) {
                handler.adLoadingFailed(new SASException("This bidding ad response has already been consumed."));
            }
            return;
        }
        if (!mAdViewController.startLoading(handler, false)) {
            return;
        }
        // The JSON is consumed only after startLoading succeeds, so a response refused because a
        // load is pending can still be shown later.
        currentAdPlacement = biddingAdResponse.getAdPlacement();
        mBidderAdapter = null;
        final String adJSON = biddingAdResponse.consumeAdJSONString();

        runOnDedicatedThread(new Runnable() {
            @Override
            public void run() {
                // The in-app bidding wrapper follows the same show and report path as a normal ad
                // call, with the bidding flag set for the remote logger.
                AdResponseHandler loadHandler = mAdViewController.loadHandler(handler, true);
                try {
                    SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(true, currentAdPlacement);
                    // Any parsing error, not only a JSONException, goes to adLoadingFailed, which
                    // ends the load on the UI thread.
                    loadHandler.adLoadingCompleted(SASAdElementJSONParser.adFromJsonString(adJSON, SASConfiguration.getSharedInstance().getAdCallTimeout(), true, remoteLoggerManager, biddingAdResponse.getFormatType()));
                } catch (Exception e) {
                    loadHandler.adLoadingFailed(e);
                }
            }
        });
    }

    /**
     * Loading state of the view: the ad call in progress and how its result is handled.
     */
    public class AdViewController {

        /**
         * One provider per view; reset cancels its request.
         */
        @NonNull
        final SASHttpAdElementProvider adElementProvider = new SASHttpAdElementProvider(getContext());

        /**
         * Guarded by this controller's monitor, which reset also takes, so a load can only start
         * when no other load is pending.
         */
        private boolean pendingLoadAd;

        /**
         * @return true while an ad is being loaded.
         */
        public synchronized boolean isPendingLoadAd() {
            return pendingLoadAd;
        }

        /**
         * Marks the start of a load, or reports to the handler that one is already pending.
         */
        boolean startLoading(@Nullable AdResponseHandler handler, boolean isRefresh) {
            // Here this is the controller, not the view: the same lock that isPendingLoadAd and
            // reset use.
            synchronized (this) {
                if (!pendingLoadAd) {
                    pendingLoadAd = true;
                    // A manual load cancels any scheduled refresh; loadingEnded schedules the next
                    // one.
                    SASUtil.getMainLooperHandler().removeCallbacks(refreshRunnable);
                    if (!isRefresh) {
                        // The loader is installed on the UI thread, and posted there when called
                        // from another thread.
                        executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loaderView == null) {
                                    loaderView = new SASRotatingImageLoader(getContext());
                                }
                                installLoaderView(loaderView);
                            }
                        });
                    }
                    return true;
                }
            }
            // Reported outside the lock, on the caller's thread.
            if (handler != null) {
                handler.adLoadingFailed(new SASPendingRequestException("An ad request is currently pending on this ad view."));
            }
            return false;
        }

        /**
         * Wraps the handler of a load: runs the mediation, shows the ad, then reports on the UI thread
         * and to the remote logger.
         */
        @NonNull
        AdResponseHandler loadHandler(@Nullable final AdResponseHandler handler, boolean inAppBidding) {
            // The deadline for the whole load. For example, with a 10000 ms ad call timeout and an
            // answer after 3000 ms, mediation is given 7000 ms.
            final long expirationTime = System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout();
            final SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(inAppBidding, currentAdPlacement);
            return new AdResponseHandler() {
                @Override
                public void adLoadingCompleted(@NonNull final SASAdElement adElement) {
                    // prepareAd runs on the dedicated thread so that the mediation fetch, whose
                    // result it returns directly, stays off the UI thread.
                    runOnDedicatedThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                prepareAd(adElement, expirationTime);
                            } catch (SASException e) {
                                // Logged as a loading error, then handled like any other failure:
                                // the load ends on the UI thread, the handler is told, and nothing
                                // is shown.
                                remoteLoggerManager.logAdLoadingError(e, getExpectedFormatType(), adElement, null);
                                adLoadingFailed(e);
                                return;
                            }
                            // The order matters. showAd sets mCurrentAdElement and starts the
                            // measurement session that fireImpressionPixels reads, and
                            // loadingEnded clears the pending flag before the handler runs, so the
                            // handler may start a new load.
                            executeOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(adElement);
                                    loadingEnded();
                                    remoteLoggerManager.logAdLoadingSuccess(getExpectedFormatType(), adElement);
                                    if (handler != null) {
                                        handler.adLoadingCompleted(adElement);
                                    }
                                    fireImpressionPixels();
                                    // Viewability tracking starts only once the ad is shown and
                                    // its impression has fired.
                                    fireOnPreparedListener();
                                }
                            });
                        }
                    });
                }

                @Override
                public void adLoadingFailed(@NonNull final Exception exception) {
                    executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ended before the handler is told, so a load started from
                            // adLoadingFailed is not refused as pending.
                            loadingEnded();
                            SASBidderAdapter bidderAdapter = mBidderAdapter;
                            // Only a no-ad answer in a price competition hands the ad to the
                            // bidder; other failures, or other competition types, only reach the
                            // handler.
                            if (bidderAdapter != null && exception instanceof SASNoAdToDeliverException
                                    && bidderAdapter.getCompetitionType() == SASBidderAdapter.CompetitionType.Price) {
                                // the bidder's price won: its own SDK renders the ad
                                bidderAdapter.primarySDKLostBidCompetition();
                                bidderAdapter.primarySDKRequestedThirdPartyRendering();
                            }
                            if (handler != null) {
                                handler.adLoadingFailed(exception);
                            }
                        }
                    });
                }
            };
        }

        private void loadingEnded() {
            // Runs on the UI thread from both callers; the flag is cleared under the controller's
            // lock.
            synchronized (this) {
                pendingLoadAd = false;
            }
            // Also runs after refresh loads, which install no loader; removing a loader that is
            // not installed is left to removeLoaderView.
            if (loaderView != null) {
                removeLoaderView(loaderView);
            }
            if (refreshInterval > 0) {
                // For example, an interval of 30 posts the next refresh 30000 ms after this load
                // ends, whether it succeeded or failed.
                SASUtil.getMainLooperHandler().postDelayed(refreshRunnable, refreshInterval * 1000L);
            }
        }
    }

    /**
     * Runs the mediation candidates of the ad, on the dedicated thread.
     */
    private void prepareAd(@NonNull SASAdElement adElement, long expirationTime) throws SASException {
        SASMediationAdElement[] candidates = adElement.getCandidateMediationAds();
        // With no candidates, the element is shown as it came.
        if (candidates != null && candidates.length > 0) {
            // The manager is given this view; its only override turns a click on the mediated ad
            // into markAdOpened on the UI thread.
            SASMediationAdManager mediationAdManager = new SASMediationAdManager(getContext(), this) {
                @Override
                protected void onAdClick() {
                    // a click on the mediated ad takes the path of any click of this view
                    executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            markAdOpened();
                        }
                    });
                }
            };
            // Given the time left before the deadline, which can be zero or negative if the ad
            // call used it all.
            SASMediationAdElement mediationAd = mediationAdManager.fetchAd(candidates, expirationTime - System.currentTimeMillis(),
                    adElement.getInsertionId(), System.currentTimeMillis(), SASConfiguration.getSharedInstance().getNetworkId(), getExpectedFormatType(), currentAdPlacement);
            // A missing mediated ad fails the load only when there is no HTML to fall back on;
            // with HTML, showAd shows it because no mediated content is selected.
            if (mediationAd == null && adElement.getHtmlContents() == null) {
                throw new SASNoAdToDeliverException("No mediation ad available. Details: " + mediationAdManager.getMediationErrors());
            }
            // Stored even when null, so that showAd takes the video or the HTML branch.
            adElement.setSelectedMediationAd(mediationAd);
        }
    }

    /**
     * Shows the creative of the given ad element, on the UI thread.
     */
    private void showAd(@NonNull SASAdElement adElement) {
        // Runs on the UI thread; the state of the previous ad is cleared before the new one is
        // shown.
        mCurrentAdElement = adElement;
        adWasOpened = false;
        setVisibility(VISIBLE);
        // Hidden first so that getMeasuredAdView points at the web view, unless the video branch
        // below shows the layer again.
        nativeVideoAdLayer.setVisibility(GONE);
        removeMediatedAd();

        SASMediationAdElement mediationAd = adElement.getSelectedMediationAd();
        SASMediationAdContent mediationAdContent = mediationAd != null ? mediationAd.getMediationAdContent() : null;
        // Only one branch runs: a mediated ad wins over a video, which wins over HTML; an element
        // with none of them shows nothing new.
        if (mediationAdContent != null) {
            shownMediationAdContent = mediationAdContent;
            View mediatedView = mediationAdContent.getMediatedAdView();
            if (mediatedView != null) {
                // The web view is blanked so that the previous creative does not remain under the
                // mediated view.
                mWebView.clearView();
                // Inserted just above the web view, so the video layer and the close button stay
                // on top of it.
                addView(mediatedView, indexOfChild(mWebView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else if (adElement.getNativeVideoAdElement() != null) {
            // If the layer refuses the element, it stays GONE and the web view remains the
            // measured view.
            if (nativeVideoAdLayer.loadAd(adElement)) {
                nativeVideoAdLayer.setVisibility(VISIBLE);
            }
        } else if (adElement.getHtmlContents() != null) {
            // The HTML is corrected, then given the ad's script URL if there is one, then the Open
            // Measurement tag. It is loaded with the configuration's base URL, so its relative
            // URLs resolve against that URL.
            String html = SCSHtmlUtil.correctHtml(adElement.getHtmlContents());
            if (adElement.getScriptUrl() != null) {
                html = SCSHtmlUtil.injectJavascriptTagUrl(html, adElement.getScriptUrl(), true);
            }
            html = SCSOpenMeasurementManager.getInstance().injectJavascriptTag(html);
            mWebView.loadDataWithBaseURL(SASConfiguration.getSharedInstance().getBaseUrl(), html, "text/html", "UTF-8", null);
        }
        // Only the loading state, which reset sets, moves to default here; any other MRAID state
        // is kept.
        if ("loading".equals(mMRAIDController.getState())) {
            mMRAIDController.setState("default");
        }
        View measuredAdView = getMeasuredAdView();
        // Started on the view chosen by the branches above, with the video flag true only when
        // that view is the video layer; fireImpressionPixels looks the session up by the same
        // view.
        SCSOpenMeasurementManager.getInstance().startSession(measuredAdView, null, measuredAdView == nativeVideoAdLayer, false, null);
    }

    /**
     * Removes the view of the mediated ad shown, if any, and destroys its content, on the UI thread.
     */
    private void removeMediatedAd() {
        if (shownMediationAdContent != null) {
            removeView(shownMediationAdContent.getMediatedAdView());
            shownMediationAdContent.onDestroy();
            shownMediationAdContent = null;
        }
    }

    /**
     * Fires the impression pixels of the current ad, once it is shown.
     */
    protected void fireImpressionPixels() {
        // Copied to a local, since reset can clear the field from another thread.
        SASAdElement adElement = mCurrentAdElement;
        if (adElement == null) {
            return;
        }
        String[] impressionUrls = adElement.getImpressionUrls();
        if (impressionUrls != null) {
            for (String url : impressionUrls) {
                SCSPixelManager.getSharedInstance(getContext()).callPixel(url, true);
            }
        }
        SCSOpenMeasurementManager.AdViewSession adViewSession = SCSOpenMeasurementManager.getInstance().getSession(getMeasuredAdView());
        if (adViewSession != null) {
            adViewSession.onImpression();
        }
    }

    /**
     * Called once the ad is shown: starts tracking its viewability.
     */
    public void fireOnPreparedListener() {
        getSCSViewabilityManager().startViewabilityTracking();
    }

    //endregion

    //region Refresh, loader and parallax

    /**
     * Sets the interval, in seconds, after which the view loads its placement again; 0 or less for none.
     */
    public void setRefreshIntervalImpl(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        // Any scheduled refresh is dropped first. A new one is scheduled only if an ad is shown
        // and no load is pending; otherwise loadingEnded schedules it. For example, an interval of
        // 0 only cancels.
        SASUtil.getMainLooperHandler().removeCallbacks(refreshRunnable);
        if (refreshInterval > 0 && mCurrentAdElement != null && !mAdViewController.isPendingLoadAd()) {
            SASUtil.getMainLooperHandler().postDelayed(refreshRunnable, refreshInterval * 1000L);
        }
    }

    /**
     * Installs a loader view while an ad loads; nothing by default.
     */
    public void installLoaderView(@Nullable View loaderView) {
    }

    /**
     * Removes the loader view installed by {@link #installLoaderView(View)}; nothing by default.
     */
    public void removeLoaderView(@Nullable View loaderView) {
    }

    public void setParallaxMarginTop(int parallaxMarginTop) {
        this.parallaxMarginTop = parallaxMarginTop;
    }

    public void setParallaxMarginBottom(int parallaxMarginBottom) {
        this.parallaxMarginBottom = parallaxMarginBottom;
    }

    public void setParallaxOffset(int parallaxOffset) {
        this.parallaxOffset = parallaxOffset;
    }

    //endregion

    //region Events

    /**
     * @return the format type this view shows.
     */
    @NonNull
    public abstract SASFormatType getExpectedFormatType();

    public void addStateChangeListener(@NonNull OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    /**
     * Listeners run on the calling thread, which is the UI thread on the expand, collapse and
     * close paths.
     */
    private void fireStateChangeEvent(int type) {
        StateChangeEvent event = new StateChangeEvent(type);
        for (OnStateChangeListener listener : stateChangeListeners) {
            listener.onStateChanged(event);
        }
    }

    /**
     * Called when the user opens the ad.
     */
    public synchronized void markAdOpened() {
        adWasOpened = true;
    }

    public boolean isAdWasOpened() {
        return adWasOpened;
    }

    /**
     * Called for each video event of the ad; the subclasses tell their listener.
     */
    public synchronized void fireVideoEvent(int videoEvent) {
        // The base view only logs the event number.
        SASLog.getSharedInstance().logDebug(TAG, "video event " + videoEvent);
    }

    /**
     * Called when a rewarded video grants its reward; the rewarded video view tells its listener.
     */
    public void fireReward(@NonNull SASReward reward) {
    }

    /**
     * Called when a video shows its end card; the rewarded video view tells its listener.
     */
    public void fireEndCardDisplayed(@NonNull ViewGroup endCardView) {
    }

    //endregion

    //region Viewability

    @NonNull
    public SCSViewabilityManager getSCSViewabilityManager() {
        // Built on first use: from the default reference view if that yields a manager, else with
        // this view passed for all three arguments.
        if (viewabilityManager == null) {
            viewabilityManager = SCSViewabilityManager.fromDefaultReferenceView(getContext(), this, this);
            if (viewabilityManager == null) {
                viewabilityManager = new SCSViewabilityManager(this, this, this);
            }
        }
        return viewabilityManager;
    }

    @Override
    public void onViewabilityStatusChange(@NonNull SCSViewabilityStatus viewabilityStatus) {
        // Each change is pushed to the MRAID controller, to the close button's countdown and to
        // the video layer.
        mMRAIDController.setViewable(viewabilityStatus.isViewable());
        closeButton.updateCountDownValue(viewabilityStatus.isViewable());
        nativeVideoAdLayer.setViewable(isVideoLayerViewable(viewabilityStatus));
    }

    /**
     * @return true if the video layer shows a video and the view is viewable.
     */
    public boolean isVideoLayerViewable(@NonNull SCSViewabilityStatus viewabilityStatus) {
        // A layer that is GONE or invisible counts as not viewable, whatever the status says.
        return nativeVideoAdLayer.getVisibility() == VISIBLE && viewabilityStatus.isViewable();
    }

    //endregion

    //region Expand, collapse and close

    /**
     * Expands the ad to the given size in dp, or to its whole expand parent container for 0 or less.
     */
    public void expand(String urlString, int width, int height, boolean lockOrientation) {
        // Uses the expand policy, no offset, no off-screen placement and a modal expand, with the
        // orientation forced by the MRAID controller.
        expand(urlString, width, height, 0, 0, true, false, lockOrientation, mMRAIDController.getForceOrientation(), true);
    }

    /**
     * Expands the ad (useExpandPolicy true) or resizes it (false) in its expand parent container,
     * at the given offset in dp when resized, and fires the expanded (0) or resized (3) state change.
     */
    public void expand(final String urlString, final int width, final int height, final int offsetX, final int offsetY,
                       final boolean useExpandPolicy, final boolean allowOffscreen, final boolean lockOrientation,
                       final String forceOrientation, final boolean isModal) {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Without a container nothing moves, the MRAID state stays the same and no state
                // change is fired.
                FrameLayout container = getExpandParentContainer();
                if (container == null) {
                    SASLog.getSharedInstance().logWarning("The ad can not expand: it has no expand parent container.");
                    return;
                }
                ViewGroup parent = (ViewGroup) getParent();
                String state = mMRAIDController.getState();
                // Only the first move out of the default state leaves a placeholder. A second
                // expand or resize keeps the placeholder already in place and only detaches the
                // view from the container it is in.
                if (parent != null && !"expanded".equals(state) && !"resized".equals(state)) {
                    // a placeholder keeps the place of the ad until it comes back
                    parentBeforeExpand = parent;
                    placeholderBeforeExpand = new View(getContext());
                    int index = parent.indexOfChild(SASAdView.this);
                    parent.removeView(SASAdView.this);
                    parent.addView(placeholderBeforeExpand, index, getLayoutParams());
                } else if (parent != null) {
                    parent.removeView(SASAdView.this);
                }
                // For example, an expand of 0 by 0 fills the container. A resize of 300 by 250 at
                // offset 10, 20 gets those sizes and left and top margins, converted from dp to
                // pixels. A width of 0 on its own makes only the width match the parent.
                boolean fullScreen = isFullScreenExpand() || (useExpandPolicy && width <= 0 && height <= 0);
                LayoutParams layoutParams = new LayoutParams(
                        fullScreen || width <= 0 ? LayoutParams.MATCH_PARENT : SASUtil.getDimensionInPixels(width, getResources()),
                        fullScreen || height <= 0 ? LayoutParams.MATCH_PARENT : SASUtil.getDimensionInPixels(height, getResources()));
                if (!fullScreen) {
                    layoutParams.leftMargin = SASUtil.getDimensionInPixels(offsetX, getResources());
                    layoutParams.topMargin = SASUtil.getDimensionInPixels(offsetY, getResources());
                }
                container.addView(SASAdView.this, layoutParams);
                setVisibility(VISIBLE);
                // A URL replaces the creative in the same web view.
                if (urlString != null) {
                    mWebView.loadUrl(urlString);
                }
                lockOrientation(lockOrientation, forceOrientation);
                // The close button is offered only on an expand without a custom close; a resize
                // never shows it.
                closeButton.setVisibility(useExpandPolicy && !mMRAIDController.isExpandUseCustomClose() ? VISIBLE : GONE);
                closeButton.bringToFront();
                mMRAIDController.setState(useExpandPolicy ? "expanded" : "resized");
                // Fired after the state is set, so listeners read expanded or resized from the
                // controller.
                fireStateChangeEvent(useExpandPolicy ? 0 : 3);
            }
        });
    }

    private void lockOrientation(boolean lockOrientation, @Nullable String forceOrientation) {
        // Only an Activity context can change orientation, and the current request is saved first.
        // A forced portrait or landscape wins over lockOrientation; otherwise true locks the
        // current orientation and false leaves it as it is.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            orientationBeforeExpand = activity.getRequestedOrientation();
            if ("portrait".equals(forceOrientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ("landscape".equals(forceOrientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (lockOrientation) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
    }

    /**
     * Puts an expanded or resized ad back where it stood; returns false if it was neither.
     */
    private boolean restoreFromExpand() {
        String state = mMRAIDController.getState();
        // In any other state the view is where it belongs; callers decide what to do with false.
        if (!"expanded".equals(state) && !"resized".equals(state)) {
            return false;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Put back at the placeholder's index with the original layout params; a view that had no
        // parent at expand time has no placeholder and is only detached.
        if (parentBeforeExpand != null && placeholderBeforeExpand != null) {
            int index = parentBeforeExpand.indexOfChild(placeholderBeforeExpand);
            parentBeforeExpand.removeView(placeholderBeforeExpand);
            parentBeforeExpand.addView(this, index, placeholderBeforeExpand.getLayoutParams());
        }
        parentBeforeExpand = null;
        placeholderBeforeExpand = null;
        closeButton.setVisibility(GONE);
        // Restores the orientation saved by the last lockOrientation.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(orientationBeforeExpand);
        }
        mMRAIDController.setState("default");
        return true;
    }

    /**
     * Collapses an expanded or resized ad.
     */
    public void collapse() {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                collapseImpl();
            }
        });
    }

    /**
     * Puts an expanded or resized ad back, and fires the collapsed (1) state change.
     */
    public void collapseImpl() {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The collapsed event fires only if the ad really was expanded or resized.
                if (restoreFromExpand()) {
                    fireStateChangeEvent(1);
                }
            }
        });
    }

    /**
     * Closes the ad.
     */
    public void close() {
        closeImpl();
    }

    /**
     * Puts an expanded or resized ad back, or hides the ad, and fires the collapsed (1) state change when an
     * expanded ad that is not always full screen goes back, else the closed (2) one.
     */
    public void closeImpl() {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Read before restoreFromExpand, which resets the state to default. For example:
                // expanded and not full screen gives back in place with event 1; resized gives
                // back in place with event 2; default gives hidden and GONE with event 2.
                boolean collapse = "expanded".equals(mMRAIDController.getState()) && !isFullScreenExpand();
                if (!restoreFromExpand()) {
                    mMRAIDController.setState("hidden");
                    setVisibility(GONE);
                }
                fireStateChangeEvent(collapse ? 1 : 2);
            }
        });
    }

    /**
     * @return true if this view always expands to its whole expand parent container.
     */
    public boolean isFullScreenExpand() {
        // Overridden by views that always fill their container; that makes every expand full
        // screen and turns closing an expanded ad into a closed event.
        return false;
    }

    public void setExpandParentContainer(@Nullable FrameLayout expandParentContainer) {
        this.expandParentContainer = expandParentContainer;
    }

    /**
     * @return the container the ad expands in: the one set, else the content view of the activity.
     */
    @Nullable
    public FrameLayout getExpandParentContainer() {
        // A container that was set wins. Otherwise this uses the android.R.id.content view of the
        // activity, or of the root view for other contexts, and returns null if that view is not a
        // FrameLayout.
        if (expandParentContainer != null) {
            return expandParentContainer;
        }
        View content = getContext() instanceof Activity ? ((Activity) getContext()).findViewById(android.R.id.content)
                : getRootView().findViewById(android.R.id.content);
        return content instanceof FrameLayout ? (FrameLayout) content : null;
    }

    @Nullable
    public View getExpandParentView() {
        return getExpandParentContainer();
    }

    //endregion

    //region Touch and transparency report

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the detector before the children, and the detector never consumes
        // it, so the ad keeps receiving touches as usual.
        transparencyDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Detects a two-finger press on a shown ad held for
     * {@link SASConstants.TransparencyReport#REPORT_MINIMUM_PRESS_DURATION} ms.
     */
    public abstract class TwoFingersLongPressDetector {

        /**
         * Posted on the main looper when a two-finger press starts, and removed when the press
         * ends.
         */
        private final Runnable longPress = new Runnable() {
            @Override
            public void run() {
                onTwoFingersLongPress();
            }
        };

        void onTouchEvent(@NonNull MotionEvent event) {
            Handler handler = SASUtil.getMainLooperHandler();
            int action = event.getActionMasked();
            // For example, a second finger going down on a shown ad starts the timer, and moving
            // keeps it. Lifting a finger, a cancel or a third finger removes it, because a third
            // finger down has a pointer count of 3.
            if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2 && mCurrentAdElement != null) {
                handler.postDelayed(longPress, SASConstants.TransparencyReport.REPORT_MINIMUM_PRESS_DURATION);
            } else if (action != MotionEvent.ACTION_MOVE) {
                handler.removeCallbacks(longPress);
            }
        }

        /**
         * Called when a two-finger long press is detected.
         */
        public abstract void onTwoFingersLongPress();
    }

    /**
     * @return a capture of the ad as shown, drawn on the UI thread, or null if it has no size.
     */
    @Nullable
    public Bitmap takeAdViewScreenshot() {
        // Off the UI thread the work is posted and the caller blocks until the capture is drawn;
        // if interrupted, it returns whatever was captured, possibly null.
        if (!SASUtil.isUIThread()) {
            final Bitmap[] capture = new Bitmap[1];
            final CountDownLatch captured = new CountDownLatch(1);
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, so this recursive call takes the drawing path.
                    capture[0] = takeAdViewScreenshot();
                    captured.countDown();
                }
            });
            try {
                captured.await();
            } catch (InterruptedException ignored) {
            }
            return capture[0];
        }
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // gives null.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Draws this view with its children, so the capture includes the web view, the video
        // layer, any mediated view and a visible close button.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    //endregion

    //region Web view and accessors

    @Nullable
    public SASAdElement getCurrentAdElement() {
        return mCurrentAdElement;
    }

    @NonNull
    public SASMRAIDController getMRAIDController() {
        return mMRAIDController;
    }

    @NonNull
    public AdViewController getAdViewController() {
        return mAdViewController;
    }

    @NonNull
    public SASWebView getWebView() {
        return mWebView;
    }

    /**
     * @return the view that shows the creative, measured for viewability and Open Measurement: the video
     * layer while it shows a video, else the web view that renders the HTML creative.
     */
    @NonNull
    public View getMeasuredAdView() {
        // Follows the video layer's visibility, so the result changes when showAd or reset shows
        // or hides the layer.
        return nativeVideoAdLayer.getVisibility() == VISIBLE ? nativeVideoAdLayer : mWebView.getChildAt(0);
    }

    @Nullable
    public NativeVideoStateListener getNativeVideoStateListener() {
        return nativeVideoStateListener;
    }

    public void setNativeVideoStateListener(@Nullable NativeVideoStateListener nativeVideoStateListener) {
        this.nativeVideoStateListener = nativeVideoStateListener;
    }

    @Nullable
    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(@Nullable MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Posts the message to the creative, as a window message event.
     */
    public void sendMessageToWebView(@NonNull final String message) {
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote turns the message into a quoted, escaped JavaScript string; the
                // target origin * lets the creative receive it whatever its origin.
                mWebView.evaluateJavascript("window.postMessage(" + JSONObject.quote(message) + ", '*');", null);
            }
        });
    }

    public void setOnCrashListener(@Nullable OnCrashListener onCrashListener) {
        this.onCrashListener = onCrashListener;
    }

    /**
     * Runs the runnable on the UI thread: at once if called from it, else posted.
     */
    public void executeOnUIThread(@NonNull Runnable runnable) {
        // Runs inline on the UI thread, so callers already on it see the effects before the call
        // returns.
        if (SASUtil.isUIThread()) {
            runnable.run();
        } else {
            SASUtil.getMainLooperHandler().post(runnable);
        }
    }

    private void runOnDedicatedThread(@NonNull Runnable runnable) {
        // Dropped once onDestroy has cleared the handler.
        synchronized (handlerLock) {
            if (mDedicatedHandler != null) {
                mDedicatedHandler.post(runnable);
            }
        }
    }

    //endregion

    //region Lifecycle

    /**
     * Removes the current ad and cancels any load, so that the view can load again.
     */
    public void reset() {
        // The order: stop the request and the refresh, free the slot so that a new load is
        // accepted, forget the ad, then clean up the views on the UI thread.
        mAdViewController.adElementProvider.cancelRequest();
        SASUtil.getMainLooperHandler().removeCallbacks(refreshRunnable);
        synchronized (mAdViewController) {
            mAdViewController.pendingLoadAd = false;
        }
        mCurrentAdElement = null;
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Restored first so the view is back in its original parent before its content is
                // cleared; the loading state lets showAd move it to default for the next ad.
                restoreFromExpand();
                removeMediatedAd();
                mWebView.clearView();
                nativeVideoAdLayer.release();
                nativeVideoAdLayer.setVisibility(GONE);
                mMRAIDController.setState("loading");
            }
        });
    }

    /**
     * Releases the view: stops its tracking, its thread and its web view.
     */
    public void onDestroy() {
        // a video ad's session is on the video layer, which reset hides: look it up first
        SCSOpenMeasurementManager.AdViewSession adViewSession = SCSOpenMeasurementManager.getInstance().getSession(getMeasuredAdView());
        reset();
        if (viewabilityManager != null) {
            viewabilityManager.stopViewabilityTracking();
        }
        if (adViewSession != null) {
            adViewSession.stopSession();
        }
        // Quitting the looper drops any queued work; clearing both fields under the lock makes
        // later runOnDedicatedThread calls do nothing.
        synchronized (handlerLock) {
            if (mDedicatedThread != null) {
                mDedicatedThread.quit();
                mDedicatedThread = null;
                mDedicatedHandler = null;
            }
        }
        mWebView.destroy();
    }

    //endregion

    //region Inner types

    /**
     * Receives the result of an ad loading.
     */
    public interface AdResponseHandler {
        /**
         * Through loadHandler, both methods run on the UI thread; a pending-load or
         * consumed-response failure is reported on the thread that called loadAd.
         */
        void adLoadingCompleted(@NonNull SASAdElement adElement);

        void adLoadingFailed(@NonNull Exception exception);
    }

    /**
     * Receives the state changes of the view.
     */
    public interface OnStateChangeListener {
        void onStateChanged(@NonNull StateChangeEvent stateChangeEvent);
    }

    /**
     * A state change: 0 expanded, 1 collapsed, 2 closed, 3 resized.
     */
    public static class StateChangeEvent {
        private final int type;

        StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Listener of the state of the video player of a video ad.
     */
    public interface NativeVideoStateListener {
    }

    /**
     * Receiver of the messages of the creative.
     */
    public interface MessageHandler {
    }

    /**
     * Told when the render process of the web view crashes.
     */
    public interface OnCrashListener {
        /**
         * @return true if the crash is handled, false to let the application crash.
         */
        boolean onCrash(@NonNull SASAdView adView, @Nullable RenderProcessGoneDetail detail);
    }

    //endregion
}
