package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;

/**
 * SASMediationAdapterListenerInternal
 */
class SASMediationAdapterListenerInternal implements SASMediationAdapterListener {

    protected static final int RESPONSE_SUCCESS = 2;
    protected static final int RESPONSE_NOAD = 1;
    protected static final int RESPONSE_FAILURE = 0;
    protected static final int NO_RESPONSE = -1;

    /**
     * Starts as no response. The manager reads this value after its wait, so a value still at -1
     * then counts as a timeout.
     */
    protected int response = NO_RESPONSE;
    protected String error = null;

    //region Listener response value Getter, used in SASMediationAdManager

    public int getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    //endregion

    //region SASMediationAdapterListener implementation (each mediation adapter custom listener implementations extends that class)

    @Override
    public synchronized void adRequestFailed(@NonNull String error, boolean noAd) {
        // noAd selects 1, any other failure 0. The notify wakes the manager thread waiting on this
        // listener.
        response = noAd ? RESPONSE_NOAD : RESPONSE_FAILURE;
        this.error = error;
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void onAdClicked() {
        // to be overriden
    }

    @Override
    public void onAdFullScreen() {
        // to be overriden
    }

    @Override
    public void onAdClosed() {
        // to be overriden
    }

    @Override
    public void onAdLeftApplication() {
        // to be overriden
    }

    //endregion

}
