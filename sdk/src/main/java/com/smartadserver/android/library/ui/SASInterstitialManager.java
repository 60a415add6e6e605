package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.controller.mraid.SASMRAIDController;
import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.mediation.SASMediationAdContent;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASKeywordBiddingAdElement;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;
import com.smartadserver.android.library.thirdpartybidding.SASInterstitialBidderAdapter;
import com.smartadserver.android.library.util.logging.SASLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages interstitial banners.
 */
public class SASInterstitialManager {
    public interface OnCrashListener {
        /**
         * Called when WebView's ad webContent crash (WebViewRenderProcess crash).
         *
         * @param interstitialManager SASInterstitialManager instance
         * @param detail details about the crash, can be null.
         * @return the value forwarded to the crash listener of the underlying {@link SASAdView}.
         */
        boolean onCrash(@NonNull SASInterstitialManager interstitialManager, @Nullable RenderProcessGoneDetail detail);
    }

    /*
     * TAG used in the logging mechanism
     */
    private static final String TAG = SASInterstitialManager.class.getSimpleName();

    // Keys
    static final String INTERSTITIAL_ID = "InterstitialId";

    /**
     * This is assigned from createInterstitialView() inside the constructor. An override runs
     * before the subclass's own fields are initialised, so it must not rely on them.
     */
    @NonNull // Subclasses override the createInterstitialView method and always return a non null value
    private final InterstitialView interstitialView;

    /**
     * This is static and shared by every manager. Entries are keyed by the view's identity hash
     * and are added when the view is shown in a dedicated activity.
     */
    @NonNull
    static HashMap<Long, InterstitialView> idsToInterstitials = new HashMap<>();

    @Nullable // store the OnCrashListener set by the user
    private OnCrashListener onCrashListener = null;

    private boolean isShowing;
    private long expirationDate;

    @Nullable
    private SASAdPlacement adPlacement;
    @Nullable
    private SASBiddingAdResponse biddingAdResponse;

    @Nullable
    private InterstitialListener interstitialListener;

    /**
     * Creates a SASInterstitialManager instance which can be used to load interstitial ads.
     *
     * @param context A valid Context instance.
     * @param adPlacement The placement used for the Interstitial Ad.
     */
    public SASInterstitialManager(@NonNull Context context, @NonNull SASAdPlacement adPlacement) {
        // The annotation is not enforced at runtime, hence this explicit check.
        if (adPlacement == null) {
            throw new IllegalArgumentException("The SASAdPlacement object can not be null");
        }

        // Exactly one of adPlacement and biddingAdResponse is set. loadAd(SASBidderAdapter,
        // String) relies on a null adPlacement to detect the bidding mode.
        this.adPlacement = adPlacement;
        this.isShowing = false;

        // create interstitial view.
        interstitialView = createInterstitialView(context);
    }

    /**
     * Creates a SASInterstitialManager instance which can be used to load interstitial ads.
     *
     * @param context A valid Context instance.
     * @param biddingAdResponse A SASBiddingAdResponse object, representing the bid response to use for the interstitial ad.
     */
    public SASInterstitialManager(@NonNull Context context, @NonNull SASBiddingAdResponse biddingAdResponse) {
        if (biddingAdResponse == null) {
            throw new IllegalArgumentException("The SASBiddingAdResponse object can not be null.");
        }

        this.biddingAdResponse = biddingAdResponse;
        this.isShowing = false;

        // create interstitial view.
        interstitialView = createInterstitialView(context);
    }

    /**
     * Create the {@link InterstitialView} instance for this {@link SASInterstitialManager}.
     *
     * @param context A valid {@link Context} instance.
     * @return The created {@link InterstitialView} instance.
     */
    @NonNull
    protected InterstitialView createInterstitialView(@NonNull Context context) {
        return new InterstitialView(context);
    }


    /**
     * Loads an interstitial with the current placement id.
     * The loaded ad expires once its time to live has elapsed.
     *
     * @param securedTransactionToken A String, representing an optional encrypted version of the querystring key:value pairs.
     */
    public void loadAd(@Nullable String securedTransactionToken) {
        // in InApp bidding case, we forward the bidding ad response to the InterstitialView.
        if (biddingAdResponse != null) {
            // In the bidding mode the secured transaction token is not used.
            interstitialView.loadAd(biddingAdResponse);
        } else {
            // in normal case, we give the information to the InterstitialView.
            loadAd(null, securedTransactionToken);
        }
    }

    /**
     * Loads an interstitial with the current placement id.
     * The loaded ad expires once its time to live has elapsed.
     */
    public void loadAd() {
        loadAd((String) null);
    }

