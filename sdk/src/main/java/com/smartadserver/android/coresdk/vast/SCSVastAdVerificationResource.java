/*
 * Pairs a verification resource's kind with its URL, both fixed at construction.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;

/**
 * A resource of an ad verification: its kind and URL.
 */
public class SCSVastAdVerificationResource {

    /**
     * Resource kinds: only JavaScript resources are run.
     */
    public enum Type {
        JAVASCRIPT,
        /**
         * SCSVastAdVerification gives this kind to every ExecutableResource, whatever its content.
         */
        UNKNOWN
    }

    @NonNull
    private final Type type;

    @NonNull
    private final String url;

    /**
     * The URL is the trimmed element text and may be empty.
     */
    public SCSVastAdVerificationResource(@NonNull Type type, @NonNull String url) {
        this.type = type;
        this.url = url;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public String getUrl() {
        return url;
    }
}
