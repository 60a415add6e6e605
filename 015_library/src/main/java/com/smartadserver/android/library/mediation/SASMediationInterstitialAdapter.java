package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * SASMediationInterstitialAdapter
 * Defines an interface for mediation interstitial Adapters to implement in order to perform a
 * mediated interstitial ad request and then to trigger the actual display of the interstitial
 */
public interface SASMediationInterstitialAdapter extends SASMediationAdapter {

    /**
     * Request the interstitial ad from the mediation SDK
     *
     * @param context the context
     * @param placementInfo parameters node coming from the Ad server
     * @param clientSideParameters parameters automatically sent to the mediation SDK
     * @param listener the listener to notify of the outcome of the ad request
     */
    void requestInterstitialAd(@NonNull Context context, @NonNull String placementInfo, @NonNull final Map<String, String> clientSideParameters, @NonNull SASMediationInterstitialAdapterListener listener);

    /**
     * Triggers the actual display of the interstitial, once a previous
     * requestInterstitialAd call has successfully loaded an ad.
     *
     * @throws Exception may be thrown in case the ad could not be shown
     */
    void showInterstitial() throws Exception;
}