    /**
     * Loads an interstitial with the current placement id, using the given third party bidder adapter.
     * The loaded ad expires once its time to live has elapsed.
     * <p>
     * Your adapter class must implement the {@link SASBidderAdapter} interface.
     * </p>
     *
     * @param bidderAdapter {@link SASBidderAdapter} to use to display this ad.
     * @param securedTransactionToken A String, representing an optional encrypted version of the querystring key:value pairs.
     */
    public void loadAd(@Nullable SASBidderAdapter bidderAdapter, @Nullable String securedTransactionToken) {
        //preconditions : check adPlacement is not null
        if (adPlacement == null) {
            // notify listener that a bidder adapter can not be used with an InApp bidding ad response.
            SASException exception = new SASException("Can not pass a SASBidderAdapter object when loading an Interstitial from an InApp bidding ad response");
            // This is the same monitor that the synchronized listener getter and setter use, so
            // the listener cannot change during the callback.
            synchronized (SASInterstitialManager.this) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, exception);
                }
            }
            return;
        }

        // forward the ad loading to the interstitial view.
        interstitialView.loadAd(adPlacement, bidderAdapter, securedTransactionToken);
    }

    /**
     * Loads an interstitial with the current placement id, using the given third party bidder adapter.
     * The loaded ad expires once its time to live has elapsed.
     * <p>
     * Your adapter class must implement the {@link SASBidderAdapter} interface.
     * </p>
     *
     * @param bidderAdapter {@link SASBidderAdapter} to use to display this ad.
     */
    public void loadAd(@NonNull SASBidderAdapter bidderAdapter) {
        loadAd(bidderAdapter,  null);
    }


    /**
     * Checks if an interstitial ad is ready to be shown.
     *
     * You need to load an ad before using it.
     * An ad can be shown only once and only before it expires.
     *
     * @return <i>true</i> if an ad is loaded and not expired, else <i>false</i>.
     */
    public boolean isShowable() {
        // This is false before any load, because expirationDate starts at 0 and
        // currentProxyHandler is null. It becomes false again after a show or a reset.
        return interstitialView.currentProxyHandler != null && System.currentTimeMillis() < expirationDate;
    }

    /**
     * Show the loaded interstitial ad.
     *
     * Does nothing if the interstitial is already showing.
     */
    public void show() {
        // show() is ignored while an interstitial is on screen, so a second call does not produce
        // a failure event.
        if(!isShowing()) {
            interstitialView.show(true);
        }
    }

    /**
     * Returns the {@link InterstitialListener} for this instance.
     *
     * @return Returned value can be null.
     */
    @Nullable
    public synchronized InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    /**
     * Sets the InterstitialListener for this SASInterstitialManager instance,
     * listening for callbacks like ad loaded, ad shown or ad closed.
     *
     * @param interstitialListener {@link InterstitialListener} instance or null.
     */
    public synchronized void setInterstitialListener(@Nullable InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    /**
     * Restore the SASInterstitialManager instance to its initial state.
     * From where you can load another interstitial ad.
     */
    public void reset() {
        interstitialView.reset();
    }

    /**
     * Returns the current status of the ad object
     *
     * @return the {@link SASAdStatus} value
     */
    @NonNull
    public SASAdStatus getAdStatus() {
        SASAdStatus status = SASAdStatus.NOT_AVAILABLE;

        // The order of checks matters: a pending load reports LOADING even while an ad is showing,
        // and showing takes precedence over ready or expired.
        if (interstitialView.getAdViewController().isPendingLoadAd()) {
            status = SASAdStatus.LOADING;
        } else if (isShowing()) {
            status = SASAdStatus.SHOWING;
        } else if (interstitialView.currentProxyHandler != null) {
            // ad is loaded but is it valid
            if (System.currentTimeMillis() < expirationDate) {
                status = SASAdStatus.READY;
            } else {
                status = SASAdStatus.EXPIRED;
            }
        }

        return status;
    }

    /**
     * returns true if the interstitial is displayed, false otherwise.
     */
    private synchronized boolean isShowing() {
        // This uses the manager monitor, which is the same lock that guards the listener.
        return isShowing;
    }

    /**
     * helper setter for the showing.
     * @param flag boolean value.
     */
    private synchronized void setShowing(boolean flag) {
        isShowing = flag;
    }

    /**
     * InterstitialView is the subclass of SASAdView handling Interstitial creative size and parentcontainer.
     * Should not be used directly by publisher apps.
     */
    public class InterstitialView extends SASAdView {

        @Nullable
        protected ProxyHandler currentProxyHandler;
        @Nullable
        private Timer mAdTimer;

        @Nullable FrameLayout previousExpandParentContainer;
        @Nullable SASInterstitialActivity hostingActivity;

        // Flag indicating that the currently loaded ad is a mediation ad, in which case much of the display is delegated to the wrapped ad.
        boolean isMediation;

        // has mediation received the onMediationAdShown() call
        private boolean mediationShown;

        // Proxy state change listener, also used as a lock to wait for the expand to complete.
        @NonNull
        private final OnStateChangeListener proxyOnStateChangeListener;

        /**
         * Constructor, used by outer class.
         *
         * @param context A valid Context instance.
         */
        protected InterstitialView(@NonNull Context context) {
            super(context);

            // init instance variables
            currentProxyHandler = null;
            previousExpandParentContainer = null;
            hostingActivity = null;
            isMediation = false;
            mediationShown = false;

            // This object is also the monitor that showInterstitial waits on. onStateChanged is
            // synchronized on it, so notifyAll is legal here. Locks are taken in this order: the
            // listener, then the manager.
            proxyOnStateChangeListener = new OnStateChangeListener() {

                /**
                 * onStateChanged() method of the OnStateChangeListener interface implementation.
                 */
                @Override
                public synchronized void onStateChanged(@NonNull final StateChangeEvent event) {
                    switch (event.getType()) {

                        case 0: // expanded ad
                            this.notifyAll();

                            // Mediation ads do not fire here. Their shown event comes from
                            // onMediationAdShown with isMediation set to true.
                            synchronized (SASInterstitialManager.this) {
                                // notify the interstitial listener that the ad was shown.
                                if (!isMediation) {
                                    fireInterstitialShownEvent(false);
                                }
                            }

                            break;

                        case 2: // dismissed ad
                            setShowing(false);

                            synchronized (SASInterstitialManager.this) {
                                // forward to interstitial listener
                                if ((!isMediation || mediationShown) && interstitialListener!=null) {
                                    interstitialListener.onInterstitialAdDismissed(SASInterstitialManager.this);
                                }
                            }

                            // finish activity
                            finishDedicatedActivityIfNecessary();

                            break;

                        default:
                            break;
                    }
                }
            };

            this.addStateChangeListener(proxyOnStateChangeListener);

            // create the response handler bound to the internal view and set it as the internal access handler.
            this.proxyAdResponseHandler = new AdResponseHandler() {

                @Override
                public void adLoadingCompleted(@NonNull SASAdElement adElement) {
                    // pass the call to the listener
                    synchronized (SASInterstitialManager.this) {
                        if (interstitialListener!=null) {
                            interstitialListener.onInterstitialAdLoaded(SASInterstitialManager.this, adElement);
                        }
                    }
                }

                @Override
                public void adLoadingFailed(@NonNull Exception e) {
                    // pass the call to the listener
                    synchronized (SASInterstitialManager.this) {
                        if (interstitialListener!=null) {
                            interstitialListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, e);
                        }
                    }

                    // finish activity
                    finishDedicatedActivityIfNecessary();
                }
            };


            // In bidding case, wrap the response handler
            if (biddingAdResponse != null) {
                // The placement path wraps its handler at load time, inside the loadAd override.
                // Only the bidding path needs the ProxyHandler here, so that a successful load
                // sets currentProxyHandler and expirationDate.
                this.proxyAdResponseHandler = new ProxyHandler(this.proxyAdResponseHandler);
            }

            // to avoid a visual flash at startup, we set the size of this view to the screen size, to avoid the blanking effect.
            // In expand mode, this size will be modified to the expanded view size.
            if (getContext() instanceof Activity) {
                // getRealSize includes the system bars, so the view is measured at the full
                // physical screen size. Only an Activity context provides a window manager here.
                Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);

                int width = size.x;
                int height = size.y;

                this.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                this.layout(0, 0, width, height);
            }
        }

        /**
         * Notify the interstitial listener that the ad is shown.
         *
         * @param isMediation A boolean indicating whether the impression comes from a mediation ad or not.
         */
        void fireInterstitialShownEvent(boolean isMediation) {
            // Callers hold the manager lock around this call. A non-mediation show resets
            // mediationShown to false. Every call also logs one ad show.
            this.mediationShown = isMediation;

            // notify the interstitial listener that the view has been shown.
            if (interstitialListener!=null) {
                interstitialListener.onInterstitialAdShown(SASInterstitialManager.this);
            }


            // log show
            SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(biddingAdResponse != null, adPlacement);
            remoteLoggerManager.logAdShow(adPlacement, getExpectedFormatType(), mCurrentAdElement);
        }

        private void finishDedicatedActivityIfNecessary() {
            // The field is copied and then cleared, so a second call (for example a dismissal
            // after a failure) does nothing. The expand container is restored before the activity
            // finishes.
            final Activity activity = hostingActivity;
            if (activity !=null) { // activity was created
                hostingActivity = null;
                setExpandParentContainer(previousExpandParentContainer); // restore previous expand container
                activity.finish(); // finish activity
            }
        }

        /**
         * Returns the expected format type.
         * {@inheritDoc}
         */
        @Override
        @NonNull
        public SASFormatType getExpectedFormatType(){
            return SASFormatType.INTERSTITIAL;
        }

        /**
         * The base impression and prepared triggers are suppressed by the overrides below. This
         * method calls the base versions directly once the ad is shown.
         */
        void fireImpressionAndOnPreparedPixel() {
            super.fireImpressionPixels();
            super.fireOnPreparedListener();
        }

        @Override
        protected void fireImpressionPixels() {
           // do nothing, this is fired when the interstitial is shown.
        }

        @Override
        public void fireOnPreparedListener() {
            // do nothing, this is fired when the interstitial is shown.
        }

        /**
         * Try to display an interstitial.
         *
         * @param newActivityIfPossible if set to true a new dedicated activity will be used.
         */
        public void show(boolean newActivityIfPossible) {
            // The showing flag is set before a path is chosen. On the not-showable branch the flag
            // stays false, so the failure does not call close().
            if(isShowable()) {
                setShowing(true);
                SASAdElement adElement = getCurrentAdElement();

                boolean displayInterstitialViewOnCurrentActivity = adElement != null && adElement.isDisplayInterstitialViewOnCurrentActivity();
                // Mediation ads, and ads flagged to display on the current activity, are expanded
                // in the current view instead of a new activity.
                boolean useNewActivity = newActivityIfPossible && !displayInterstitialViewOnCurrentActivity && !isMediation;

                if (useNewActivity) {
                    //Start new activity
                    Intent intent = new Intent(getContext(), SASInterstitialActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to launch an activity from a non Activity Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    //Register specific ID so the activity can retrieve this view
                    long interstitialId = System.identityHashCode(this);
                    idsToInterstitials.put(interstitialId, this);

                    // Keep track of the expand Parent container so it can be restored when the activity finishes.
                    previousExpandParentContainer = getExpandParentContainer();

                    intent.putExtra(INTERSTITIAL_ID, interstitialId);
                    getContext().startActivity(intent);
                } else {
                    showImpl();
                }
            } else {
                interstitialFailedToShow(new SASAdDisplayException("No interstitial ad to show or the ad has expired.You need to call loadAd() first"));
            }
        }

        /**
         * Locks are taken in this order: the view monitor, then the manager monitor. close() is
         * called only when the showing flag was set, so a failure before the show does not close
         * anything.
         */
        private synchronized void interstitialFailedToShow(Exception e) {
            synchronized (SASInterstitialManager.this) {
                // notify the interstitial listener that view could not show the interstitial.
                if (interstitialListener!=null) {
                    interstitialListener.onInterstitialAdFailedToShow(SASInterstitialManager.this, e);
                }

                if (isShowing()) {
                    setShowing(false);
                    close();
                }
            }
        }

        /**
         * Overrides parent method, so that if an ad element has been loaded via Mediation or a bidder adapter,
         * viewability only depends on whether the ad is expanded (as a mediated ad is always Fullscreen).
         *
         * @param viewabilityStatus {@link SCSViewabilityStatus} viewability status to send to the webview.
         */
        @Override
        public void onViewabilityStatusChange(@NonNull SCSViewabilityStatus viewabilityStatus) {
            // In case of an mediation ad or in app bidding ad, viewability is full if the ad is expanded, none otherwise.
            if (mCurrentAdElement != null && (mCurrentAdElement.getSelectedMediationAd() != null || mBidderAdapter instanceof SASInterstitialBidderAdapter)) {

                // For mediation and bidder-adapter ads, the reported viewability is all or
                // nothing. It is 1.0 when expanded and 0.0 otherwise.
                String state = getMRAIDController().getState();
                boolean isExpanded = "expanded".equals(state);

                if (isExpanded) {
                    viewabilityStatus = new SCSViewabilityStatus(true, 1.0);
                } else {
                    viewabilityStatus = new SCSViewabilityStatus(false, 0.0);
                }
            }

            super.onViewabilityStatusChange(viewabilityStatus);
        }

        /**
         * Implementation of the show method part run on the dedicated handler.
         */
        private void showImpl() {
            // handlerLock guards mDedicatedHandler. When it is null, nothing is posted and no show
            // or failure callback fires.
            synchronized (handlerLock) {
                if (mDedicatedHandler!=null) {
                    mDedicatedHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (currentProxyHandler != null) {

                                    // First, call the showInterstitial method of the current proxy handler.
                                    // This will lead to ad expand. The delegate handler is not notified again here.
                                    currentProxyHandler.showInterstitial(false);

                                    // Now, if ad is a mediation ad, ensure its showing and trigger the associated events.
                                    if (isMediation) {
                                        SASMediationAdContent mediationAdContent = null;

                                        final SASAdElement currentAdElement = getCurrentAdElement();
                                        if (currentAdElement != null) {
                                            SASMediationAdElement mediationAdElement = currentAdElement.getSelectedMediationAd();
                                            if (mediationAdElement != null){
                                                mediationAdContent = mediationAdElement.getMediationAdContent();
                                            }
                                        }

                                        if (mediationAdContent != null) {

                                            // show mediation interstitial
                                            mediationAdContent.show(new SASMediationAdContent.SASMediationAdContentListener() {
                                                @Override
                                                public void onMediationAdShown() {
                                                    // fire mediation interstitial ad shown event
                                                    synchronized (SASInterstitialManager.this) {
                                                        fireInterstitialShownEvent(true);
                                                    }

                                                    fireImpressionAndOnPreparedPixel();
                                                }

                                                @Override
                                                public void onMediationAdFailedToShow(@NonNull String errorMessage) {
                                                    // notify that interstitial failed to show
                                                    interstitialFailedToShow(new SASAdDisplayException(errorMessage));
                                                }
                                            });
                                        }

                                        // This runs inside the mediation branch only, where
                                        // isMediation is true.
                                        if (mBidderAdapter != null) {
                                            if (mBidderAdapter instanceof SASInterstitialBidderAdapter) {
                                                // in bidding case, also call the bidder adapter show interstitial method.
                                                ((SASInterstitialBidderAdapter) mBidderAdapter).showBidderInterstitial();
                                            }
                                        }

                                    } else {
                                        // for normal ad on the contrary, we fire the events on this view.
                                        fireImpressionAndOnPreparedPixel();
                                    }
                                } else {
                                    // could not show interstitial
                                    throw new SASAdDisplayException("No interstitial are ready to be displayed.");
                                }
                            } catch (SASAdDisplayException e) {
                                // notify that interstitial failed to show
                                interstitialFailedToShow(e);
                            }

                            // set current proxy handler to null : an interstitial can be shown only once at this point.
                            currentProxyHandler = null;
                        }
                    });
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The base is always told that the layout changed, so it lays out again on every pass.
            super.onLayout(true, l, t, r, b);
        }


        /**
         * Forces the width and height of the expanded view to -1.
         *
         * In interstitial mode, this lets us control the size of the expanded view to be fullscreen.
         *
         * @param urlString
         * @param width
         * @param height
         * @param lockOrientation
         */
        @Override
        public void expand(final String urlString, final int width, final int height, final boolean lockOrientation) {
            // The requested size is replaced with -1 by -1, so the expanded interstitial fills the
            // screen.
            super.expand(urlString, -1, -1, lockOrientation);
        }

        /**
         * Starts expanding the view, always as a non modal expand.
         *
         * @param urlString
         *            expand property.
         * @param width
         * @param height
         * @param offsetX
         * @param offsetY
         * @param useExpandPolicy
         * @param allowOffscreen
         * @param lockOrientation
         *            true if lockOrientation has been set to true, false
         *            otherwise.
         * @param forceOrientation
         *            defined ad orientation.
         * @param isModal ignored, the expand is never modal.
         */
        @Override
        public void expand(final String urlString, final int width, final int height,
                           final int offsetX, final int offsetY, final boolean useExpandPolicy, final boolean allowOffscreen, final boolean lockOrientation,
                           final String forceOrientation, final boolean isModal)    {

            // call base implementation with a non modal expand.
            super.expand(urlString, width, height, offsetX, offsetY, useExpandPolicy, allowOffscreen, lockOrientation, forceOrientation, false);

        }

        @Override
        public void collapseImpl(){
            super.collapseImpl();
            // A collapse also closes the interstitial, because an interstitial has no collapsed
            // state to return to.
            close(); // use the collapse as a close mechanism.
        }

        /**
         * Clean up the view. Stops the auto-close timer.
         */
        private void cleanup() {
            if(mAdTimer != null){
                // The timer is cancelled on cleanup so that no collapse fires after a close or
                // destroy.
                mAdTimer.cancel();
                SASLog.getSharedInstance().logDebug(SASInterstitialManager.TAG, "cancel timer");
            }
        }

        /**
         * Destroys the view.
         *
         * @see com.smartadserver.android.library.ui.SASAdView#onDestroy()
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            cleanup();
        }

        @Override
        public boolean isFullScreenExpand() {
            // Interstitials always expand to full screen.
            return true;
        }

        /**
         * Close the ad view.
         */
        @Override
        public void closeImpl() {
            // The measurement session is stopped at once, before the close is posted to the
            // handler.
            if (mCurrentAdElement != null) {
                SCSOpenMeasurementManager.AdViewSession adViewSession = SCSOpenMeasurementManager.getInstance().getSession(getMeasuredAdView());
                if (adViewSession != null) {
                    adViewSession.stopSession();
                }
            }

            synchronized (handlerLock) {
                if (mDedicatedHandler!=null) {
                    mDedicatedHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The base close runs on the dedicated handler. The following
                            // notifyAll releases a thread still waiting in showInterstitial, so it
                            // does not block when the ad closes instead of expanding.
                            InterstitialView.super.closeImpl();

                            synchronized(proxyOnStateChangeListener) {
                                proxyOnStateChangeListener.notifyAll();
                            }

                            cleanup();
                        }
                    });
                }
            }
        }

        @Override
        public void installLoaderView(@Nullable View loaderView) {
            // Do nothing: no loader view is installed for interstitials.
        }

        @Override
        public void removeLoaderView(@Nullable View loaderView) {
            // Do nothing: no loader view is installed for interstitials.
        }

        @Override
        public synchronized void fireVideoEvent(int videoEvent) {
            super.fireVideoEvent(videoEvent);

            // fire the video event to the listener
            if (interstitialListener!=null) {
                interstitialListener.onInterstitialAdVideoEvent(SASInterstitialManager.this, videoEvent);
            }
        }

        /**
         * Loads the given {@link SASAdPlacement} into this {@link InterstitialView}.
         * <p>
         * Loading is performed asynchronously and the result is bound to the
         * {@link AdResponseHandler} passed in argument.
         *
         * @param adPlacement
         *            The {@link SASAdPlacement} representing source, site, pageid,
         *            formatId and target of the ad.
         * @param loadingHandler
         *            {@link AdResponseHandler} instance which should provide methods
         *            to deal with loading complete and error.
         * @param isRefreshTimerCall
         *            ignored, loading is never done as a refresh timer call.
         * @param bidderAdapter
         *            {@link SASBidderAdapter} to use to display this ad, can be null.
         * @param securedTransactionToken
         *              String signed ad token.
         * @exception IllegalStateException Method called on an InterstitialView instance already associated with a loaded ad.
         *
         */
        @Override
        protected void loadAd(@NonNull SASAdPlacement adPlacement, @Nullable AdResponseHandler loadingHandler,
                              boolean isRefreshTimerCall, @Nullable SASBidderAdapter bidderAdapter,
                              @Nullable String securedTransactionToken) throws IllegalStateException {
            // An unexpired ad that is already loaded is reused and no request is made. A matching
            // placement fires onInterstitialAdLoaded again. A different placement is reported as
            // an IllegalStateException through the listener rather than thrown. The loadingHandler
            // argument is not used in this branch.
            SASAdElement currentAdElement = getCurrentAdElement();

            // if view can display immediately stored loaded cached ad
            // Sync with isShowable() method
            if (isShowable() && currentAdElement != null) {
                // notify listener that we are ready.
                synchronized (SASInterstitialManager.this) {
                    if (interstitialListener!=null) {
                        if (adPlacement.equals(currentAdPlacement)) {
                            interstitialListener.onInterstitialAdLoaded(SASInterstitialManager.this, currentAdElement);
                        } else {
                            IllegalStateException exception = new IllegalStateException("An ad was already loaded on a different placement,you need to show it before trying to load a new one");
                            interstitialListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, exception);
                        }
                    }
                }
            } else {
                // The placement is recorded before loading so that a later cached-ad check can
                // compare against it.
                currentAdPlacement = adPlacement;
                // isRefreshTimerCall is always passed as false. The given handler is wrapped so
                // that a successful load marks the ad showable.
                super.loadAd(adPlacement, new ProxyHandler(loadingHandler), false, bidderAdapter, securedTransactionToken);
            }
        }

        /**
         * Reset the interstitial to its initial state.
         */
        @Override
        public void reset() {
            // This is cleared before super.reset() so that isShowable() is already false. notify()
            // wakes at most one thread blocked in showInterstitial.
            currentProxyHandler = null;
            super.reset();
            mediationShown = false;

            synchronized(proxyOnStateChangeListener) {
                proxyOnStateChangeListener.notify();
            }
        }

        /**
         * Overrides the markAdOpened method to notify the interstitial listener that the ad was clicked.
         */
        @Override
        public synchronized void markAdOpened() {
            super.markAdOpened();

            // notify the interstitial listener that the ad is clicked
            if (interstitialListener!=null) {
                interstitialListener.onInterstitialAdClicked(SASInterstitialManager.this);
            }
        }

        /**
         * Proxy handler wrapping the delegate response handler of this InterstitialView.
         * A successful loading will set currentProxyHandler field to this object.
         *
         */
        protected class ProxyHandler implements AdResponseHandler {
            AdResponseHandler delegateHandler;
            /**
             * A RuntimeException thrown by the delegate while the load completes is kept here. It
             * is rethrown only at the end of showInterstitial, after the expand and the timer
             * setup. The field is never cleared, so it is thrown on every later show through this
             * handler.
             */
            RuntimeException runtimeException; //cater the runtimeExceptions thrown by delegate response handler's methods

            public ProxyHandler(AdResponseHandler delegateHandler) {
                this.delegateHandler = delegateHandler;
            }

            /**
             * Called to show the interstitial if ad is loaded.
             *
             * @param needCallDelegate true if delegate handler should be called
             * @throws SASAdDisplayException If calling this method on a non mediation InterstitialView instance that has no expand parent view.
             */
            public void showInterstitial(boolean needCallDelegate) throws SASAdDisplayException{

                // ensure non null parent view
                View expandingParentView = getExpandParentView();

                // Mediation ads are displayed by the mediated SDK and need no expand parent view.
                // Every other ad does.
                if (!isMediation && expandingParentView == null) {
                    throw new SASAdDisplayException("Interstitial view could not be displayed. Ensure either that the parent Activity is passed to its constructor or that this interstitial is part of the UI hierarchy ");
                }

                // first : notify delegate
                if (needCallDelegate && mCurrentAdElement!=null) {
                    notifyDelegateHandler(mCurrentAdElement);
                }

                // set the Ad view visible.
                // Necessary if the interstitialView has been added to the view hierarchy before the expand.
                final SASMRAIDController mraidController = getMRAIDController();

                // change visibility operations should be done on UI Thread.
                executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility is changed on the UI thread, while this method runs on the
                        // dedicated handler.
                        setVisibility(View.VISIBLE);
                    }
                });

                // then : expand and wait for the expanded state
                synchronized (proxyOnStateChangeListener) {
                    String state = mraidController.getState();
                    if ( state != null) {
                        if (!"expanded".equals(state)) {
                            mraidController.expand();

                            try {
                                proxyOnStateChangeListener.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // if expand successful
                if ("expanded".equals(mraidController.getState())) {
                    // The duration is counted down in 250 ms steps. For example, 1000 becomes 750,
                    // 500, 250, 0, then -250, so the collapse fires on the fifth viewable tick,
                    // after about 1250 ms of viewable time. A value of 0 or less, or no ad
                    // element, sets no timer.
                    final int finalAdDuration = (mCurrentAdElement != null) ? mCurrentAdElement.getAdDuration() : 0;

                    // Set the Auto-close timer only if custom duration is > 0
                    if (finalAdDuration > 0) {
                        mAdTimer = new Timer();
                        mAdTimer.scheduleAtFixedRate(new TimerTask() {
                            // Update steps in 250ms, keep track of remaining time
                            int remainingTime = finalAdDuration;
                            public void run() {

                                // Remove time only if in visible state, so app in background doesn't lose elapsed time
                                if (getMRAIDController().isViewable()) {
                                    remainingTime -= 250;
                                }
                                if (remainingTime < 0) {
                                    // An ad the user has already opened is not collapsed
                                    // automatically. The timer is cancelled either way, so it
                                    // fires the collapse at most once.
                                    if (!isAdWasOpened()) {
                                        executeOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                collapse();
                                            }
                                        });
                                    }
                                    mAdTimer.cancel();
                                }
                            }
                        }, 250,250);
                    }
                }

                // This is rethrown last so that the expand and the auto-close timer are already in
                // place when the delegate's exception surfaces.
                if (runtimeException != null) {
                    throw runtimeException;
                }
            }

            /**
             * Forwards the loaded ad element to the delegate handler, keeping any runtime exception it throws.
             *
             * @param adElement
             */
            private void notifyDelegateHandler(@NonNull SASAdElement adElement) {

                try {
                    if (delegateHandler != null) {
                        delegateHandler.adLoadingCompleted(adElement);
                    }
                } catch (RuntimeException e) {
                    // Only the last exception thrown by the delegate is kept.
                    runtimeException =  e;
                }

            }

            @Override
            public void adLoadingCompleted(@NonNull final SASAdElement adElement) {
                SASLog.getSharedInstance().logDebug(SASInterstitialManager.TAG, "adLoadingCompleted in interstitial");
                // Set this proxy handler to the parent currentProxyHandler field.
                currentProxyHandler = this;
                SASAdElement currentAdElement = getCurrentAdElement();

                if (currentAdElement != null) {
                    // Keyword bidding elements take the mediation path too: they get no dedicated
                    // activity, no non-mediation shown event, and the bidder adapter show call.
                    // When the element is null, the previous value is kept.
                    isMediation = (currentAdElement.getSelectedMediationAd() != null) || (currentAdElement instanceof SASKeywordBiddingAdElement);
                }

                // Set the expiration date from the ad's time to live
                long currentTimeToLive = adElement.getTimeToLive();
                // The time to live is added to the current time in milliseconds. For example, an
                // ad loaded at 1,000,000 with a time to live of 60,000 stays showable until
                // 1,059,999. isShowable() is false from 1,060,000 on, because the comparison is
                // strict.
                expirationDate = System.currentTimeMillis() + currentTimeToLive;

                notifyDelegateHandler(adElement);
            }

            @Override
            public void adLoadingFailed(@NonNull final Exception e) {
                //pass the call directly to the delegate handler.
                if (delegateHandler != null) {
                    // A failure leaves currentProxyHandler and expirationDate unchanged, so an ad
                    // loaded earlier stays showable.
                    delegateHandler.adLoadingFailed(e);
                }
            }
        }
    }

    // region Interstitial listener

    /**
     * The InterstitialListener interface allows to follow the lifecycle of the interstitial ad, such as loading, appearance and disappearance.
     * You can set an interstitial listener by calling {@link #setInterstitialListener(InterstitialListener)} on the interstitial manager.
     */
    public interface InterstitialListener {

        /**
         * Called when the interstitial ad has been loaded and is ready to be shown.
         *
         * @param manager The instance of SASInterstitialManager that fired the event.
         * @param adElement the SASAdElement corresponding to this Ad.
         */
        void onInterstitialAdLoaded(@NonNull SASInterstitialManager manager, @NonNull SASAdElement adElement);

        /**
         * Called when the interstitial ad has failed to load an ad.
         *
         * @param manager The instance of SASInterstitialManager that fired the event.
         * @param e An Exception containing details about the reason for the failure.
         */
        void onInterstitialAdFailedToLoad(@NonNull SASInterstitialManager manager, @NonNull Exception e);

        /**
         * Called when the interstitial ad takes over the screen.
         *
         * @param manager The instance of SASInterstitialManager that fired the event.
         */
        void onInterstitialAdShown(@NonNull SASInterstitialManager manager);

        /**
         * Called when the interstitial ad could not be shown.
         *
         * @param manager The instance of SASInterstitialManager that fired the event.
         * @param e An Exception containing details about the reason for the failure.
         */
        void onInterstitialAdFailedToShow(@NonNull SASInterstitialManager manager, @NonNull Exception e);

        /**
         * Called when the user has clicked on the interstitial ad.
         *
         * @param manager The instance of SASInterstitialManager that fired the event.
         */
        void onInterstitialAdClicked(@NonNull SASInterstitialManager manager);

        /**
         * Called when the interstitial ad is dismissed, giving back the control to the application UI.
         *
         * @param manager The instance of SASInterstitialManager that fired the event.
         */
        void onInterstitialAdDismissed(@NonNull SASInterstitialManager manager);

        /**
         * Called to indicate a video event occurred.
         *
         * @param manager  The instance of SASInterstitialManager that fired the event.
         * @param videoEvent the videoEvent.
         */
        void onInterstitialAdVideoEvent(@NonNull SASInterstitialManager manager, int videoEvent);

    }

    // endregion

    // region Methods to forward to wrapped SASAdView

    /**
     * Returns the current hosted SASAdElement.
     *
     * @return An SASAdElement instance or null.
     */
    @Nullable
    public SASAdElement getCurrentAdElement() {
        return interstitialView.getCurrentAdElement();
    }

    /**
     * Gets the SASAdPlacement used by this instance.
     *
     * @return An SASAdPlacement instance or null.
     */
    @Nullable
    public SASAdPlacement getAdPlacement() {
        return adPlacement;
    }

    /**
     * Returns the internal webview of the interstitial view.
     */
    @Nullable
    public ViewGroup getInternalWebViewContainer() {
        return interstitialView.getWebView();
    }

    // endregion

    // region Getters

    /**
     * Return the interstitial view.
     * It may be added to a view hierarchy and ads will be displayed in.
     *
     * @return the {@link InterstitialView} used by this SASInterstitialManager.
     */
    @NonNull
    public ViewGroup getInterstitialView() {
        return interstitialView;
    }

    /**
     * Return the native video state listener instance.
     * @return A NativeVideoStateListener instance or null.
     */
    public SASAdView.NativeVideoStateListener getNativeVideoStateListener() {
        return interstitialView.getNativeVideoStateListener();
    }

    /**
     * Sets the native video state listener.
     * @param nativeVideoStateListener the SASAdView.NativeVideoStateListener
     */
    public void setNativeVideoStateListener(SASAdView.NativeVideoStateListener nativeVideoStateListener) {
        interstitialView.setNativeVideoStateListener(nativeVideoStateListener);
    }

    /**
     * Set a MessageHandler instance in order to receive JS alerts into your application.
     *
     * @param messageHandler message handler to assign to this interstitialView.
     */
    public void setMessageHandler(SASAdView.MessageHandler messageHandler) {
        interstitialView.setMessageHandler(messageHandler);
    }

    /**
     * Get the MessageHandler instance associated to this interstitialView.
     *
     * @return MessageHandler instance associated to this interstitialView.
     */
    public SASAdView.MessageHandler getMessageHandler() {
        return interstitialView.getMessageHandler();
    }

    /**
     * Send a message to the webview.
     * @param message Message to be sent.
     */
    public void sendMessageToWebView(String message) {
        interstitialView.sendMessageToWebView(message);
    }

    /**
     * Destroys the interstitial view.
     */
    public void onDestroy() {
        interstitialView.onDestroy();
    }

    // endregion

    //region renderProcessCrash

    /**
     * Sets the OnCrashListener on this object.
     * <p>
     * Through this listener, you'll be notified when a crash occurs on the content of the InterstitialView
     * (e.g., a crash of the webContent of the WebView).
     *
     * @param listener OnCrashListener to set on this object (you can set it to null).
     */
    public void setOnCrashListener(@Nullable final OnCrashListener listener) {
        // The user's listener is stored for the getter. The wrapper reports this manager rather
        // than the view. Passing null also clears the view's listener.
        onCrashListener = listener;

        SASAdView.OnCrashListener sasAdViewOnCrashListener = null;
        if (listener != null) {
            sasAdViewOnCrashListener = new SASAdView.OnCrashListener() {
                @Override
                public boolean onCrash(@NonNull SASAdView sasAdView, @Nullable RenderProcessGoneDetail detail) {
                    // The return value is passed back unchanged to the view's crash handling.
                    return listener.onCrash(SASInterstitialManager.this, detail);
                }
            };
        }
        interstitialView.setOnCrashListener(sasAdViewOnCrashListener);
    }

    /**
     * Gets the OnCrashListener set on this object (null if none has been set beforehand)
     *
     * @return the set onCrashListener
     */
    @Nullable
    public OnCrashListener getOnCrashListener() {
        return onCrashListener;
    }
    //endregion
}
