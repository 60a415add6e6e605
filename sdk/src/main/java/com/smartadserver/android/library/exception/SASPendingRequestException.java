package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Exception thrown in case of an ad call request when a request is already ongoing on the ad object
 */
public class SASPendingRequestException extends SASException {

    /**
     * Constructs a SASPendingRequestException instance
     */
    public SASPendingRequestException() {
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * <p>
     * In case this exception is thrown because of another exception, you may want to use this constructor to know about
     * the original exception cause.
     * </p>
     *
     * @param detailMessage The {@link String} containing the description of the error.
     * @param cause         The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASPendingRequestException(@NonNull String detailMessage, @Nullable Throwable cause) {
        // Meant for a second ad call on an object whose previous request has not finished; the
        // cause is optional and may be null.
        super(detailMessage, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param detailMessage The {@link String} containing the description of the error.
     */
    public SASPendingRequestException(@NonNull String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new exception from the specified cause.
     *
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASPendingRequestException(@Nullable Throwable cause) {
        // With only a cause, the message becomes cause.toString(), or null if the cause is null.
        super(cause);
    }
}
