package com.smartadserver.android.library.exception

/**
 * This exception is raised or is thrown when an invalid format type is passed to the SDK as parameter.
 */
class SASInvalidFormatTypeException : SASException {

    /**
     * Builds the exception with neither detail message nor cause; the other constructors attach a
     * message, a cause, or both.
     */
    constructor() : super()

    /**
     * Construct a SASInvalidFormatTypeException with the specified detail message and cause.
     */
    constructor(detailMessage: String, throwable: Throwable?) : super(detailMessage, throwable)

    /**
     * Construct a SASInvalidFormatTypeException with the specified detail message.
     */
    constructor(detailMessage: String) : super(detailMessage)

    /**
     * Construct a SASInvalidFormatTypeException with the specified cause.
     */
    constructor(throwable: Throwable?) : super(throwable)
}
