/*
 * Collects a banner load result from a mediation adapter. On load it sets the inherited response
 * to RESPONSE_SUCCESS, stores the view and its size, then wakes one thread waiting on this
 * object's monitor. The getters return the stored view and size.
 */
package com.smartadserver.android.library.mediation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link SASMediationAdapterListenerInternal} used when loading a banner with a mediation adapter
 */
class SASBannerAdapterListenerInternal extends SASMediationAdapterListenerInternal implements SASMediationBannerAdapterListener {

    @Nullable
    private View mediatedBanner;

    private int bannerWidth;
    private int bannerHeight;

    SASBannerAdapterListenerInternal() {
        super();
        mediatedBanner = null;

        // A value of -1 means no size was reported. It stays -1 when the single-argument
        // onBannerLoaded is used.
        bannerWidth = -1;
        bannerHeight = -1;
    }

    @Nullable
    public View getMediatedBanner() {
        return mediatedBanner;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    // SASMediationBannerAdapterListener implementation
    @Override
    public void onBannerLoaded(@NonNull View mediatedBanner) {
        // Delegates with -1 sizes, so both overloads share one path to set state and notify.
        onBannerLoaded(mediatedBanner, -1, -1);
    }

    @Override
    public void onBannerLoaded(@NonNull View mediatedBanner, int width, int height) {
        response = RESPONSE_SUCCESS;
        this.mediatedBanner = mediatedBanner;
        this.bannerWidth = width;
        this.bannerHeight = height;

        // notify needs this monitor held. The fields are assigned first, so a waiter that wakes
        // reads the loaded banner.
        synchronized (this) {
            notify();
        }
    }
}
