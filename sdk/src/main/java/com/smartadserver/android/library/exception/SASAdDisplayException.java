package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.node.SASLogMediaNode;

/**
 * <p>
 * Exception thrown in case of ad display error.
 * </p>
 */
public class SASAdDisplayException extends SASException {

    /**
     * Enumeration representing the different ad display error types.
     */
    public enum ErrorCode {

        /**
         * Ad display error type: a general error occurred.
         */
        ERROR,

        /**
         * Ad display error type: a timeout occurred during the ad loading.
         */
        TIMEOUT;
    }

    /**
     * The error code associated to this exception.
     */
    @NonNull
    private final ErrorCode errorCode;

    /**
     * The media node associated to this exception (if any). May be null.
     */
    @Nullable
    private SASLogMediaNode mediaNode;

    /**
     * Constructs a SASAdDisplayException instance with a {@link ErrorCode#ERROR}.
     */
    public SASAdDisplayException() {
        // errorCode is final, so every constructor must assign it; constructors without an
        // explicit code default to ERROR. mediaNode stays null here.
        errorCode = ErrorCode.ERROR;
    }

    /**
     * Constructs a SASAdDisplayException instance with the specified detail message, cause and {@link ErrorCode}.
     *
     * <p>
     * In case this exception is thrown because of another exception, you may want to use this constructor to know about
     * the original exception cause.
     * </p>
     *
     * <p>
     * Specifying a {@link ErrorCode} will allow you to adapt your app behaviour according to this error type.
     * </p>
     *
     * <p>
     * You also have the option to set a {@link SASLogMediaNode} (which will provide additional information about the media
     * that may have raised the error).
     * </p>
     *
     * @param detailMessage : detailed message
     * @param cause the original exception cause
     * @param errorCode the error type of this exception
     * @param mediaNode The media node associated to this error. May be null.
     */
    public SASAdDisplayException(@NonNull String detailMessage, @Nullable Throwable cause, @NonNull ErrorCode errorCode, @Nullable SASLogMediaNode mediaNode) {
        // Only this constructor sets the media node at construction time; the others leave it null
        // until setMediaNode is called.
        super(detailMessage, cause);
        this.errorCode = errorCode;
        this.mediaNode = mediaNode;
    }

    /**
     * Constructs a SASAdDisplayException instance with the specified detail message, cause and {@link ErrorCode}.
     *
     * <p>
     * In case this exception is thrown because of another exception, you may want to use this constructor to know about
     * the original exception cause.
     * </p>
     *
     * <p>
     * Specifying a {@link ErrorCode} will allow you to adapt your app behaviour according to this error type.
     * </p>
     *
     * @param detailMessage : detailed message
     * @param cause the original exception cause
     * @param errorCode the error type of this exception
     */
    public SASAdDisplayException(@NonNull String detailMessage, @Nullable Throwable cause, @NonNull ErrorCode errorCode) {
        // The error code is taken as given; passing TIMEOUT marks a timeout reported through this
        // class rather than through SASAdTimeoutException.
        super(detailMessage, cause);
        this.errorCode = errorCode;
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
    public SASAdDisplayException(@NonNull String detailMessage, @Nullable Throwable cause) {
        // Defaults to ERROR, the same as the no-argument constructor.
        super(detailMessage, cause);
        errorCode = ErrorCode.ERROR;
    }

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage The {@link String} containing the description of the error.
     */
    public SASAdDisplayException(@NonNull String detailMessage) {
        super(detailMessage);
        errorCode = ErrorCode.ERROR;
    }

    /**
     * Constructs a new exception from the specified cause.
     * @param cause The {@link Throwable} that caused this error (if any). May be null.
     */
    public SASAdDisplayException(@Nullable Throwable cause) {
        // With only a cause, Throwable derives the message from cause.toString(), or leaves it
        // null when the cause is null.
        super(cause);
        errorCode = ErrorCode.ERROR;
    }

    /**
     * Gets the error code associated to this exception
     * @return the error code associated to this exception
     */
    @NonNull
    public ErrorCode getErrorCode() {
        // Never null: every constructor assigns a value.
        return errorCode;
    }

    /**
     * Gets the media node associated to this exception, if any
     * @return the media node associated to this exception. May be null.
     */
    @Nullable
    public SASLogMediaNode getMediaNode() {
        return mediaNode;
    }

    /**
     * Sets the media node associated to this exception
     * @param mediaNode The media node associated to this exception.
     */
    public void setMediaNode(@NonNull SASLogMediaNode mediaNode) {
        // Replaces any node set earlier. This is the only way to change the node after
        // construction; the error code itself cannot change.
        this.mediaNode = mediaNode;
    }
}
