package com.smartadserver.android.library.mediation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.exception.SASAdDisplayException;

/**
 * An abstract class representing mediated ad content.
 */
public abstract class SASMediationAdContent {

    /**
     * Unified listener allowing the SAS SDK to be informed about the mediation ad show.
     * This callback makes the link between the mediation ad and the SAS SDK.
     */
    public interface SASMediationAdContentListener {

        /**
         * To be called when the mediated ad is shown
         */
        void onMediationAdShown();

        /**
         * To be called when the mediated ad failed to show
         *
         * @param message a description of the error
         */
        void onMediationAdFailedToShow(@NonNull String message);

    }

    // Store the listener if any
    @Nullable
    private SASMediationAdContentListener listener;

    /**
     * Gets the view of the mediated ad
     *
     * @return the view of the mediated ad
     */
    public abstract View getMediatedAdView();

    /**
     * Gets the native ad asset mediated content
     *
     * @return the native ad mediated content if available, {@code null} otherwise
     */
    public abstract SASMediationNativeAdContent getNativeAdContent();

    /**
     * Removes any references (especially data and views) out of the listeners and reference pool
     */
    public abstract void onDestroy();

    /**
     * Shows the mediation ad
     *
     * @param listener a listener that could be used to get informed about ad show.
     *                 Could be {@code null} if not needed.
     */
    public void show(@Nullable SASMediationAdContentListener listener) throws SASAdDisplayException {
        // Store the listener to be used by subclasses to inform about ad show status
        this.listener = listener;
    }

    /**
     * Gets the listener
     *
     * @return a listener that could be used to get informed about ad show.
     */
    @Nullable
    public SASMediationAdContentListener getListener() {
        // The listener is set only in show(), so it is null until show runs or when show was given
        // null. Subclasses that override show must call super.show before reporting, or this
        // returns null or the listener from an earlier call. Callers must check for null before
        // invoking it.
        return listener;
    }
}
