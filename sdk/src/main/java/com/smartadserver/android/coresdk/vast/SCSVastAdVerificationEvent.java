/*
 * Holds a verification tracking event's name and URL, both given once and never changed.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;

/**
 * A tracking event of an ad verification, such as verificationNotExecuted.
 */
public class SCSVastAdVerificationEvent {

    @NonNull
    private final String eventName;

    @NonNull
    private final String eventUrl;

    /**
     * SCSVastAdVerification passes the event attribute and the trimmed element text, which may be
     * empty.
     */
    public SCSVastAdVerificationEvent(@NonNull String eventName, @NonNull String eventUrl) {
        this.eventName = eventName;
        this.eventUrl = eventUrl;
    }

    @NonNull
    public String getEventName() {
        return eventName;
    }

    @NonNull
    public String getEventUrl() {
        return eventUrl;
    }
}
