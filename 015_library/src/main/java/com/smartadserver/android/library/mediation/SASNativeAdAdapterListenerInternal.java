package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;

/**
 * SASNativeAdAdapterListenerInternal is a SASMediationAdapterListenerInternal which attaches a SASMediationNativeAdContent to its returned response
 */
class SASNativeAdAdapterListenerInternal extends SASMediationAdapterListenerInternal implements SASMediationNativeAdAdapterListener {

    //region Getters
    /**
     * @return The mediation native ad content returned by the mediation adapter
     */
    public SASMediationNativeAdContent getMediationNativeAdContent() {
        return mediationNativeAdContent;
    }
    //endregion

    //region SASMediationNativeAdAdapterListener implementation
    /**
     * {@inheritDoc}
     */
    @Override
    public void onNativeAdLoaded(@NonNull SASMediationNativeAdContent nativeAdContent) {

        // 2 marks a successful response
        response = 2;
        mediationNativeAdContent = nativeAdContent;
        // notify() must be called while holding this listener's monitor. The content is stored
        // before it, so a thread woken from wait() on this listener finds the content already set.
        synchronized (this) {
            notify();
        }
    }
    //endregion

    //region Members
    private SASMediationNativeAdContent mediationNativeAdContent = null;
    //endregion
}
