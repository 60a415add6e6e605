package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * SASMediationAdapterListenerInternal is the base {@link SASMediationAdapterListener} implementation
 * internally used to implement more specialized adapter listeners.
 */
class SASMediationAdapterListenerInternal implements SASMediationAdapterListener {

    /**
     * Ad request response.
     */
    protected static final int NO_RESPONSE = -1;
    /**
     * Values readable through getResponse(). NO_RESPONSE stays in place until a callback sets one
     * of the other three.
     */
    protected static final int RESPONSE_FAILURE = 0;
    protected static final int RESPONSE_NOAD = 1;
    protected static final int RESPONSE_SUCCESS = 2;
    protected int response = NO_RESPONSE;

    /**
     * The ad request error message - only set if the ad request failed ("response" is "RESPONSE_FAILURE" or "RESPONSE_NOAD").
     */
    @Nullable
    protected String error = null;

    /**
     * @return the ad request response
     * @see #RESPONSE_FAILURE
     * @see #RESPONSE_NOAD
     * @see #RESPONSE_SUCCESS
     */
    public int getResponse() {
        return response;
    }

    /**
     * @return the ad request error.
     */
    @Nullable
    public String getError() {
        return error;
    }


    /*****************************
     *  SASMediationAdapterListener
     *****************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdClicked() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdFullScreen() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdClosed() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdLeftApplication() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void adRequestFailed(@NonNull String errorMessage, boolean noAd) {
        // noAd separates an empty fill (RESPONSE_NOAD) from an error (RESPONSE_FAILURE). The
        // message is kept in both cases.
        response = noAd ? RESPONSE_NOAD : RESPONSE_FAILURE;
        this.error = errorMessage;
        // Wakes one thread waiting on this listener. notify() needs the monitor, which this
        // synchronized method holds; otherwise it throws IllegalMonitorStateException.
        SASMediationAdapterListenerInternal.this.notify();
    }
}
