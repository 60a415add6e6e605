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

import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.controller.mraid.SASMRAIDController;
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
 * This class manages the Smart AdServer interstitial sdk. It will handle the ad request and the creation of the interstitial view.
 */
public class SASInterstitialManager {

    /**
     * Simple listener interface to monitor
     * interstitial ad events*/
    public interface InterstitialListener {

        /**
         * Invoked after an ad is successfully loaded, the {@link #onInterstitialAdFailedToLoad(SASInterstitialManager, Exception)} is invoked otherwise.
         * @param interstitial : the current {@link SASInterstitialManager} instance
         * @param adElement : the {@link SASAdElement} object of the loaded ad.
         */
        void onInterstitialAdLoaded(SASInterstitialManager interstitial, SASAdElement adElement);

        /**
         * Invoked if the current ad was not loaded. The {@link #onInterstitialAdLoaded(SASInterstitialManager, SASAdElement)} is invoked if a ad is successfully loaded.
         * @param interstitial : the current {@link SASInterstitialManager} instance
         * @param e : An {@link Exception} that gives some more information about the error.
         */
        void onInterstitialAdFailedToLoad(SASInterstitialManager interstitial, Exception e);

        /**
         * Invoked when the Interstitial ad is shown to the user.
         * @param interstitial : The current interstitial manager that raised the event.
         */
        void onInterstitialAdShown(SASInterstitialManager interstitial);

        /**
         * Invoked if the current ad could not be shown. Usually happens when the manager is not in a proper state when {@link SASInterstitialManager#show()} is called.
         * @param e : An {@link Exception} that describe the error.
         */
        void onInterstitialAdFailedToShow(SASInterstitialManager interstitial, Exception e);

        /**Invoked when the current interstitial is clicked.
         * @param interstitial : The current interstitial manager that raised the event.*/
        void onInterstitialAdClicked(SASInterstitialManager interstitial);

        /**Invoked when the current interstitial is dismissed by user
         * @param interstitial : The current interstitial manager that raised the event.*/
        void onInterstitialAdDismissed(SASInterstitialManager interstitial);

        /**Invoked when a video event occurs in the interstitial.
         * @param videoEvent : the video event type
         * @param interstitial : The current interstitial manager that raised the event.
         */
        void onInterstitialAdVideoEvent(SASInterstitialManager interstitial, int videoEvent);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /////////////////// implementation //////////////////////
    ///////////////////////////////////////////////////////////////////////////////////

    private final static String TAG = SASInterstitialManager.class.getSimpleName();
    /**
     * This map is shared by all managers. It lets SASInterstitialActivity find the view from the
     * id passed in the intent extra.
     */
    static HashMap<Long, InterstitialView> idsToInterstitials = new HashMap<Long, InterstitialView>();
    final static String INTERSTITIAL_ID = "InterstitialId";
    private InterstitialListener interstitialListener;
    private SASAdPlacement adPlacement;
    private boolean isShowing = false;
    private InterstitialView interstitialView;
    private long expirationDate;

    // Bidding
    private SASBiddingAdResponse biddingAdResponse;

    /**
     * Creates a new instance of the interstitial manager.
     *
     * @param context   : to load the interstitial. If the context is an activity, it will be used to show the interstitial.
     * @param adPlacement The ad placement information which identify the smart placement id
     */
    public SASInterstitialManager(Context context, @NonNull SASAdPlacement adPlacement) {
        //State a failing state
        if (adPlacement == null) {
            throw new IllegalArgumentException("The SASAdPlacement object can not be null");
        }

        //set the adPlacement
        this.adPlacement = adPlacement;

        //create the interstitial sdk view
        interstitialView = createInterstitialView(context);
    }

    /**
     * Creates a new instance of the interstitial manager.
     * For 3rd party bidding, this constructor is the recommended way to create a SASInterstitialManager.
     *
     * @param context   : to load the interstitial. If the context is an activity, it will be used to show the interstitial.
     * @param biddingAdResponse : The {@link SASBiddingAdResponse} object to load the interstitial from.
     */
    public SASInterstitialManager(@NonNull Context context, @NonNull SASBiddingAdResponse biddingAdResponse) {
        //state a failing state
        if (biddingAdResponse == null) {
            throw new IllegalArgumentException("The SASBiddingAdResponse object can not be null.");
        }

        //set the biddingAdResponse
        this.biddingAdResponse = biddingAdResponse;

        //create the interstitial sdk view
        interstitialView = createInterstitialView(context);
    }

