package com.smartadserver.android.library.mediation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.exception.SASAdDisplayException;

/**
 * Abstract class corresponding to the loaded ad content, relative to the ad format. It may be a widget, or a more specific object.
 */
public abstract class SASMediationAdContent {

    // The public API interface.
    public interface SASMediationAdContentListener {

        /**
         * Method called to notify the mediation adapter that the mediated ad is shown
         */
        void onMediationAdShown();

        /**
         * Method called to notify the mediation adapter that the mediated ad failed to show
         * @param error - a string describing the error.
         */
        void onMediationAdFailedToShow(@NonNull String error);
    }

    /**
     * This stays null until show() runs, and it is also null if show() was given null.
     */
    @Nullable
    private SASMediationAdContentListener listener;

    /**
     * @return an interface to notify mediation adapter state
     */
    @Nullable
    public SASMediationAdContentListener getListener() {
        // Returns the listener from the latest show() call, or null if show() has not been called
        // yet.
        return listener;
    }

    /**
     * Called when this object is set as the mediated ad to display.
     * Override it to provide custom behavior related to the display of the mediated ad.
     * @param listener - the mediation adapter interface to be notified with ad display state
     * @throws SASAdDisplayException if the ad cannot be shown.
     */
    public void show(@Nullable SASMediationAdContentListener listener) throws SASAdDisplayException {
        // Subclasses overriding show() must call super.show(listener), or getListener() keeps
        // returning null or a stale listener.
        this.listener = listener;
    }

    /**
     * Called when the ad is destroyed. Can be used to clean up resources held by this object
     */
    public abstract void onDestroy();

    /**
     * The widget in which the mediated ad has to be displayed
     * @return a nullable View that can be displayed in a banner
     */
    @Nullable
    public abstract View getMediatedAdView();

    /**
     * The object representing a native ad.
     * @return a nullable {@link SASMediationNativeAdContent}
     */
    @Nullable
    public abstract SASMediationNativeAdContent getNativeAdContent();

}
