/*
 * Contract through which a tracking event manager obtains its events; the returned list is
 * declared non-null.
 */
package com.smartadserver.android.coresdk.components.trackingeventmanager;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Supplies the tracking events that a tracking event manager handles.
 */
public interface SCSTrackingEventFactory {

    @NonNull
    List<SCSTrackingEvent> getTrackingEvents();
}
