/*
 * Contract that tracking code reads events through: a name, the URL to call, and a consumable
 * flag.
 */
package com.smartadserver.android.coresdk.components.trackingeventmanager;

import androidx.annotation.NonNull;

/**
 * A tracking event: a named pixel URL, fired once only when consumable.
 */
public interface SCSTrackingEvent {

    @NonNull
    String getEventName();

    @NonNull
    String getEventUrl();

    boolean isEventConsumable();
}
