package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;

/**
 * <p>The SASMediationNativeAdAdapterListener is used to inform the parent Smart Display SDK about a native ad being requested by the adapter.</p>
 * It extends {@link SASMediationAdapterListener} by adding optional methods specific to native ads handling.
 */
public interface SASMediationNativeAdAdapterListener extends SASMediationAdapterListener {

    /**
     * Method to call upon successful native Ad request.
     *
     * @param mediationNativeContent the object implementing {@link SASMediationNativeAdContent}
     */
    void onNativeAdLoaded(@NonNull SASMediationNativeAdContent mediationNativeContent);
}
