package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;

/**
 * Base interface of the listeners that a mediation adapter reports to.
 */
public interface SASMediationAdapterListener {

    /**
     * The mediated ad was clicked.
     */
    void onAdClicked();

    /**
     * The mediated ad went full screen.
     */
    void onAdFullScreen();

    /**
     * The mediated ad was closed.
     */
    void onAdClosed();

    /**
     * The mediated ad made the user leave the application.
     */
    void onAdLeftApplication();

    /**
     * The mediated ad request failed.
     *
     * @param errorMessage the reason of the failure
     * @param noAd         true when the third party SDK had no ad, false for an error
     */
    void adRequestFailed(@NonNull String errorMessage, boolean noAd);
}
