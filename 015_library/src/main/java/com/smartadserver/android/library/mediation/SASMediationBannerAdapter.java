package com.smartadserver.android.library.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * SASMediationBannerAdapter
 * Defines an interface for mediation banner Adapters to implement in order to perform a
 * mediated banner ad request
 */
public interface SASMediationBannerAdapter extends SASMediationAdapter {

    /**
     * Called on the main thread. The adapter must answer through the listener within the manager's
     * time budget.
     */
    void requestBannerAd(@NonNull Context context, @NonNull String placementInfo, @NonNull final Map<String, String> clientSideParameters, @NonNull SASMediationBannerAdapterListener listener);

}
