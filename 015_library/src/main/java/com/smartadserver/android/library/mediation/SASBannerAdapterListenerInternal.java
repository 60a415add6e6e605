package com.smartadserver.android.library.mediation;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Internal implementation of the {@link SASMediationBannerAdapterListener} interface.
 * This class is used internally to retrieve the mediated banner instance asynchronously.
 */
class SASBannerAdapterListenerInternal extends SASMediationAdapterListenerInternal implements SASMediationBannerAdapterListener {

    // Mediated banner instance.
    private View mediatedBanner = null;

    /**
     * Gets the mediated banner instance if available, depending on the current state of the callback
     *
     * @return the mediated banner if available, {@code null} otherwise.
     */
    public View getMediatedBanner() {

        return mediatedBanner;
    }

    @Override
    public void onBannerLoaded(@NonNull View mediatedBanner) {
        response = 2;
        // Both fields are set before entering the monitor, so the thread woken by notify sees the
        // response and the banner.
        this.mediatedBanner = mediatedBanner;
        //Notify waiting thread
        synchronized (this){
            // notify() must hold this monitor, and it wakes only one waiting thread.
            notify();
        }
    }

}
