package com.smartadserver.android.library.mediation;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * SASMediationBannerAdapterListener
 * Defines an interface for mediation banner Adapters to call on one of these interface methods
 * in order to notify their listeners of the outcome of the banner ad request
 */
public interface SASMediationBannerAdapterListener extends SASMediationAdapterListener {

    /**
     * Reports a loaded banner; failures go through adRequestFailed instead.
     */
    void onBannerLoaded(@NonNull View bannerView);

}
