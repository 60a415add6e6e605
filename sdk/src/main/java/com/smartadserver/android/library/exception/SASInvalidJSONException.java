package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>
 * Exception thrown in case of invalid JSON response, usually due to a JSON parsing error.
 * </p>
 */
public class SASInvalidJSONException extends SASException {

    /**
     * Constructs a SASInvalidJSONException instance.
     */
    public SASInvalidJSONException() {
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
    public SASInvalidJSONException(@NonNull String detailMessage, @Nullable Throwable cause) {
        // This form keeps the original exception reachable through getCause().
        super(detailMessage, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage The {@link String} containing the description of the error.
     */
    public SASInvalidJSONException(@NonNull String detailMessage) {
        // SASBiddingManager uses this form when wrapping a JSONException, appending the parser's
        // message to its own text rather than keeping the JSONException as cause.
        super(detailMessage);
    }

    /**
     * Constructs a new exception from the specified cause.
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASInvalidJSONException(@Nullable Throwable cause) {
        // The message becomes cause.toString(), or null when no cause is given.
        super(cause);
    }
}
