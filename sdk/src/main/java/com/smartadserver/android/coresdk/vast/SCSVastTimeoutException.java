package com.smartadserver.android.coresdk.vast;

import androidx.annotation.Nullable;

/**
 * A SCSVastTimeoutException is an exception which is raised when a VAST parsing timeout occurs.
 */
public class SCSVastTimeoutException extends Exception {

    /**
     * Leaves both message and cause null.
     */
    public SCSVastTimeoutException() {
    }

    public SCSVastTimeoutException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public SCSVastTimeoutException(@Nullable String message) {
        super(message);
    }

    public SCSVastTimeoutException(@Nullable Throwable cause) {
        super(cause);
    }
}
