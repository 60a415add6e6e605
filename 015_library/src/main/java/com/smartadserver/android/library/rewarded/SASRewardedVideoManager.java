package com.smartadserver.android.library.rewarded;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASInterstitialManager;

/**
 * An object that manages a rewarded video ad. You typically create it in the {@code onCreate} method of an activity. You can then load rewarded videos through it
 * using the {@code loadRewardedVideo()} method and show them using {@code showRewardedVideo()}.
 */
public class SASRewardedVideoManager {

    /**
     * The interface used to monitor rewarded video ad lifecycle.
     */
    public interface RewardedVideoListener {

        /**
         * Called when a rewarded video ad has been loaded with success
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} that loaded the ad
         * @param adElement            the loaded {@code SASAdElement}
         */
        void onRewardedVideoAdLoaded(SASRewardedVideoManager rewardedVideoManager, SASAdElement adElement);

        /**
         * Called when a rewarded video ad load operation failed
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} that loaded the ad
         * @param e                    exception describing the reason of the failure
         */
        void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager rewardedVideoManager, Exception e);


        /**
         * Called just before the showing of the rewarded video ad
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} whose rewarded video ad is about to be shown
         */
        void onRewardedVideoAdShown(SASRewardedVideoManager rewardedVideoManager);

        /**
         * Called when the ad could not be shown (if there is an error during the opening transition for instance)
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} whose rewarded video ad has failed to show
         * @param e                    the exception describing the cause of failure
         */
        void onRewardedVideoAdFailedToShow(SASRewardedVideoManager rewardedVideoManager, Exception e);


        /**
         * Called when the rewarded video ad is about to close
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} whose ad is about to close
         */
        void onRewardedVideoAdClosed(SASRewardedVideoManager rewardedVideoManager);


        /**
         * Called when the user has completed watching the video and has reached a reward.
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} whose ad granted the reward
         * @param reward               the reward the user has been awarded.
         */
        void onRewardReceived(SASRewardedVideoManager rewardedVideoManager, SASReward reward);

        /**
         * Called when the user taps on the rewarded video ad.
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} whose ad has been touched
         */
        void onRewardedVideoAdClicked(SASRewardedVideoManager rewardedVideoManager);

        /**
         * Called when a video event is fired if a video is playing in the rewarded video ad.
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} whose video has fired an event
         * @param videoEvent           the video event fired, represented by one of static constants fields of {@code SASVideoEvent} class.
         */
        void onRewardedVideoEvent(SASRewardedVideoManager rewardedVideoManager, int videoEvent);