    /**
     * Create and return the real interstitial view. Override it if you need to use an different implementation
     *
     * @param context The context to use
     * @return The new interstitial view created
     */
    @NonNull
    protected InterstitialView createInterstitialView(Context context) {
        return new InterstitialView(context);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //  Loading
    //////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Loads the interstitial ad.
     *
     * @param securedTransactionToken A secured token used as an additional input to call the bidding endpoint when performing Server-to-Server header bidding.
     */
    public void loadAd(@Nullable String securedTransactionToken) {
        // With a bidding response, the secured transaction token is not used.
        if (biddingAdResponse != null) {
            interstitialView.loadAd(biddingAdResponse);

        } else {
            loadAd((SASBidderAdapter) null, securedTransactionToken);
        }
    }

    /**
     * Loads the interstitial ad.
     */
    public void loadAd() { loadAd((String)null); }

    /**
     * Load the ad with a SASBidderAdapter to perform 3rd party bidding.
     *
     * @param bidderAdapter An instance of {@link SASBidderAdapter} that will be used to perform the 3rd party demand call.
     * @param securedTransactionToken A secured token used as an additional input to call the bidding endpoint when performing Server-to-Server header bidding.
     */
    public void loadAd(SASBidderAdapter bidderAdapter, @Nullable String securedTransactionToken) {

        // prevent Smart bidder adapter to be used with InApp bidding
        if (adPlacement == null) {
            // adPlacement is null only when the manager was built from a bidding response. In that
            // case no request is made and only the listener is told.
            synchronized (this){
                if (interstitialListener != null) {
                    SASException e = new SASException("Can not pass a SASBidderAdapter object when loading an Interstitial from an InApp bidding ad response");
                    interstitialListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, e);
                }
            }
        } else {
            interstitialView.loadAd(adPlacement, bidderAdapter, securedTransactionToken);
        }
    }

    /**
     * Load the ad with a SASBidderAdapter to perform 3rd party bidding.
     *
     * @param bidderAdapter An instance of {@link SASBidderAdapter} that will be used to perform the 3rd party demand call.
     */
    public void loadAd(SASBidderAdapter bidderAdapter) {
        loadAd(bidderAdapter, null);
    }

    public class InterstitialView extends SASAdView {
        protected InterstitialView(Context context) {
            super(context);
            init(context);

            //compute self size to avoid default 320x50 size of SASAdView implementation
            if (this.getContext() instanceof Activity) {
                Display display = ((Activity)this.getContext()).getWindowManager().getDefaultDisplay();

                Point outSize = new Point();
                display.getRealSize(outSize);

               final int width = outSize.x;
               final int height = outSize.y;

                this.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                // The layout places the view at the origin with the full display size measured
                // above.
                this.layout(0, 0, width, height);
            }
        }

        private void init(Context context) {
            proxyOnStateChangeListener = new OnStateChangeListener() {

                @Override
                public synchronized void onStateChanged(StateChangeEvent event) {
                    switch (event.getType()) {
                        case 0: // expanded
                            //unlock
                            notifyAll();
                            synchronized (SASInterstitialManager.this) {
                                // For mediation and bidding ads the shown event is not raised
                                // here. It comes from onMediationAdShown instead, so it fires only
                                // once the third-party ad is actually displayed.
                                if (!isMediation) {
                                    fireInterstitialShownEvent(false);
                                }
                            }
                            break;
                        case 2: // closed
                            setShowing(false);
                            synchronized (SASInterstitialManager.this) {
                                // A mediation ad reports a dismissal only if its shown event fired
                                // first, so listeners never get a dismissal without a matching
                                // shown event.
                                if ((!isMediation || mediationShown) && interstitialListener != null) {
                                    interstitialListener.onInterstitialAdDismissed(SASInterstitialManager.this);

                                }
                            }
                            finishDedicatedActivityIfNecessary();
                        default:
                            //ignore
                            break;
                    }
                }
            };
            addStateChangeListener(proxyOnStateChangeListener);
            proxyAdResponseHandler = new AdResponseHandler() {

                @Override
                public void adLoadingCompleted(SASAdElement adElement) {
                    synchronized (SASInterstitialManager.this) {
                        if (interstitialListener != null) {
                            SASInterstitialManager.this.interstitialListener.onInterstitialAdLoaded(SASInterstitialManager.this, adElement);
                        }
                    }
                }

                @Override
                public void adLoadingFailed(Exception e) {
                    synchronized (SASInterstitialManager.this) {
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, e);
                        }
                    }
                    finishDedicatedActivityIfNecessary();
                }
            };

