package com.smartadserver.android.coresdk.components.trackingeventmanager;

/**
 * A tracking event fired when the video playback reaches its offset.
 */
public interface SCSVideoTrackingEvent extends SCSTrackingEvent {

    /**
     * @return the offset in milliseconds, negative when the event has no time position.
     */
    long getEventOffset();
}
