package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * An interface that provides components for interstitial mediation.
 */
public interface SASMediationInterstitialAdapter extends SASMediationAdapter {

    /**
     * Request interstitial ad.
     * <p>
     * IMPORTANT : An adapter that implements this method must trigger {@link SASMediationInterstitialAdapterListener#onInterstitialLoaded()}
     * on the {@link SASMediationInterstitialAdapterListener} passed us a parameter when the ad has been successfully loaded.
     *
     * @param context                               android context.
     * @param mediationRequestResponse              parsed mediation response
     * @param parameters                            the extra parameters
     * @param SASMediationInterstitialAdapterListener the listener that the adapter must call when the ad has loaded or failed to load.
     */
    void requestInterstitialAd(@NonNull Context context, @NonNull String mediationRequestResponse, @NonNull Map<String, Object> parameters, @NonNull SASMediationInterstitialAdapterListener SASMediationInterstitialAdapterListener);

    /**
     * Display the ad to the user.
     * <p>
     * IMPORTANT : This method can be called only after an ad successfully loaded (ie after that {@link SASMediationInterstitialAdapterListener#onInterstitialLoaded()}
     * has been called). The Smart Display SDK will take care of that. You should make no attempt to call this method otherwise.
     * <p>
     * This method is used to perform specific actions with the 3rd party SDK (e.g. displaying an interstitial, launching a video...).
     * Once triggered, you can optionally call {@link SASMediationInterstitialAdapterListener#onInterstitialShown()} upon successful ad display and
     * {@link SASMediationInterstitialAdapterListener#onInterstitialFailedToShow(String)} if the ad cannot be shown for any reason.
     *
     * @throws Exception when the interstitial ad should have been loaded but failed to, or was not loaded.
     */
    void showInterstitial() throws Exception;
}
