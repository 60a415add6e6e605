package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * An interface that provides components for native ads mediation adapter.
 */
public interface SASMediationNativeAdAdapter extends SASMediationAdapter {

    /**
     * Request native ad.
     * <p>
     * IMPORTANT : An adapter that implements this method must trigger "onNativeAdLoaded" (respectively <code>adRequestFailed</code>)
     * on the SASMediationNativeAdAdapterListener passed as a parameter.
     *
     * @param context                               android context.
     * @param mediationRequestResponse              parsed mediation response
     * @param parameters                            the extra parameters
     * @param SASMediationNativeAdAdapterListener the listener that the adapter must call when the ad has loaded or failed to load.
     */
    void requestNativeAd(@NonNull Context context, @NonNull String mediationRequestResponse, @NonNull Map<String, Object> parameters, @NonNull SASMediationNativeAdAdapterListener SASMediationNativeAdAdapterListener);
}
