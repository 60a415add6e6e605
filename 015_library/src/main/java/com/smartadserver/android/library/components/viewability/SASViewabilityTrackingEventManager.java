package com.smartadserver.android.library.components.viewability;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;

/**
 * The class responsible for the viewability tracking of an {@link SASAdView}.
 * This class observes the application's window visibility and the corresponding {@link SASAdElement#onVisibilityChanged(boolean)}
 * to trigger various corresponding tracking events. It also triggers the tracker provided by the ad.
 */
public interface SASViewabilityTrackingEventManager {

    /**
     * Starts viewability tracking. Tracking events will be sent according to the viewability events defined in the vast tag.
     */
    void startViewabilityTracking();

    /**
     * Stops viewability tracking if it was enabled with {@link #startViewabilityTracking()}.
     */
    void stopViewabilityTracking();


    /**
     * Updates the viewability calculation.
     * @param viewabilityStatus an {@link SCSViewabilityStatus} containing all the necessary information to calculate if an ad element is considered viewable
     */
    void viewabilityUpdated(@NonNull SCSViewabilityStatus viewabilityStatus);


    /**
     * Triggers immediately all the events found in the vast tag regardless of the ad element rendering.
     * Even if an event has not been triggered, it will be considered as triggered after this call.
     * Note that only the viewable and viewcount events will be triggered. This method is mainly aimed at its
     * usage with interstitial ad to ensure that the user has had enough time to view it if it's subjected to CPV billing.
     * E.g. : If your contract specifies that viewable counts as 4s of viewability at least, you can set up a NativeVideoLayer
     * with a duration of 5s and call this method 4s after since it has been attached.
     */
    void triggerAllViewabilityEvents();

}
