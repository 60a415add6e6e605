package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * An interface that provides components for Smart Display Banners mediation.
 */
public interface SASMediationBannerAdapter extends SASMediationAdapter {

    /**
     * Request Smart Display internal mediation banner.
     * <p>
     * IMPORTANT : An adapter that implements this method must trigger "onBannerLoaded" (respectively <code>adRequestFailed</code>)
     * on the SASMediationBannerAdapterListener passed as a parameter.
     *
     * @param context                       android context.
     * @param mediationRequestResponse      parsed mediation response
     * @param parameters                    the extra parameters
     * @param sasMediationBannerAdapterListener the listener that the adapter must call when the ad has loaded or failed to load.
     */
    void requestBannerAd(@NonNull Context context, @NonNull String mediationRequestResponse, @NonNull Map<String, Object> parameters, @NonNull SASMediationBannerAdapterListener sasMediationBannerAdapterListener);
}
