package com.smartadserver.android.library.mediation;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * <p>The SASMediationBannerAdapterListener is used to inform the parent Smart Display SDK about a banner ad being requested by the adapter.</p>
 * It extends {@link SASMediationAdapterListener} by adding optional methods specific to banner handling.
 */
public interface SASMediationBannerAdapterListener extends SASMediationAdapterListener {

    /**
     * To call upon successful request to get the native View
     *
     * @param bannerView the View to display
     */
    void onBannerLoaded(@NonNull View bannerView);

    /**
     * To call upon successful request to get the native View with a known size in pixel
     *
     * @param bannerView the View to display
     * @param width      the View width in pixels
     * @param height     the View height in pixels
     */
    void onBannerLoaded(@NonNull View bannerView, int width, int height);
}
