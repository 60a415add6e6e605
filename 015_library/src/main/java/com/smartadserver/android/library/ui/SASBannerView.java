package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASFormatType;

/**
 * Class that represents a Smart BANNER ad view.
 */

public class SASBannerView extends SASAdView {

    /**
     * Tag used for logging informations
     */
    private static final String TAG = SASBannerView.class.getSimpleName();

    /**
     * The listener of this view
     */
    private BannerListener bannerListener;

    /**
     * Constructs a new SASBannerView with the given context
     * @param context the context of this view
     */
    public SASBannerView(Context context) {

        // Both constructors must call init() so the response handler and state listener are
        // installed however the view is created.
        super(context);

        // init the view
        init();
    }

    /**
     * Constructs a new SASBannerView with the given context and the given attributeSet.
     * @param context the context of this view
     * @param attributeSet the attributeSet used in this view
     */
    public SASBannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // init the view
        init();
    }

    /**
     * Perform SASBannerView initialization.<br/>
     * Called in constructors.
     */
    private void init() {

        // set the proxyAdResponseHandler.
        proxyAdResponseHandler = new AdResponseHandler() {

            /**
             * SASAdView adLoadingCompleted callback
             * @param adElement SASAdElement that has been loaded
             */
            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                // This locks the same monitor as setBannerListener, so the listener cannot be
                // replaced while this callback is running.
                synchronized (SASBannerView.this) {
                    if (bannerListener != null) {
                        bannerListener.onBannerAdLoaded(SASBannerView.this, adElement);
                    }
                }
            }

            /**
             * SASAdView adLoadingFailed callback
             * @param exception exception explaining why the load failed
             */
            @Override
            public void adLoadingFailed(Exception exception) {
                synchronized (SASBannerView.this) {
                    if (bannerListener != null) {
                        bannerListener.onBannerAdFailedToLoad(SASBannerView.this, exception);
                    }
                }
            }
        };

        // sets the proxyOnStateChangeListener
        OnStateChangeListener proxyOnStateChangeListener = new OnStateChangeListener() {
            /**
             * Flag set to true it the banner is in expanded state
             */
            private boolean isExpanded = false;

            /**
             * Called when the internal state of the SASAdView has changed.
             * @param event a StateChangeEvent containing the type of state change event.
             *      <p>The event's handled types are:
             *<ul>
             *     <li>0: expanded</li>
             *     <li>1: collapsed</li>
             *     <li>2: closed</li>
             *     <li>3: resized</li>
             *</ul>
             */
            @Override
            public void onStateChanged(StateChangeEvent event) {
                // State events, listener replacement, clicks and video events all lock this view,
                // so listener calls never overlap.
                synchronized (SASBannerView.this) {
                    // The session is looked up on every event and can be null. Each use below is
                    // guarded, so state changes still reach the listener without a measurement
                    // session.
                    SCSOpenMeasurementManager.AdViewSession session = SCSOpenMeasurementManager.getInstance().getSession(getMeasuredAdView());

                    // Only types 0 to 3 are handled. Any other type is ignored without calling the
                    // listener.
                    switch (event.getType()) {
                        case 0: // expanded
                            isExpanded = true;
                            if (session != null) {
                                // This marks the measurement session as full screen. Only a
                                // collapse that follows an expand clears it again.
                                session.onVideoFullScreen(true);
                            }
                            if (bannerListener != null) {
                                bannerListener.onBannerAdExpanded(SASBannerView.this);
                            }
                            break;
                        case 1: // collapsed
                            // A collapse is forwarded only if an expand came before it. A collapse
                            // without a prior expand does not end full screen in the measurement
                            // session and does not reach the listener.
                            if (isExpanded) {
                                if (session != null) {
                                    session.onVideoFullScreen(false);
                                }
                                if (bannerListener != null) {
                                    bannerListener.onBannerAdCollapsed(SASBannerView.this);
                                }
                            }
                            // This resets the flag whether or not the collapse was forwarded, so
                            // the next collapse needs a fresh expand.
                            isExpanded = false;
                            break;
                        case 2: // closed
                            if (bannerListener != null) {
                                bannerListener.onBannerAdClosed(SASBannerView.this);
                            }
                            break;
                        case 3: // resized
                            if (bannerListener != null) {
                                bannerListener.onBannerAdResized(SASBannerView.this);
                            }
                            break;
                        default:
                            // do nothing
                            break;
                    }
                }
            }
        };

        // The isExpanded flag lives in this one proxy instance. A second registration would track
        // expansion separately.
        addStateChangeListener(proxyOnStateChangeListener);
    }

    /**
     * The banner's clicked callback
     */
    @Override
    public synchronized void markAdOpened() {
        // The superclass handles the opening first, and only then is the listener told about the
        // click.
        super.markAdOpened();

        if (bannerListener != null) {
            bannerListener.onBannerAdClicked(this);
        }
    }

    // This method sets the ad refresh interval.
    public void setRefreshInterval(int interval) {
        setRefreshIntervalImpl(interval);
    }

    @Override
    public void installLoaderView(final View loaderView) {
        if (loaderView != null) {
            // Adding the view is posted to the UI thread, since callers may be on another thread.
            // A null loader is ignored.
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    addView(loaderView);
                }
            });
        }
    }

    @Override
    public void removeLoaderView(final View loaderView) {
        if (loaderView != null) {
            executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Removal runs later on the UI thread, so the loader may already be gone. The
                    // index check skips views that are not children here.
                    if (indexOfChild(loaderView) > -1) {
                        removeView(loaderView);
                    }
                }
            });
        }
    }

    /**
     * Indicates that an automatic offset should be used for rich media parallax ad view.
     */
    public static final int SAS_PARALLAX_AUTOMATIC_OFFSET = Integer.MAX_VALUE;

    @Override
    public void setParallaxMarginTop(int marginTop) {
        super.setParallaxMarginTop(marginTop);
    }

    @Override
    public void setParallaxMarginBottom(int marginBottom) {
        super.setParallaxMarginBottom(marginBottom);
    }

    @Override
    public synchronized void fireVideoEvent(int eventType) {
        super.fireVideoEvent(eventType);

        if (bannerListener != null) {
            bannerListener.onBannerAdVideoEvent(this, eventType);
        }

        // Impression pixels are fired only for event type 0, after the superclass and the listener
        // have seen the event.
        if (eventType == 0) {
            fireImpressionPixels();
        }
    }

    @Override
    public void setParallaxOffset(int offset){
        super.setParallaxOffset(offset);
    }

    /**
     * Returns this view's BannerListener.
     *
     * @return If set, the SASBannerView.BannerListener instance that has been set as this view's SASBannerView.BannerListener, null otherwise.
     */
    public BannerListener getBannerListener() {
        return bannerListener;
    }


    /**
     * Sets a BannerListener on this view. Any former SASBannerView.BannerListener will be replaced by the given one.
     *
     * @param bannerListener The SASBannerView.BannerListener instance to be set as this view's BannerListener.
     */
    synchronized public void setBannerListener(BannerListener bannerListener) {
        // This is synchronized so a new listener is set only after any callback that holds the
        // lock has finished.
        this.bannerListener = bannerListener;
    }

    /**
     * @inheritDoc
     */
    @Override
    public SASFormatType getExpectedFormatType() {
        // This view expects banner-format ads.
        return SASFormatType.BANNER;
    }

    /**
     * Interface definition for callback to be invoked when different events occur related to a SASBannerView.
     */
    public interface BannerListener {
        /**
         * Called when an ad has been successfully loaded in the given SASBannerView.
         *
         * @param banner    The SASBannerView that has loaded the ad.
         * @param loadedAd  The SASAdElement that has been successfully loaded.
         */
        void onBannerAdLoaded(SASBannerView banner, SASAdElement loadedAd);

        /**
         * Called when the ad loading has failed in the given SASBannerView.
         *
         * @param banner    The SASBannerView that has failed to load the ad.
         * @param exception The exception which may have cause the load to fail.
         */
        void onBannerAdFailedToLoad(SASBannerView banner, Exception exception);

        /**
         * Called when the ad loaded in the given SASBannerView has been clicked by the user.
         *
         * @param banner The SASBannerView containing the clicked SASAdElement.
         */
        void onBannerAdClicked(SASBannerView banner);

        /**
         * Called when the ad loaded in the given SASBannerView has been expanded.
         *
         * @param banner The SASBannerView containing the SASAdElement.
         */
        void onBannerAdExpanded(SASBannerView banner);

        /**
         * Called when the ad loaded in the given SASBannerView has been collapsed.
         *
         * @param banner The SASBannerView containing the SASAdElement.
         */
        void onBannerAdCollapsed(SASBannerView banner);

        /**
         * Called when the ad loaded in the given SASBannerView has been resized.
         *
         * @param banner The SASBannerView containing the SASAdElement.
         */
        void onBannerAdResized(SASBannerView banner);

        /**
         * Called when the ad loaded in the given SASBannerView has been closed.
         *
         * @param banner The SASBannerView containing the SASAdElement.
         */
        void onBannerAdClosed(SASBannerView banner);

        /**
         * Called when the ad loaded in the given SASBannerView receive a video event.
         *
         * @param banner The SASBannerView containing the SASAdElement.
         * @param videoEvent the video event type
         */
        void onBannerAdVideoEvent(SASBannerView banner, int videoEvent);
    }
}
