package com.smartadserver.android.library.components.viewability;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;

/**
 * Interface of merics and viewability manager.
 */
public interface SASViewabilityTrackingEventManager {

    /**
     * This method must be called when initializing the component that will need to know about the viewability.
     * <p>
     * This will send new viewability tracking calls when needed.
     */
    void startViewabilityTracking();

    /**
     * This method must be called when unregistering the component that need to know about the viewability.
     * <p>
     * This will stop sending new viewability tracking calls when needed.
     */
    void stopViewabilityTracking();

    /**
     * Viewability has been updated for the component.
     * <p>
     * This will send new viewability tracking calls when needed.
     *
     * @param currentViewabilityStatus The new viewability.
     */
    void viewabilityUpdated(@NonNull SCSViewabilityStatus currentViewabilityStatus);
}
