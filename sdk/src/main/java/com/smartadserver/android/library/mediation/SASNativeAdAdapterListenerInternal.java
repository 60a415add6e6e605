/*
 * Records the result of a native ad request. A successful load stores the content and marks the
 * response as success, while failures go through the inherited adRequestFailed. Both paths then
 * notify on this object, so a thread waiting on it can read the outcome.
 */
package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>Implementation of the SASMediationNativeAdAdapterListener used internally to handle native ads requests.</p>
 */
class SASNativeAdAdapterListenerInternal extends SASMediationAdapterListenerInternal implements SASMediationNativeAdAdapterListener {

    @Nullable
    private SASMediationNativeAdContent mediationNativeAdContent = null;

    /**
     * Null until onNativeAdLoaded has run, which includes after a failed request.
     */
    @Nullable
    public SASMediationNativeAdContent getMediationNativeAdContent() {
        return mediationNativeAdContent;
    }

    @Override
    public void onNativeAdLoaded(@NonNull SASMediationNativeAdContent mediationNativeContent) {
        // Set before notifying, so the woken thread reads success together with the stored
        // content.
        response = RESPONSE_SUCCESS;

        // store mediationNativeContent
        this.mediationNativeAdContent = mediationNativeContent;

        // notify the native ad request
        synchronized (this) {
            // notify must run while holding this object's monitor, otherwise Java throws
            // IllegalMonitorStateException.
            SASNativeAdAdapterListenerInternal.this.notify();
        }
    }
}
