package com.smartadserver.android.coresdk.vast;

import androidx.annotation.Nullable;

/**
 * Exception to throw in case of an error that occurs when parsing a VAST file.
 */
public class SCSVastParsingException extends Exception {

    /**
     * Set only by the three-argument constructor; the other constructors leave it null.
     */
    @Nullable
    SCSVastConstants.VastError vastError = null;

    public SCSVastParsingException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public SCSVastParsingException(@Nullable String message) {
        super(message);
    }

    public SCSVastParsingException(@Nullable Throwable cause) {
        super(cause);
    }

    public SCSVastParsingException(@Nullable String message, @Nullable Throwable cause, @Nullable SCSVastConstants.VastError vastError) {
        this(message, cause);
        this.vastError = vastError;
    }

    @Nullable
    public SCSVastConstants.VastError getVastError() {
        return vastError;
    }
}