        /**
         * Called by the SDK when the rewarded video has been completed and an end card can appear. The SDK still manages the interactions between the user and the end card.
         *
         * @param rewardedVideoManager the {@code SASRewardedVideoManager} whose end card is displayed
         * @param endCardView          reference on the end card views
         */
        void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager rewardedVideoManager, ViewGroup endCardView);

    }


    /**
     * The internal {@code SASInterstitialManager} used to load and show rewarded video ad
     */
    @NonNull
    private SASInterstitialManager rewardedInterstitialManager;

    /**
     * The View containing end card and rewarded video component.
     */
    private ViewGroup rewardedInterstitialView;

    /**
     * The {@code RewardedVideoListener} monitoring the ad lifecycle. Only one listener can be set per {@code SASRewardedVideoManager}.
     */
    private RewardedVideoListener rewardedVideoListener;

    /**
     * This init method returns a newly created rewarded video manager.
     *
     * @param context          the application {@code Context}
     * @param rewardedAdPlacement the ad placement where the rewarded video ad will be loaded
     */
    public SASRewardedVideoManager(Context context, @NonNull SASAdPlacement rewardedAdPlacement) {
        // The interstitial manager is subclassed so that its view expects REWARDED_VIDEO and
        // forwards end card and reward events here. The bidding constructor below repeats the same
        // subclass, so the two must be kept in step.
        rewardedInterstitialManager = new SASInterstitialManager(context, rewardedAdPlacement) {
            @Override
            protected InterstitialView createInterstitialView(Context context) {
                InterstitialView interstitialView = new InterstitialView(context) {
                    @Override
                    public void fireEndCardDisplayed(ViewGroup endCardView) {
                        // rewardedVideoListener is read here without this manager's lock, unlike
                        // in the interstitial listener callbacks. Events raised before
                        // setRewardedVideoListener are dropped.
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardedVideoEndCardDisplayed(SASRewardedVideoManager.this, endCardView);
                        }
                    }

                    @Override
                    public void fireReward(SASReward reward) {
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardReceived(SASRewardedVideoManager.this, reward);
                        }
                    }

                    @Override
                    public SASFormatType getExpectedFormatType() {
                        return SASFormatType.REWARDED_VIDEO;
                    }
                };
                // This keeps the last view the interstitial manager created. getRewardedVideoView
                // returns null until this has run.
                rewardedInterstitialView = interstitialView;
                return interstitialView;
            }
        };
        // This must follow the assignment above, because it installs the listener on
        // rewardedInterstitialManager.
        configureInterstitialListener();
    }

    /**
     * This init method returns a newly created rewarded video manager.
     *
     * @param context              the application {@code Context}
     * @param biddingAdResponse the wanted {@code SASBiddingAdResponse} loaded in header bidding will be displayed
     */
    public SASRewardedVideoManager(Context context, @NonNull SASBiddingAdResponse biddingAdResponse) {
        // This is the same subclass as in the placement constructor; only the source of the ad
        // differs.
        rewardedInterstitialManager = new SASInterstitialManager(context, biddingAdResponse) {
            @Override
            protected InterstitialView createInterstitialView(Context context) {
                InterstitialView interstitialView = new InterstitialView(context) {
                    @Override
                    public void fireEndCardDisplayed(ViewGroup endCardView) {
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardedVideoEndCardDisplayed(SASRewardedVideoManager.this, endCardView);
                        }
                    }

                    @Override
                    public void fireReward(SASReward reward) {
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardReceived(SASRewardedVideoManager.this, reward);
                        }
                    }

                    @Override
                    public SASFormatType getExpectedFormatType() {
                        return SASFormatType.REWARDED_VIDEO;
                    }
                };
                rewardedInterstitialView = interstitialView;
                return interstitialView;
            }
        };
        configureInterstitialListener();
    }


    /**
     * Configures a listener on the underlying interstitial manager that passes all events to the {@code RewardedVideoListener}
     */
    private void configureInterstitialListener() {
        // Every forwarded event is delivered while this manager's lock is held. A
        // setRewardedVideoListener call from another thread waits until the listener returns,
        // while the listener itself may call the synchronized methods on the same thread.
        rewardedInterstitialManager.setInterstitialListener(new SASInterstitialManager.InterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement) {
                // we need to check that a rewarded video has been loaded, as the loaded ad may not be one:
                // so here we need to check the ad type
                boolean isRewardedVideo = adElement.getFormatType() == SASFormatType.REWARDED_VIDEO;
                // A mediated ad counts when its selected mediation ad is a rewarded video, even if
                // the element itself is not. hasRewardedVideo applies the same rule, so keep both
                // consistent.
                if (adElement.getSelectedMediationAd() != null && !isRewardedVideo) {
                    isRewardedVideo = adElement.getSelectedMediationAd().getFormatType() == SASFormatType.REWARDED_VIDEO;
                }

                // The format check is done before taking the lock, since only access to the
                // listener needs it.
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        // With no listener set, a non-rewarded ad is neither reset nor reported,
                        // so it stays loaded. hasRewardedVideo still returns false for it.
                        if (isRewardedVideo) {
                            // the ad content is valid and has loaded with success, call the listener
                            rewardedVideoListener.onRewardedVideoAdLoaded(SASRewardedVideoManager.this, adElement);
                        } else {
                            // the ad content does not contain a valid rewarded video: reset the interstitial manager and report a loading failure
                            rewardedInterstitialManager.reset();
                            // The reset happens before the failure report, so a listener that
                            // reloads from onRewardedVideoAdFailedToLoad does so after the reset.
                            SASException sasAdException = new SASException("The ad received is not a valid rewarded video ad." +
                                    "Check that your placement is correct and that your template is up to date.");
                            rewardedVideoListener.onRewardedVideoAdFailedToLoad(SASRewardedVideoManager.this, sasAdException);
                        }
                    }
                }
            }

            @Override
            public void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e) {
                // an error occurred during the ad loading, call the listener for processing
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        // The interstitial manager's exception is passed through unchanged.
                        rewardedVideoListener.onRewardedVideoAdFailedToLoad(SASRewardedVideoManager.this, e);
                    }
                }
            }

            @Override
            public void onInterstitialAdShown(SASInterstitialManager interstitialManager) {
                // the ad is about to be shown, call the listener
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdShown(SASRewardedVideoManager.this);
                    }
                }
            }

            @Override
            public void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e) {
                // the ad could not be shown, call the listener
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        new SASAdDisplayException("No rewarded video ad to show or the ad has expired. You need to call loadAd() first");
                        rewardedVideoListener.onRewardedVideoAdFailedToShow(SASRewardedVideoManager.this, e);
                    }
                }
            }

            @Override
            public void onInterstitialAdClicked(SASInterstitialManager interstitialManager) {
                // the ad has been clicked, call the listener
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdClicked(SASRewardedVideoManager.this);
                    }
                }
            }

            @Override
            public void onInterstitialAdDismissed(SASInterstitialManager interstitialManager) {
                // the ad has been dismissed, call the listener
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        // Dismissal of the interstitial is reported as onRewardedVideoAdClosed.
                        rewardedVideoListener.onRewardedVideoAdClosed(SASRewardedVideoManager.this);
                    }
                }
            }

            @Override
            public void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent) {
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoEvent(SASRewardedVideoManager.this, videoEvent);
                    }
                }
            }
        });

    }

    /**
     * The {@code RewardedVideoListener} monitoring the ad lifecycle.
     *
     * @return the listener set (can be null)
     */
    public synchronized SASRewardedVideoManager.RewardedVideoListener getRewardedVideoListener() {
        // This is synchronized with the event callbacks, so a listener swap never happens in the
        // middle of a callback.
        return rewardedVideoListener;
    }

    public synchronized void setRewardedVideoListener(SASRewardedVideoManager.RewardedVideoListener rewardedVideoListener) {
        this.rewardedVideoListener = rewardedVideoListener;
    }

    /**
     * Get ad loading status which indicates which action should be taken.
     *
     * @return the ad status value of the {@code SASRewardedVideoManager} representing the ad loading status
     */
    public SASAdStatus getAdStatus() {
        // This is the interstitial manager's status alone; the rewarded video format check is not
        // applied here.
        return rewardedInterstitialManager.getAdStatus();
    }

    /**
     * Loads a rewarded video ad. Based on ad call response content, an interstitial ad can be loaded instead. The rewarded video ad will
     * be stored in the {@code SASRewardedVideoManager} object and can be show using the {@code showRewardedVideo()} method.
     */
    public void loadRewardedVideo() {
        // The rewarded video format check happens when the ad arrives, in onInterstitialAdLoaded,
        // not here.
        rewardedInterstitialManager.loadAd();
    }

    /**
     * Loads a rewarded video ad with the supplied secured transaction token. Based on ad call response content, an interstitial ad can be loaded instead. The rewarded video ad will
     * be stored in the {@code SASRewardedVideoManager} object and can be show using the {@code showRewardedVideo()} method.
     *
     * @param securedTransactionToken the secured transaction token passed to the ad call
     */
    public void loadRewardedVideo(@Nullable String securedTransactionToken) {
        rewardedInterstitialManager.loadAd(securedTransactionToken);
    }

    /**
     * Loads a rewarded video ad using the given {@code SASBidderAdapter}. This is used for header bidding.
     * Based on ad call response content, an interstitial ad can be loaded instead. The {@code SASBidderAdapter} SHOULD have been
     * sent to the bidders' SDKs using the {@code SASBidderAdapter.prepareAd} in order to start ad fill.
     * The rewarded video ad will be stored in the {@code SASRewardedVideoManager} object and can be show using the {@code showRewardedVideo()} method
     *
     * @param bidderAdapter the SASBidderAdapter used to trigger and manage header bidding
     */
    public void loadRewardedVideo(SASBidderAdapter bidderAdapter) {
        rewardedInterstitialManager.loadAd(bidderAdapter);
    }

    /**
     * Loads a rewarded video ad using the given {@code SASBidderAdapter}. This is used for header bidding.
     * Based on ad call response content, an interstitial ad can be loaded instead. The {@code SASBidderAdapter} SHOULD have been sent
     * to the bidders' SDKs using the {@code SASBidderAdapter.prepareAd} in order to start ad fill.
     * The rewarded video ad will be stored in the {@code SASRewardedVideoManager} object and can be show using the {@code showRewardedVideo()} method
     *
     * @param bidderAdapter           the SASBidderAdapter used to trigger and manage header bidding
     * @param securedTransactionToken the secured transaction token passed to the ad call
     */
    public void loadRewardedVideo(SASBidderAdapter bidderAdapter, String securedTransactionToken) {
        rewardedInterstitialManager.loadAd(bidderAdapter, securedTransactionToken);
    }

    /**
     * Shows the loaded rewarded video ad. If no valid rewarded video ad is loaded, the listener is notified of the failure.
     */
    public void showRewardedVideo() {
        // A showable ad of another format takes the else branch and is never shown.
        if (hasRewardedVideo()) {
            // call show of the underlying interstitial manager: if the ad is not ready, the error will be handle in the interstitialListener already set in this class
            rewardedInterstitialManager.show();
        } else {
            synchronized (this) {
                if (rewardedVideoListener != null) {
                    // no or invalid rewarded video ad is loaded.
                    SASException sasAdException = new SASException("The ad received does no contain a valid rewarded video ad." +
                            "Check that your placement is correct and that your template is up to date.");
                    // This case is reported through onRewardedVideoAdFailedToLoad, not
                    // onRewardedVideoAdFailedToShow. Nothing is reported when no listener is set.
                    rewardedVideoListener.onRewardedVideoAdFailedToLoad(SASRewardedVideoManager.this, sasAdException);
                }
            }
        }
    }

    /**
     * Indicates if the {@code SASInterstitialManager} contains an ad that is ready to be presented.
     *
     * @return true if the {@code SASInterstitialManager} contains a rewarded video ad that is ready to be presented, false otherwise
     */
    public boolean hasRewardedVideo() {
        // isShowable is evaluated first, so the current element is read only when the interstitial
        // manager reports a showable ad.
        boolean isRewardedVideo = rewardedInterstitialManager.isShowable() && getCurrentAdElement().getFormatType() == SASFormatType.REWARDED_VIDEO;

        // The mediation fallback mirrors the check in onInterstitialAdLoaded.
        if (rewardedInterstitialManager.isShowable() && getCurrentAdElement().getSelectedMediationAd() != null && !isRewardedVideo) {
            isRewardedVideo = getCurrentAdElement().getSelectedMediationAd().getFormatType() == SASFormatType.REWARDED_VIDEO;
        }
        return isRewardedVideo;
    }

    /**
     * Resets all parameters of the instance to their default values
     */
    public void reset() {
        // This does not clear rewardedVideoListener or rewardedInterstitialView, which belong to
        // this class.
        rewardedInterstitialManager.reset();
    }

    /**
     * The {@code SASAdPlacement} currently in use in the {@code SASRewardedVideoManager}.
     *
     * @return the {@code SASAdPlacement} currently in use in the {@code SASRewardedVideoManager}.
     */
    public SASAdPlacement getAdPlacement() {
        return rewardedInterstitialManager.getAdPlacement();
    }

    /**
     * The {@code NativeVideoStateListener} monitoring the video ad lifecycle.
     *
     * @return the listener set (can be null)
     */
    public SASAdView.NativeVideoStateListener getNativeVideoStateListener() {
        return rewardedInterstitialManager.getNativeVideoStateListener();
    }

    /**
     * Sets the {@code NativeVideoStateListener} to monitor the rewarded video ad lifecycle. Only one listener can be set per {@code SASRewardedVideoManager}.
     *
     * @param nativeVideoStateListener the listener to set
     */
    public void setNativeVideoStateListener(SASAdView.NativeVideoStateListener nativeVideoStateListener) {
        rewardedInterstitialManager.setNativeVideoStateListener(nativeVideoStateListener);
    }

    /**
     * Returns the rewarded video ad object currently managed by the rewarded video manager if there is one
     *
     * @return the rewarded video ad object currently managed by the rewarded video manager
     */
    public SASAdElement getCurrentAdElement() {
        return rewardedInterstitialManager.getCurrentAdElement();
    }


    /**
     * Get the View used to show rewarded video
     *
     * @return {@code View} containing rewarded video
     */
    public ViewGroup getRewardedVideoView() {
        // This is the last view created by the interstitial manager, or null if none has been
        // created yet. It stays set after reset and onDestroy.
        return rewardedInterstitialView;
    }

    /**
     * Destroys the underlying interstitial manager's ad view.
     */
    public void onDestroy() {
        // The listener and the view reference held by this class are left as they are.
        rewardedInterstitialManager.onDestroy();
    }
}
