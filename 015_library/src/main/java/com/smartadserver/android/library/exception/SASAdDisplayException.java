/*
 * Signals a failure while displaying an ad, carrying an ErrorCode (ERROR unless a constructor is
 * given one) and an optional media node that can be attached when the exception is created or
 * later.
 */
package com.smartadserver.android.library.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.node.SASLogMediaNode;

/*
This exception is meant to be sent when something went wrong when displaying an ad in the UI (in the rendering framework).
 */
public class SASAdDisplayException extends SASException {

    public enum ErrorCode {
        ERROR, // generic error
        TIMEOUT // timeout
    }

    /**
     * Fixed at construction; only the two constructors that take an ErrorCode can set anything
     * other than ERROR.
     */
    private final ErrorCode errorCode;
    /**
     * Stays null unless the four-argument constructor or setMediaNode supplies it, so getMediaNode
     * callers must handle null.
     */
    @Nullable
    private SASLogMediaNode mediaNode;

    public SASAdDisplayException() {
        super();
        this.errorCode = ErrorCode.ERROR;
    }

    public SASAdDisplayException(String message, Throwable cause, ErrorCode errorCode, SASLogMediaNode mediaNode) {
        super(message, cause);
        this.errorCode = errorCode;
        this.mediaNode = mediaNode;
    }

    public SASAdDisplayException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public SASAdDisplayException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = ErrorCode.ERROR;
    }

    public SASAdDisplayException(String message) {
        super(message);
        this.errorCode = ErrorCode.ERROR;
    }

    public SASAdDisplayException(Throwable cause) {
        super(cause);
        this.errorCode = ErrorCode.ERROR;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Nullable
    public SASLogMediaNode getMediaNode() { return mediaNode; }

    /**
     * Replaces any node given at construction, letting the node be attached after the exception is
     * created.
     */
    public void setMediaNode(@NonNull SASLogMediaNode mediaNode) { this.mediaNode = mediaNode; }
}
