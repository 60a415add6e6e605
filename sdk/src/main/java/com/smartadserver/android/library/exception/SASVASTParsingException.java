package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>
 * Exception thrown in case of VAST parsing error.
 * </p>
 */
public class SASVASTParsingException extends SASException {

    /**
     * Constructs a SASVASTParsingException instance.
     */
    public SASVASTParsingException() {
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
    public SASVASTParsingException(@NonNull String detailMessage, @Nullable Throwable cause) {
        // SASBiddingManager catches this type separately, records the ad call as finished with an
        // UNKNOWN channel, and passes the same instance to the listener's failure callback.
        super(detailMessage, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage The {@link String} containing the description of the error.
     */
    public SASVASTParsingException(@NonNull String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new exception from the specified cause.
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASVASTParsingException(@Nullable Throwable cause) {
        // The message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }
}