            // An ad loaded from a bidding response does not go through the overridden loadAd
            // below, so the handler is wrapped here instead. That sets currentProxyHandler and
            // expirationDate on completion. This relies on biddingAdResponse being assigned before
            // createInterstitialView is called.
            if (biddingAdResponse != null) {
                proxyAdResponseHandler = new ProxyHandler(proxyAdResponseHandler);
            }
        }

        protected ProxyHandler currentProxyHandler = null;
        FrameLayout previousExpandParentContainer = null;

        SASInterstitialActivity hostingActivity = null;//if fullscreen expand, this will be the SASInterstitialActivity
        boolean isMediation = false; //true if mediation or bidding ad is shown

        private Timer mAdTimer;
        private boolean mediationShown = false;

        /**
         * The flag records whether the shown event came from mediation, which later decides
         * whether a dismissal is reported.
         */
        void fireInterstitialShownEvent(boolean isMediation) {
            mediationShown = isMediation;

            // call listener
            if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShown(SASInterstitialManager.this);
            }

            // log event to remote logger
            SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(biddingAdResponse != null, adPlacement);
            SASFormatType formatType = getExpectedFormatType();
            remoteLoggerManager.logAdShow(adPlacement, formatType, mCurrentAdElement, null);
        }

        /**
         * This is a no-op so the base class does not fire impressions on its own.
         * fireImpressionAndOnPreparedPixel calls the superclass version directly.
         */
        @Override
        protected void fireImpressionPixels() {
            // do nothing, impression are fired in FireImpressionAndOnPreparedPixel method instead, since on prepared must be triggered along with it as well
        }

        /**
         * This is a no-op for the same reason; the superclass version is called from
         * fireImpressionAndOnPreparedPixel.
         */
        @Override
        public void fireOnPreparedListener() {
            // filter calls to on prepared since it must be done through fireImpressionAndOnPreparedPixel method instead
        }

        private void finishDedicatedActivityIfNecessary() {
            if (hostingActivity != null) {
                Activity a = hostingActivity;
                // The field is cleared before finish() so that a close triggered by finishing the
                // activity does not finish it a second time.
                hostingActivity = null; //prevent recursion
                // This restores the expand container that show() saved before starting the
                // dedicated activity.
                setExpandParentContainer(previousExpandParentContainer);
                a.finish();
            }
        }

        @Override
        public SASFormatType getExpectedFormatType() {
            return SASFormatType.INTERSTITIAL;
        }

        /**
         * Shows the interstitial ad, in a new activity if possible.
         */
        public void show(boolean newActivityIfPossible) {
            if (isShowable()) {
                setShowing(true);
                //check whether we have to use the fullscreen feature or not
                SASAdElement mCurrentAdElement = getCurrentAdElement();
                // With no current ad element, both flags default to false.
                boolean transferTouchEvents = mCurrentAdElement != null ? mCurrentAdElement.isTransferTouchEvents() : false;
                boolean displayInterstitialViewOnCurrentActivity = mCurrentAdElement != null ? mCurrentAdElement.isDisplayInterstitialViewOnCurrentActivity() : false;
                // A dedicated activity is used only when requested and when the ad needs neither
                // touch transfer, display on the current activity, nor mediation.
                boolean useNewActivity = newActivityIfPossible && !transferTouchEvents && !displayInterstitialViewOnCurrentActivity && !isMediation;

                if (useNewActivity) {
                    Intent i = new Intent(getContext(), SASInterstitialActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The identity hash code of this view, widened to long, is the key under which
                    // the activity looks the view up.
                    long interstitialId = System.identityHashCode(this);
                    idsToInterstitials.put(interstitialId, this);
                    // Saved so finishDedicatedActivityIfNecessary can restore it when the activity
                    // ends.
                    previousExpandParentContainer = getExpandParentContainer();
                    i.putExtra(INTERSTITIAL_ID, interstitialId);
                    getContext().startActivity(i);
                }
                else {
                    showImpl();
                }
            } else {
                interstitialFailedToShow(new SASAdDisplayException("No interstitial ad to show or the ad has expired." +
                        "You need to call loadAd() first"));
            }
        }

        /**
         * The monitor of this view is taken before the manager's monitor, and the listener is
         * called before the view is closed.
         */
        private synchronized void interstitialFailedToShow(Exception e) {
            synchronized (SASInterstitialManager.this) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdFailedToShow(SASInterstitialManager.this, e);
                }
                // Only a view that is currently showing is closed, so a failure before display
                // leaves the view untouched.
                if (isShowing()) {
                    setShowing(false);
                    close();
                }
            }
        }

        /**
         * Interstitials are always fully viewable when a fullscreen expanded state.
         *
         * @param viewabilityStatus the viewability status currently set or declared by an integrator.
         */
        @Override
        public void onViewabilityStatusChange(@NonNull SCSViewabilityStatus viewabilityStatus) {

            // override for mediation, instead of relying on the actual viewability status,
            // we use the state of the interstitial and consider that it is in full view (100%)
            // while the rest of the time its never visible (when fullscreen expanded, its 100% viewable)
            if(mCurrentAdElement != null && (mCurrentAdElement.getSelectedMediationAd() != null || mBidderAdapter instanceof SASInterstitialBidderAdapter)) {

                String mraidState = getMRAIDController().getState();
                if ("expanded".equals(mraidState)) {
                    // fullscreen expanded takes 100% of view
                    viewabilityStatus = new SCSViewabilityStatus(true, 1.0);
                } else {
                    // otherwise nothing is visible
                    viewabilityStatus = new SCSViewabilityStatus(false, 0.0);
                }
            }

            // let superclass handle the viewability status internally
            super.onViewabilityStatusChange(viewabilityStatus);
        }

        /**
         * The show runs on the dedicated handler thread, not the UI thread, because
         * showInterstitial blocks in wait() until the expand completes. If mDedicatedHandler is
         * null, nothing is posted and no listener is called.
         */
        private void showImpl() {
            synchronized (handlerLock) {
                if (mDedicatedHandler != null) {
                    mDedicatedHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The argument is false because the delegate was already notified
                                // when loading completed.
                                currentProxyHandler.showInterstitial(false);
                                // Non-mediation ads fire their impression right after the expand.
                                // Mediation ads fire it only from the onMediationAdShown callback.
                                if (isMediation) {
                                    SASMediationAdContent mMediationAdContent = null;
                                    SASAdElement adElement = getCurrentAdElement();
                                    if (adElement != null) {
                                        SASMediationAdElement mediationAdElement = adElement.getSelectedMediationAd();
                                        if (mediationAdElement != null) {
                                            mMediationAdContent = mediationAdElement.getMediationAdContent();
                                        }
                                    }
                                    if (mMediationAdContent != null) {
                                        mMediationAdContent.show(new SASMediationAdContent.SASMediationAdContentListener() {
                                            @Override
                                            public void onMediationAdShown() {
                                                synchronized (SASInterstitialManager.this) {
                                                    fireInterstitialShownEvent(true);
                                                }
                                                fireImpressionAndOnPreparedPixel();
                                            }

                                            @Override
                                            public void onMediationAdFailedToShow(@NonNull String errorMessage) {
                                                interstitialFailedToShow(new SASAdDisplayException(errorMessage));
                                            }
                                        });
                                    }

                                    // call showBidderInterstitial on the adapter if it's a SASInterstitialBidderAdapter
                                    if (mBidderAdapter != null && mBidderAdapter instanceof SASInterstitialBidderAdapter) {
                                        ((SASInterstitialBidderAdapter)mBidderAdapter).showBidderInterstitial();
                                    }
                                } else {
                                    fireImpressionAndOnPreparedPixel();
                                }
                            } catch (SASAdDisplayException e) {
                                interstitialFailedToShow(e);
                            }
                            // This is cleared whether or not the show succeeded, so isShowable
                            // becomes false and a new loadAd is required.
                            currentProxyHandler = null;//once displayed, prevent the call back to be called again
                        }
                    });
                }
            }

        }

        /**
         * Fires both impression and on prepared
         */
        void fireImpressionAndOnPreparedPixel() {
            super.fireImpressionPixels();
            super.fireOnPreparedListener();
        }

        /**
         * Proxies the response handler passed to the ad view, so that the interstitial can intercept the loading events
         */
        protected class ProxyHandler implements SASAdView.AdResponseHandler {
            SASAdView.AdResponseHandler delegateHandler;
            RuntimeException runtimeException;
            public ProxyHandler(SASAdView.AdResponseHandler delegate) {
                this.delegateHandler = delegate;
            }

            public void showInterstitial(boolean callDelegate) throws SASAdDisplayException {

                // interstitial display requires a valid parent Activity to create the Interstitial Activity or to find an ancestor Activity for the Interstitial View implementation
                View expandParentView = getExpandParentView();
                if (expandParentView == null) {
                    throw new SASAdDisplayException("Interstitial view could not be displayed. " +
                            "Ensure either that the parent Activity is passed to its constructor " +
                            "or that this interstitial is part of the UI hierarchy ");
                }

                if (callDelegate) {
                    notifyDelegateHandler(mCurrentAdElement);
                }

                final SASMRAIDController controller = getMRAIDController();

                //Set the view visible
                executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.VISIBLE);
                    }
                });
                //expand the view
                synchronized (proxyOnStateChangeListener) {
                    if (controller != null) {
                        String state = controller.getState();
                        if (state != null && !"expanded".equals(state)) {
                            controller.expand();
                            try {
                                //wait until the expand was done
                                proxyOnStateChangeListener.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                //start the timer
                if ("expanded".equals(controller.getState())) {
                    //start the countdown
                    final int adDuration = (mCurrentAdElement != null) ? mCurrentAdElement.getAdDuration() : 0;
                    if (adDuration > 0) {
                        mAdTimer = new Timer();
                        // countdown ticks every 250 ms while the ad is viewable
                        mAdTimer.scheduleAtFixedRate(new TimerTask() {
                            int remainingTime = adDuration;
                            @Override
                            public void run() {
                                if (getMRAIDController().isViewable()) {
                                    remainingTime -= 250;
                                }

                                // The test is strictly below zero, so one extra viewable tick is
                                // needed after reaching exactly zero.
                                if (remainingTime < 0) {
                                    // The ad closes itself only if the user has not opened it; the
                                    // timer is cancelled in either case.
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
                        }, 250L, 250L);
                    }
                }
                // This rethrows a delegate exception captured by notifyDelegateHandler, only after
                // the view is expanded and the countdown has started.
                if (runtimeException != null) {
                    //noinspection ProhibitedExceptionThrown
                    throw runtimeException;
                }
            }

            private void notifyDelegateHandler(SASAdElement mAdElement) {
                try {
                    if (delegateHandler != null) {
                        delegateHandler.adLoadingCompleted(mAdElement);
                    }
                } catch (RuntimeException e) {
                    // A listener exception is captured rather than thrown, so loading still
                    // completes. showInterstitial rethrows it afterwards, once the expand and the
                    // timer are set up.
                    this.runtimeException = e;
                }
            }

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                SASLog.getSharedInstance().logDebug(TAG, "adLoadingCompleted in interstitial");

                //store the reference to the currently used Proxy handler of an Interstitial View
                currentProxyHandler = this;

                SASAdElement currentAdElement = getCurrentAdElement();

                if (currentAdElement != null) {
                    //check if there is any 3rd party in the ad element.
                    isMediation = ((currentAdElement.getSelectedMediationAd() != null) || (currentAdElement instanceof SASKeywordBiddingAdElement));
                }

                //set the timer
                long timeToLive = adElement.getTimeToLive();
                // The ad expires timeToLive milliseconds after loading completes. For example, a
                // TTL of 60000 loaded at time T stays showable until T + 60000.
                expirationDate = System.currentTimeMillis() + timeToLive;
                notifyDelegateHandler(adElement);
            }

            @Override
            public void adLoadingFailed(Exception exception) {
                if (delegateHandler != null) {
                    delegateHandler.adLoadingFailed(exception);
                }
            }
        }

        private SASAdView.OnStateChangeListener proxyOnStateChangeListener;

        @Override
        public void expand(String url, int initialWidth, int initialHeight, boolean useCustomClose) {
            // The width and height are always replaced with -1, so the requested size is ignored.
            super.expand(url, -1, -1, useCustomClose);
        }

        @Override
        public void expand(String url, int initialWidth, int initialHeight, int parentOffsetX, int parentOffsetY, boolean enableBackButton, boolean offset, boolean useCustomClose, String uniqueId, boolean allowOrientationChange) {
            // Orientation change is always disabled, whatever the caller passes.
            super.expand(url, initialWidth, initialHeight, parentOffsetX, parentOffsetY, enableBackButton, offset, useCustomClose, uniqueId, false);
        }

        /**
         * Interstitials cannot be collapsed, we close in that case
         */
        @Override
        public void collapseImpl() {
            // An interstitial has no collapsed state, so collapsing always ends in a close.
            super.collapseImpl();
            close();
        }

        private void cleanup() {
            if (mAdTimer != null) {
                mAdTimer.cancel();
                SASLog.getSharedInstance().logDebug(TAG, "cancel timer");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            cleanup();
        }

        @Override
        public void closeImpl() {
            //stop the open measurement context
            if (mCurrentAdElement != null) {
                SCSOpenMeasurementManager.AdViewSession adViewSession = SCSOpenMeasurementManager.getInstance().getSession(getMeasuredAdView());
                if (adViewSession != null) {
                    adViewSession.stopSession();
                }
            }
            // The base close runs on the dedicated handler. Afterwards any thread still blocked in
            // showInterstitial is released and the countdown timer is cancelled.
            synchronized (handlerLock) {
                if (mDedicatedHandler != null) {
                    mDedicatedHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            InterstitialView.super.closeImpl();
                            synchronized (proxyOnStateChangeListener) {
                                proxyOnStateChangeListener.notifyAll();
                            }
                            cleanup();
                        }
                    });
                }
            }
        }

        /**
         * Always lays out the interstitial view as if its size had changed.
         * @param parentChanged ignored, true is always passed to the superclass.
         * @param left left position.
         * @param top top position.
         * @param right right position.
         * @param bottom bottom position.
         */
        @Override
        protected void onLayout(boolean parentChanged, int left, int top, int right, int bottom) {
            // parentChanged is forced to true so the superclass always relays out its content.
            super.onLayout(true, left, top, right, bottom);
        }

        @Override
        public synchronized void fireVideoEvent(int videoEventType) {
            super.fireVideoEvent(videoEventType);

            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdVideoEvent(SASInterstitialManager.this, videoEventType);
            }

            if (videoEventType == 0) {
                // video start event
                fireImpressionPixels();
            }
        }

        @Override
        protected void loadAd(@NonNull SASAdPlacement adPlacement, @Nullable AdResponseHandler responseHandler, boolean isRefreshTimerCall, @Nullable SASBidderAdapter biddingAdapter, @Nullable String securedTransactionToken) throws IllegalStateException {
            // While an ad is still showable, no new request is made. The listener gets the
            // existing ad if the placement matches, and a failure otherwise.
            if (isShowable()) {
                // If the interstitial has already an ad,
                // - call load listener if the not loaded ad is on same placement
                // - ignore and call fail to load otherwise

                synchronized (SASInterstitialManager.this) {
                    if (interstitialListener != null) {
                        if (adPlacement.equals(currentAdPlacement)) {
                            interstitialListener.onInterstitialAdLoaded(SASInterstitialManager.this, getCurrentAdElement());
                        } else {
                            IllegalStateException e = new IllegalStateException("An ad was already loaded on a different placement," +
                                    "you need to show it before trying to load a new one");
                            interstitialListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, e);
                        }
                    }
                }
            } else {
                // The placement is recorded so a later loadAd call can compare against it while
                // this ad is still showable.
                currentAdPlacement = adPlacement;

                // proxy response handler to intercept events
                ProxyHandler proxyHandler = new ProxyHandler(responseHandler);
                // The refresh flag is always passed as false, and the caller's handler is wrapped
                // so loading events go through ProxyHandler.
                super.loadAd(adPlacement, proxyHandler, false, biddingAdapter, securedTransactionToken);
            }
        }

        /**
         * Interstitial view do not handle loader.
         * This implementation is then left empty for this implementation
         *
         * @param loaderView not used
         */
        @Override
        public void installLoaderView(View loaderView) {
            //DO NOT handle loader views
        }

        /**
         * Interstitial view do not handle loader.
         * This implementation is then left empty for this implementation
         *
         * @param loaderView : not used
         */
        @Override
        public void removeLoaderView(View loaderView) {
            //DO NOT handle loader views
        }

        @Override
        public void reset() {
            super.reset();
            mediationShown = false;
            currentProxyHandler = null;

            //unlock pending threads
            synchronized (proxyOnStateChangeListener) {
                proxyOnStateChangeListener.notify();
            }
        }

        @Override
        public synchronized void markAdOpened() {
            super.markAdOpened();
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdClicked(SASInterstitialManager.this);
            }
        }

        // override to return true here since the Interstitial View implementation is never in expanded state
        // while contained by an Activity. This avoid too much functionality to be disabled while it should not.
        @Override
        public boolean isFullScreenExpand() {
            // Returning true keeps full-screen behaviour enabled even when the view is hosted in
            // an activity without being expanded.
            return true;
        }
    }

    /**
     * Returns true if the interstitial has an ad loaded. False otherwise.
     *
     * @return True if an ad is ready to be shown, false otherwise.
     */
    public boolean isShowable() {
        //check if interstitial view holds a ad AND if current ad is not expired
        return interstitialView.currentProxyHandler != null && System.currentTimeMillis() < expirationDate;
    }

    /**
     * Shows the loaded interstitial ad, unless it is already showing.
     */
    public void show() {
        // A call while an ad is already showing is ignored, and no failure event is raised.
        if (!isShowing()) {
            interstitialView.show(true);
        }
    }

    /**
     * Forget about the currently loaded ad, and reset the manager.
     */
    public void reset() {
        interstitialView.reset();
    }

    /**
     * Returns the current ad status of the interstitial.
     *
     * @return The current ad Status of the interstitial.
     */
    public SASAdStatus getAdStatus() {
        // The checks run in priority order: loading, then showing, then ready or expired for a
        // loaded ad, and otherwise NOT_AVAILABLE.
        SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;

        //check if there is a pending ad
        if (interstitialView.mAdViewController.isPendingLoadAd()) {
            adStatus = SASAdStatus.LOADING;
        } else if (isShowing()) {
            adStatus = SASAdStatus.SHOWING;
        } else if (interstitialView.currentProxyHandler != null) {
            //check if ad is expired
            if (System.currentTimeMillis() < expirationDate) {
                adStatus = SASAdStatus.READY;
            } else {
                adStatus = SASAdStatus.EXPIRED;
            }
        }
        return adStatus;
    }

    /**
     * Returns whether the interstitial is currently showing or not.
     *
     * @return True if an interstitial ad is displayed, false otherwise.
     */
    private synchronized boolean isShowing() {
        return isShowing;
    }
    private synchronized void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public InterstitialListener getInterstitialListener() {
        synchronized (SASInterstitialManager.this) {
            return interstitialListener;
        }
    }

    /**
     * Set an interstitial listener to be notified of {@link SASInterstitialManager} events.
     * @param listener : the listener to notify
     */
    public void setInterstitialListener(InterstitialListener listener) {
        synchronized (SASInterstitialManager.this) {
            this.interstitialListener = listener;
        }
    }

    /**
     * Returns the current ad that has been loaded.
     *
     * @return the SASAdElement object that holds version and creative data.
     */
    public SASAdElement getCurrentAdElement() {
        return interstitialView.getCurrentAdElement();
    }

    /**
     * Returns the AdPlacement object that has been used to load the interstitial
     *
     * @return the SASAdPlacement object.
     */
    public SASAdPlacement getAdPlacement() {
        return adPlacement;
    }

    public ViewGroup getInternalWebViewContainer() {
        return interstitialView.mWebView;
    }

    /**
     * @return the interstitial view instance managed by this interstitial manager.
     */
    public ViewGroup getInterstitialView() {
        return interstitialView;
    }

    /**
     * Returns the currently set listener which is notified of some interstitial events.
     *
     * @return the current NativeVideoStateListener listener
     */
    public SASAdView.NativeVideoStateListener getNativeVideoStateListener() {
        return interstitialView.getNativeVideoStateListener();
    }

    /**
     * Sets a listener to be notified of some interstitial events.
     * This is needed when using native video content as video player can't be accessed via a simple web view.
     *
     * @param listener the NativeVideoStateListener that should be notified of state changes (track progression, state updates...)
     */
    public void setNativeVideoStateListener(SASAdView.NativeVideoStateListener listener) {
        interstitialView.setNativeVideoStateListener(listener);
    }

    /**
     * Sets a message handler for this interstitial.
     *
     * @param handler the handler
     */
    public void setMessageHandler(SASAdView.MessageHandler handler) {
        interstitialView.setMessageHandler(handler);
    }

    /**
     * Returns the message handler for this interstitial (if any).
     *
     * @return the handler
     */
    public SASAdView.MessageHandler getMessageHandler() {
        return interstitialView.getMessageHandler();
    }

    /**
     * Method called on the presenting sdk view when a message from a webview should be transferred to another webview.
     * <b>Do not call this method directly.</b>
     *
     * @param message : the message coming from another webview
     */
    public void sendMessageToWebView(String message) {
        interstitialView.sendMessageToWebView(message);
    }

    /**
     * Destroy the wrapped interstitial view
     */
    public void onDestroy() {
        interstitialView.onDestroy();
    }

    /**
     * Callback notified if the native implementation of {@link android.webkit.WebView} used within the interstitial view crashes.
     */
    public interface OnCrashListener {
        /**
         * Notifies that a native crash occurred within a {@link android.webkit.WebView} used for ad display
         *
         * @return the implementation is expected to return true if it has handled the crash.
         */
        boolean onCrash(SASInterstitialManager interstitialManager, RenderProcessGoneDetail detail);
    }

    /**
     * The crash listener registered on this interstitial manager.
     */
    @Nullable
    private OnCrashListener onManagerCrashListener = null;

    /**
     * Register an {@link OnCrashListener} instance on this interstitial manager.
     *
     * @param onManagerCrashListener the {@link OnCrashListener} instance to register
     */
    public void setOnCrashListener(@Nullable final OnCrashListener onManagerCrashListener) {

        this.onManagerCrashListener = onManagerCrashListener;

        // wrap manager listener to view listener
        SASAdView.OnCrashListener onViewCrashListener = onManagerCrashListener == null ? null : new SASAdView.OnCrashListener() {
            @Override
            public boolean onCrash(SASAdView creative, RenderProcessGoneDetail detail) {
                return onManagerCrashListener.onCrash(SASInterstitialManager.this, detail);
            }
        };

        interstitialView.setOnCrashListener(onViewCrashListener);
    }

    /**
     * Returns the currently registered {@link OnCrashListener} instance.
     *
     * @return the crash listener
     */
    @Nullable
    public OnCrashListener getOnCrashListener() {
        return onManagerCrashListener;
    }
}
