package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * An interface that provides default components for rewarded video mediation.
 */
public interface SASMediationRewardedVideoAdapter extends SASMediationAdapter {

    /**
     * Request rewarded video ad.
     * <p>
     * IMPORTANT: An adapter that implements this method must trigger {@link SASMediationRewardedVideoAdapterListener#onRewardedVideoLoaded()} on the {@link SASMediationRewardedVideoAdapterListener}
     * passed us a parameter when the ad has been successfully loaded.
     *
     * @param context                              android context.
     * @param mediationRequestResponse             parsed mediation response
     * @param parameters                           the extra SDK parameters
     * @param sasMediationRewardedVideoAdapterListener the listener that the adapter must call when the ad has loaded or failed to load.
     */
    void requestRewardedVideoAd(@NonNull Context context, @NonNull String mediationRequestResponse, @NonNull Map<String, Object> parameters, @NonNull SASMediationRewardedVideoAdapterListener sasMediationRewardedVideoAdapterListener);

    /**
     * Display the rewarded video ad.
     * <p>
     * IMPORTANT : This method can be called only after an ad successfully loaded (ie after that {@link SASMediationRewardedVideoAdapterListener#onRewardedVideoLoaded()}
     * has been called). The Smart Display SDK will take care of that. You should make no attempt to call this method otherwise.
     * <p>
     * This method is used to perform specific actions with the 3rd party SDK (e.g. displaying a rewarded video...).
     * Once triggered, you can optionally call {@link SASMediationRewardedVideoAdapterListener#onReward(SASReward)} upon user reaches is reward.
     * You should also call {@link SASMediationRewardedVideoAdapterListener#onRewardedVideoShown()} upon successful ad display and
     * {@link SASMediationRewardedVideoAdapterListener#onRewardedVideoFailedToShow(String)} if the ad cannot be shown for any reason.
     *
     * @throws Exception when the rewarded video ad should have been loaded but failed to, or was not loaded.
     */
    void showRewardedVideoAd() throws Exception;
}
