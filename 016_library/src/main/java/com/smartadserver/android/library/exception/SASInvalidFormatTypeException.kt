package com.smartadserver.android.library.exception

/**
 * Exception raised by the SDK when an invalid format type is found.
 */
class SASInvalidFormatTypeException : SASException {
    /**
     * Public constructor
     *
     * @param detailMessage The detailed error message
     * @param throwable The [Throwable] which caused this exception.
     */
    constructor(detailMessage: String, throwable: Throwable?) : super(
        detailMessage,
        throwable
    )

    /**
     * Public constructor
     * @param detailMessage The detailed error message
     */
    constructor(detailMessage: String) : super(detailMessage)

    /**
     * Public constructor
     *
     * @param throwable The [Throwable] which caused this exception.
     */
    constructor(throwable: Throwable?) : super(throwable)

    /**
     * Public constructor
     */
    constructor() : super()
}
