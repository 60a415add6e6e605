package com.smartadserver.android.library.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.model.SASReward;

/**
 * <p>Implementation of the SASMediationRewardedVideoAdapterListener used internally for rewarded video events.</p>
 *
 */
class SASRewardedVideoAdapterListenerInternal extends SASMediationAdapterListenerInternal implements SASMediationRewardedVideoAdapterListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRewardedVideoLoaded() {
        // set ad request response flag as Success
        response = RESPONSE_SUCCESS;

        // notify the ad request
        synchronized (this) {
            // notify() must hold this object's monitor, the same one adRequestFailed locks, or it
            // throws IllegalMonitorStateException. It wakes one thread waiting on this listener
            // for the load result.
            SASRewardedVideoAdapterListenerInternal.this.notify();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReward(@Nullable SASReward reward) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRewardedVideoShown() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRewardedVideoFailedToShow(@NonNull String errorMessage) {

    }
}
