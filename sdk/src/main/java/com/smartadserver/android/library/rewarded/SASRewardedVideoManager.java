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
 * <p>This manager is a wrapper for the {@link com.smartadserver.android.library.ui.SASInterstitialManager} class and allows to handle properly
 * a rewarded video ad in your application, without coping with the interstitial dedicated callbacks.</p>
 */
public class SASRewardedVideoManager {

    /**
     * Listener dedicated to receive all {@link SASRewardedVideoManager} callbacks
     */
    public interface RewardedVideoListener {
        /**
         * Called when the ad element is fully loaded and is a valid rewarded video ad.
         * In such case you can call {@link #showRewardedVideo()} to actually show the rewarded video ad.
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         * @param adElement the fully loaded {@link SASAdElement}
         */
        void onRewardedVideoAdLoaded(@NonNull SASRewardedVideoManager rewardedVideoManager, @NonNull SASAdElement adElement);

        /**
         * Called when an exception occurred during the rewarded video ad loading process.
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         * @param e the {@link Exception} that occurred
         */
        void onRewardedVideoAdFailedToLoad(@NonNull SASRewardedVideoManager rewardedVideoManager, @NonNull Exception e);

        /**
         * Called when the rewarded video ad is visually displayed on the screen. In such case it's now mandatory
         * to attach the view returned by {@link #getRewardedVideoView()} to a visible view of your activity layout.
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         */
        void onRewardedVideoAdShown(@NonNull SASRewardedVideoManager rewardedVideoManager);

        /**
         * Called after a {@link #showRewardedVideo()} method call has failed.
         * <p>
         * To avoid this event, always use {#link hasRewardedVideo} method to check if a rewarded video ad is ready before
         * calling {#link showRewardedVideo}
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         * @param e                    the {@link Exception} that occurred
         */
        void onRewardedVideoAdFailedToShow(@NonNull SASRewardedVideoManager rewardedVideoManager, @NonNull Exception e);

        /**
         * Called when the ad has been closed and is not displayed anymore. The rewarded video view
         * is not attached anymore to your activity layout and you should never reuse it.
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         */
        void onRewardedVideoAdClosed(@NonNull SASRewardedVideoManager rewardedVideoManager);

        /**
         * <p>Called when the rewarded video has completed the minimum required playright to grant the reward.</p>
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         * @param reward               the expected {@link SASReward}
         */
        void onRewardReceived(@NonNull SASRewardedVideoManager rewardedVideoManager, @NonNull SASReward reward);

        /**
         * Called when the ad has been clicked.
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         */
        void onRewardedVideoAdClicked(@NonNull SASRewardedVideoManager rewardedVideoManager);

        /**
         * Called when a new video event has been fired.
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         * @param videoEvent           the current video event
         */
        void onRewardedVideoEvent(@NonNull SASRewardedVideoManager rewardedVideoManager, int videoEvent);

        /**
         * <p>Called when the rewarded video end card is displayed to the user.</p>
         *
         * @param rewardedVideoManager the current {@link SASRewardedVideoManager} used
         * @param endCardView          the {@link ViewGroup} containing the end card Web view
         */
        void onRewardedVideoEndCardDisplayed(@NonNull SASRewardedVideoManager rewardedVideoManager, @NonNull ViewGroup endCardView);
    }

    /**
     * The implementation of the internal rewarded video manager (based on {@link com.smartadserver.android.library.ui.SASInterstitialManager}
     */
    @NonNull
    private final SASInterstitialManager rewardedInterstitialManager;

    /**
     * The {@link ViewGroup} currently used to hold the rewarded video ad. Can be null if no ad has been loaded / displayed.
     */
    @Nullable
    private ViewGroup rewardedInterstitialView;

    /**
     * The {@link RewardedVideoListener} to be notified of all callbacks about the state of the rewarded video.
     */
    @Nullable
    private RewardedVideoListener rewardedVideoListener;

