/*
 * Immutable tracking event carrying a name, a URL, a consumable flag and a playback offset, all
 * set only through the constructors and exposed through the SCSVideoTrackingEvent getters.
 */
package com.smartadserver.android.library.components.videotracking;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSVideoTrackingEvent;

public class SASVideoTrackingEvent implements SCSVideoTrackingEvent {

    private final boolean isConsumable;    // `true` if this tracking event must be accessed/sent one time only, `false` otherwise.
    @NonNull
    private final String name;    // Tracking event name.
    @NonNull
    private final String url;    // Tracking event url.
    /**
     * Playback offset of the event; -1 means the event has none, which is what the three-argument
     * constructor passes.
     */
    private long eventOffset = -1;


    public SASVideoTrackingEvent(@NonNull String eventName, @NonNull String eventUrl, boolean isEventConsumable, long eventOffset) {
        this.name = eventName;
        this.url = eventUrl;
        this.isConsumable = isEventConsumable;
        this.eventOffset = eventOffset;
    }

    /**
     * Delegates with an offset of -1, for events not tied to a playback position.
     */
    public SASVideoTrackingEvent(@NonNull String eventName, @NonNull String eventUrl, boolean isEventConsumable) {
        this(eventName, eventUrl, isEventConsumable, -1);
    }

    /**
     * Returns the stored offset unchanged, so callers must treat -1 as "no offset".
     */
    @Override
    public long getEventOffset() {
        return eventOffset;
    }

    /************************************************************************************
     **************************** SCSTrackingEvent Implementation ***********************
     ***********************************************************************************/


    @NonNull
    @Override
    public String getEventName() {
        return name;
    }

    @NonNull
    @Override
    public String getEventUrl() {
        return url;
    }

    @Override
    public boolean isEventConsumable() {
        return isConsumable;
    }
}
