package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;

/**
 * The SASMediationInterstitialAdapterListener is used to inform the parent Smart Display SDK about an interstitial ad being requested by the adapter.
 *
 * It extends {@link SASMediationAdapterListener} by adding optional methods specific to interstitial handling.
 */
public interface SASMediationInterstitialAdapterListener extends SASMediationAdapterListener {

    /* Interstitial Events */
    /**
     * To call upon successful interstitial ad request to get the native view ready.
     */
    void onInterstitialLoaded();

    /**
     * To call upon interstitial ad displayed.
     */
    void onInterstitialShown();

    /**
     * To call upon requested interstitial ad cannot be shown to the user .
     */
    void onInterstitialFailedToShow(@NonNull String errorMessage);
}