    /**
     * Public constructor.
     * @param context Current {@link Context}.
     * @param adPlacement Current {@link SASAdPlacement}.
     */
    public SASRewardedVideoManager(@NonNull Context context, @NonNull SASAdPlacement adPlacement) {
        // Subclasses the interstitial manager only to plug in a rewarded view. Reward and end card
        // events have no interstitial listener counterpart, so they are forwarded straight from
        // the view. The bidding constructor repeats this body, so keep both in sync.
        rewardedInterstitialManager = new SASInterstitialManager(context, adPlacement) {
            @NonNull
            @Override
            protected InterstitialView createInterstitialView(@NonNull Context context) {
                InterstitialView interstitialView = new InterstitialView(context) {
                    @Override
                    public void fireEndCardDisplayed(@NonNull ViewGroup endCardView) {
                        // The listener field is read when the event fires, not when the view is
                        // built, so a listener set after construction still receives it. With no
                        // listener the event is dropped, not queued.
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardedVideoEndCardDisplayed(SASRewardedVideoManager.this, endCardView);
                        }
                    }

                    @Override
                    public void fireReward(@NonNull SASReward reward) {
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardReceived(SASRewardedVideoManager.this, reward);
                        }
                    }

                    @NonNull
                    @Override
                    public SASFormatType getExpectedFormatType() {
                        // Declares REWARDED_VIDEO as the format this view expects to display.
                        return SASFormatType.REWARDED_VIDEO;
                    }
                };

                // Keeps the view the inner manager is about to use, so getRewardedVideoView() can
                // hand it out. The field stays null until the inner manager calls this factory,
                // and each later call overwrites it with the newest view.
                rewardedInterstitialView = interstitialView;
                return interstitialView;
            }
        };
        // Must run after rewardedInterstitialManager is assigned, because it calls
        // setInterstitialListener on that field. Called any earlier, it would read the still-null
        // final field and throw a NullPointerException. It also replaces any interstitial listener
        // the inner manager had, so load, show, click and video events reach callers only through
        // the translation in configureInterstitialListener().
        configureInterstitialListener();
    }

    /**
     * <p>Public constructor for a {@link SASRewardedVideoManager} that will be used to display a primary SDK rendered
     * video ad coming from a header bidding auction. This constructor must be used along with the {@link #loadRewardedVideo()} method.</p>
     *
     * @param context           the current {@link Context}
     * @param biddingAdResponse the {@link SASBiddingAdResponse} to be used by this manager
     */
    public SASRewardedVideoManager(@NonNull Context context, @NonNull SASBiddingAdResponse biddingAdResponse) {
        // Same view factory as the placement constructor; only the source of the ad differs.
        rewardedInterstitialManager = new SASInterstitialManager(context, biddingAdResponse) {
            @NonNull
            @Override
            protected InterstitialView createInterstitialView(@NonNull Context context) {
                InterstitialView interstitialView = new InterstitialView(context) {
                    @Override
                    public void fireEndCardDisplayed(@NonNull ViewGroup endCardView) {
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardedVideoEndCardDisplayed(SASRewardedVideoManager.this, endCardView);
                        }
                    }

                    @Override
                    public void fireReward(@NonNull SASReward reward) {
                        if (rewardedVideoListener != null) {
                            rewardedVideoListener.onRewardReceived(SASRewardedVideoManager.this, reward);
                        }
                    }

                    @NonNull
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
     * Encapsulated interstitial listener callbacks to emulate the rewarded video manager listener
     */
    private void configureInterstitialListener() {
        rewardedInterstitialManager.setInterstitialListener(new SASInterstitialManager.InterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(@NonNull SASInterstitialManager interstitialManager, @NonNull SASAdElement adElement) {
                // An ad counts as rewarded if its own format is REWARDED_VIDEO or, for mediation,
                // the selected mediated ad's format is. hasRewardedVideo() applies the same test,
                // so change both together.
                boolean isRewardedVideo = adElement.getFormatType() == SASFormatType.REWARDED_VIDEO;

                // Special case : the ad format type is MEDIATION but the mediated ad content is a rewarded video.
                if (adElement.getSelectedMediationAd() != null) {
                    // The mediated ad is only consulted when the direct format did not already
                    // match.
                    if (!isRewardedVideo) {
                        isRewardedVideo = adElement.getSelectedMediationAd().getFormatType() == SASFormatType.REWARDED_VIDEO;
                    }
                }

                // Locks the same monitor as the synchronized listener getter and setter. Another
                // thread therefore cannot swap or clear the listener between the null check and
                // the call. The listener runs while the lock is held. A listener that calls back
                // into this manager on the same thread re-enters without blocking.
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        // A non-rewarded ad is reset before the failure is reported. A listener
                        // that reloads from inside onRewardedVideoAdFailedToLoad therefore starts
                        // from a reset manager.
                        if (isRewardedVideo) {
                            rewardedVideoListener.onRewardedVideoAdLoaded(SASRewardedVideoManager.this, adElement);
                        } else {
                            // not a rewarded video, so let's reset the internal interstitial manager and switch to onRewardedVideoAdFailedToLoad
                            rewardedInterstitialManager.reset();
                            SASException sasAdException = new SASException("The ad received is not a valid rewarded video ad."
                                    + "Check that your placement is correct and that your template is up to date.");
                            rewardedVideoListener.onRewardedVideoAdFailedToLoad(SASRewardedVideoManager.this, sasAdException);
                        }
                    }
                }
            }

            @Override
            public void onInterstitialAdFailedToLoad(@NonNull SASInterstitialManager interstitialManager, @NonNull Exception e) {
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdFailedToLoad(SASRewardedVideoManager.this, e);
                    }
                }
            }

            @Override
            public void onInterstitialAdShown(@NonNull SASInterstitialManager interstitialManager) {
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdShown(SASRewardedVideoManager.this);
                    }
                }
            }

            @Override
            public void onInterstitialAdFailedToShow(@NonNull SASInterstitialManager interstitialManager, @NonNull Exception e) {
                synchronized (SASRewardedVideoManager.this) {
                    // Whatever the inner failure was, the listener receives a
                    // SASAdDisplayException with this fixed message. The original exception is not
                    // passed on.
                    if (rewardedVideoListener != null) {
                        // we map the exception to a more rewarded video oriented one
                        e = new SASAdDisplayException("No rewarded video ad to show or the ad has expired. You need to call loadRewardedVideo() first");
                        rewardedVideoListener.onRewardedVideoAdFailedToShow(SASRewardedVideoManager.this, e);
                    }
                }
            }

            @Override
            public void onInterstitialAdClicked(@NonNull SASInterstitialManager interstitialManager) {
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdClicked(SASRewardedVideoManager.this);
                    }
                }
            }

            @Override
            public void onInterstitialAdDismissed(@NonNull SASInterstitialManager interstitialManager) {
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdClosed(SASRewardedVideoManager.this);
                    }
                }
            }

            @Override
            public void onInterstitialAdVideoEvent(@NonNull SASInterstitialManager interstitialManager, int videoEvent) {
                synchronized (SASRewardedVideoManager.this) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoEvent(SASRewardedVideoManager.this, videoEvent);
                    }
                }
            }
        });
    }

    /**
     * Returns the {@link RewardedVideoListener} associated with this {@link SASRewardedVideoManager}
     *
     * @return the {@link RewardedVideoListener} associated with this {@link SASRewardedVideoManager}
     */
    @Nullable
    public synchronized RewardedVideoListener getRewardedVideoListener() {
        // Synchronized on the same monitor as the forwarded callbacks, so a call from another
        // thread waits until any callback in progress returns.
        return rewardedVideoListener;
    }

    /**
     * Sets the {@link RewardedVideoListener} on this {@link SASRewardedVideoManager}
     *
     * @param rewardedVideoListener the {@link RewardedVideoListener} will be notified of all rewarded video ad callbacks on this {@link SASRewardedVideoManager}
     */
    public synchronized void setRewardedVideoListener(@Nullable RewardedVideoListener rewardedVideoListener) {
        // Takes effect for the next event. Setting null silences every callback, including reward
        // and end card events, which are then dropped.
        this.rewardedVideoListener = rewardedVideoListener;
    }

    /**
     * Returns the rewarded video ad loading status for this {@link SASRewardedVideoManager}
     *
     * @return the {@link SASAdStatus} of the underlying interstitial manager
     */
    @NonNull
    public SASAdStatus getAdStatus() {
        return rewardedInterstitialManager.getAdStatus();
    }

    /**
     * Loads the rewarded video ad. The result of the ad loading are given through the {@link RewardedVideoListener}
     * callbacks.
     */
    public void loadRewardedVideo() {
        // The outcome is reported only through the listener. A loaded ad that is not a rewarded
        // video is turned into onRewardedVideoAdFailedToLoad.
        rewardedInterstitialManager.loadAd();
    }

    /**
     * Loads the rewarded video ad with the secured transaction token. The result of the ad loading are given through the {@link RewardedVideoListener}
     * callbacks.
     *
     * @param securedTransactionToken the secured transaction token to use when loading the rewarded video ad.
     */
    public void loadRewardedVideo(@Nullable String securedTransactionToken) {
        rewardedInterstitialManager.loadAd(securedTransactionToken);
    }

    /**
     * This method is used to trigger the loading of a mediated rewarded video ad. It is specific to the
     * mobile-to-mobile header bidding integration.
     *
     * @param bidderAdapter the {@link SASBidderAdapter} that will try to load the mediated rewarded video ad
     */
    public void loadRewardedVideo(@NonNull SASBidderAdapter bidderAdapter) {
        // Same listener translation as the placement load, including the rejection of non-rewarded
        // formats.
        rewardedInterstitialManager.loadAd(bidderAdapter);
    }

    /**
     * This method is used to trigger the loading of a mediated ad and embeds the secured transaction token
     * in the request. It is specific to the
     * mobile-to-mobile header bidding integration.
     *
     * @param bidderAdapter           the {@link SASBidderAdapter} that will try to load the mediated rewarded ad
     * @param securedTransactionToken the secured transaction token to use when loading the rewarded ad
     */
    public void loadRewardedVideo(@Nullable SASBidderAdapter bidderAdapter, @Nullable String securedTransactionToken) {
        rewardedInterstitialManager.loadAd(bidderAdapter, securedTransactionToken);
    }

    /**
     * Shows the loaded rewarded video ad. When the ad is visually displayed the {@link RewardedVideoListener#onRewardedVideoAdShown(SASRewardedVideoManager)} is called.
     * <p>
     * To obtain the view containing the rewarded video ad, simply attach the one returned by {@link #getRewardedVideoView()} method to your activity layout.
     * <p>
     * An {@link RewardedVideoListener#onRewardedVideoAdFailedToLoad(SASRewardedVideoManager, Exception)} callback event is fired and an exception is given if
     * no valid rewarded video ad is currently available.
     */
    public void showRewardedVideo() {
        // Only a showable ad that passes hasRewardedVideo() reaches the inner show(). Otherwise
        // the inner manager is left untouched and the failure goes to
        // onRewardedVideoAdFailedToLoad, as this method's documentation states, not to
        // onRewardedVideoAdFailedToShow.
        if (hasRewardedVideo()) {
            rewardedInterstitialManager.show();
        } else {
            synchronized (this) {

                if (rewardedVideoListener != null) {
                    // Notify error: the manager is not in a "showable" state
                    SASException sasAdException = new SASException("The ad received does no contain a valid rewarded video ad."
                            + "Check that your placement is correct and that your template is up to date.");
                    rewardedVideoListener.onRewardedVideoAdFailedToLoad(SASRewardedVideoManager.this, sasAdException);
                }
            }
        }
    }

    /**
     * Check the availability of an ad when using Rewarded Video
     *
     * @return true if an ad is ready to be displayed, false otherwise
     */
    public boolean hasRewardedVideo() {
        // isShowable() is evaluated first, so the current ad element is only read once the inner
        // manager reports a showable ad. With nothing showable the result is false.
        boolean isRewardedVideo = rewardedInterstitialManager.isShowable() && getCurrentAdElement().getFormatType() == SASFormatType.REWARDED_VIDEO;

        // Special case : the ad format type is MEDIATION but the mediated ad content is a rewarded video.
        if (rewardedInterstitialManager.isShowable() && getCurrentAdElement().getSelectedMediationAd() != null) {
            // Mirrors the mediation fallback in onInterstitialAdLoaded.
            if (!isRewardedVideo) {
                isRewardedVideo = getCurrentAdElement().getSelectedMediationAd().getFormatType() == SASFormatType.REWARDED_VIDEO;
            }
        }

        return isRewardedVideo;
    }

    /**
     * Reset the manager. You need to call {@link #loadRewardedVideo()} once again to be able to show an ad.
     */
    public void reset() {
        // Only the inner manager is reset. The value kept in rewardedInterstitialView stays until
        // the inner manager creates a new view.
        rewardedInterstitialManager.reset();
    }

    /**
     * Returns the {@link SASAdPlacement} that the {@link SASRewardedVideoManager} instance was created for.
     *
     * @return the {@link SASAdPlacement} contained in this {@link SASRewardedVideoManager} instance
     */
    @Nullable
    public SASAdPlacement getAdPlacement() {
        return rewardedInterstitialManager.getAdPlacement();
    }

    /**
     * Returns the {@link SASAdView.NativeVideoStateListener} of this rewarded video manager
     */
    public SASAdView.NativeVideoStateListener getNativeVideoStateListener() {
        return rewardedInterstitialManager.getNativeVideoStateListener();
    }

    /**
     * <p>Sets the {@link SASAdView.NativeVideoStateListener} on this rewarded video manager. </p>
     *
     * <p>You can register a listener if you want to take some actions with the video player that just have been created for SASAdViews, in order to
     * customize it before ad loading.</p>
     *
     * @param nativeVideoStateListener the listener you want to set
     */
    public void setNativeVideoStateListener(SASAdView.NativeVideoStateListener nativeVideoStateListener) {
        rewardedInterstitialManager.setNativeVideoStateListener(nativeVideoStateListener);
    }

    /**
     * Returns the current {@link SASAdElement} being handled by this {@link SASInterstitialManager}.
     * Check this SASAdElement properties to know which kind of ad (standard ad or mediation) is currently handled by this manager.
     *
     * @return the {@link SASAdElement} currently used by this {@link SASRewardedVideoManager}
     */
    public SASAdElement getCurrentAdElement() {
        return rewardedInterstitialManager.getCurrentAdElement();
    }

    /**
     * <p>Returns the {@link ViewGroup} currently used to hold the loaded rewarded video ad.
     *
     * <p>Once attached to the desired visible view you need to call the {@link #showRewardedVideo()} method to actually show the rewarded video ad.
     *
     * @return {@link ViewGroup} the container for the rewarded video ad.
     */
    @Nullable
    public ViewGroup getRewardedVideoView() {
        // Null until the inner manager has created its view. After reset() it may still return the
        // previous view.
        return rewardedInterstitialView;
    }

    /**
     * To call in your activity's onDestroy in order to avoid leak.
     */
    public void onDestroy() {
        rewardedInterstitialManager.onDestroy();
    }
}
