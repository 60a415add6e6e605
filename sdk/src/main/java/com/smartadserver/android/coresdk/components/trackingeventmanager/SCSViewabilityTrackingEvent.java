package com.smartadserver.android.coresdk.components.trackingeventmanager;

/**
 * A tracking event fired once the view has shown at least its area for its exposition time.
 */
public interface SCSViewabilityTrackingEvent extends SCSTrackingEvent {

    /**
     * @return the continuous exposition time needed, in milliseconds.
     */
    long getEventExpositionTime();

    /**
     * @return the visible area needed, between 0 and 1.
     */
    double getEventArea();
}
