package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * SASMediationNativeAdAdapter is an SDK interface that allows developers to create new mediation adapter implementations for native ads.
 */
public interface SASMediationNativeAdAdapter extends SASMediationAdapter{

    /**
     * Method called by the SDK when one of your mediated native ads is waterfalled.
     *
     * @param context The context
     * @param networkParameters A String representation of network-dependent parameters, as entered in the SDK mediation UI for the current ad line
     * @param adContent The extra data for your network, as entered in the SDK mediation UI for the current ad line
     * @param mediationAdapterListener The mediation ad response handler object that you should notify of the results of your ad mediation logic
     */
    void requestNativeAd(@NonNull Context context,
                   @NonNull String networkParameters,
                   @NonNull Map<String, String> adContent,
                   @NonNull SASMediationNativeAdAdapterListener mediationAdapterListener);
}
