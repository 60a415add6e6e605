/*
 * Only onInterstitialLoaded acts. It sets the inherited response to success and wakes one waiting
 * thread. The show callbacks leave the state unchanged.
 */
package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;

/**
 * {@link SASMediationAdapterListenerInternal} used when loading an interstitial with a mediation adapter
 */
class SASInterstitialAdapterListenerInternal extends SASMediationAdapterListenerInternal implements SASMediationInterstitialAdapterListener {

    @Override
    public void onInterstitialLoaded() {
        response = RESPONSE_SUCCESS;

        // notify needs this monitor held and wakes only one thread waiting on it.
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void onInterstitialShown() {
    }

    @Override
    public void onInterstitialFailedToShow(@NonNull String errorMessage) {
    }
}
