package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>
 * Base exception for exceptions thrown by the SDK.
 * </p>
 */
public class SASException extends Exception {

    /**
     * Constructs a SASException instance.
     */
    public SASException() {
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
    public SASException(@NonNull String detailMessage, @Nullable Throwable cause) {
        // Every SDK exception in this package derives from this checked Exception, so catching
        // SASException covers them all; callers must catch or declare it.
        super(detailMessage, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param detailMessage The {@link String} containing the description of the error.
     */
    public SASException(@NonNull String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new exception from the specified cause.
     *
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASException(@Nullable Throwable cause) {
        // With only a cause, Throwable sets the message to cause.toString(), or null when the
        // cause is null.
        super(cause);
    }
}
