package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>
 * Exception thrown in case of missing ad answer, usually due to no ad to deliver for this placement at the moment.
 * This exception is also thrown in case of invalid ad request.
 * </p>
 */
public class SASNoAdToDeliverException extends SASException {

    /**
     * Constructs a SASNoAdToDeliverException instance.
     */
    public SASNoAdToDeliverException() {
    }


    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * <p>
     * In case this exception is thrown because of another exception, you may want to use this constructor to know about
     * the original exception cause.
     * </p>
     * @param detailMessage The {@link String} containing the description of the error.
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASNoAdToDeliverException(@NonNull String detailMessage, @Nullable Throwable cause) {
        super(detailMessage, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage The {@link String} containing the description of the error.
     */
    public SASNoAdToDeliverException(@NonNull String detailMessage) {
        // SASBiddingManager throws this form when the ad call response body is empty or missing;
        // one exception type covers both no ad and an invalid request, so the two cannot be told
        // apart by type.
        super(detailMessage);
    }

    /**
     * Constructs a new exception from the specified cause.
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASNoAdToDeliverException(@Nullable Throwable cause) {
        // The message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }
}
