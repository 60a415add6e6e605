package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>
 * Exception thrown in case of ad timeout error.
 * </p>
 */
public class SASAdTimeoutException extends SASException {

    /**
     * Constructs a SASAdTimeoutException instance.
     */
    public SASAdTimeoutException() {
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
    public SASAdTimeoutException(@NonNull String detailMessage, @Nullable Throwable cause) {
        // Extends SASException directly, not SASAdDisplayException, so it has no error code or
        // media node.
        super(detailMessage, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage The {@link String} containing the description of the error.
     */
    public SASAdTimeoutException(@NonNull String detailMessage) {
        // SASBiddingManager uses this form, with a message that states the timeout in
        // milliseconds.
        super(detailMessage);
    }

    /**
     * Constructs a new exception from the specified cause.
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASAdTimeoutException(@Nullable Throwable cause) {
        super(cause);
    }
}
