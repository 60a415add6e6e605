package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.model.SASReward;

/**
 * The SASMediationRewardedVideoAdapterListener is used to inform the parent Smart Display SDK about about a the events regarding a
 * rewarded video ad requested by the adapter.
 *
 * It extends {@link SASMediationAdapterListener} by adding optional methods specific to rewarded videos handling.
 */
public interface SASMediationRewardedVideoAdapterListener extends SASMediationAdapterListener {

    /* Ad Request Events */

    /**
     * To call upon successful rewarded video ad request to get the native view ready.
     */
    void onRewardedVideoLoaded();

    /* Rewarded Video Events */

    /**
     * To call to inform the SDK of the fact that the user will be awarded a reward.
     */
    void onReward(@Nullable SASReward reward);

    /**
     * To call upon rewarded video ad displayed.
     */
    void onRewardedVideoShown();

    /**
     * To call upon requested rewarded video ad cannot be shown to the user.
     */
    void onRewardedVideoFailedToShow(@NonNull String errorMessage);
}
