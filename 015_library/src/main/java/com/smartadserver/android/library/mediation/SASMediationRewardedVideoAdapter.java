package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * SASMediationRewardedVideoAdapter is an SDK interface that allows developers to create new mediation adapter implementations for rewarded ads.
 */
public interface SASMediationRewardedVideoAdapter  extends SASMediationAdapter{

    /**
     * Method called by the SDK when one of your mediated rewarded video ads is waterfalled.
     *
     * @param context The context
     * @param networkParameters A String representation of network-dependent parameters, as entered in the SDK mediation UI for the current ad line
     * @param adContent The extra data for your network, as entered in the SDK mediation UI for the current ad line
     * @param mediationAdapterListener The mediation ad response handler object that you should notify of the results of your ad mediation logic
     */
    void requestRewardedVideoAd(@NonNull Context context,
                                @NonNull String networkParameters,
                                @NonNull Map<String, String> adContent,
                                @NonNull SASMediationRewardedVideoAdapterListener mediationAdapterListener);

    /**
     * Method called by the SDK to show the loaded rewarded video ad.
     */
    void showRewardedVideoAd() throws Exception;
}
