/*
 * Holds the VAST error kinds that parsing can raise, each tied to a fixed VAST code, a technical
 * code and a message.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;

/**
 * VAST constants.
 */
public interface SCSVastConstants {

    /**
     * Errors met while parsing a VAST document, with their VAST error code (sent in the
     * [ERRORCODE] of error pixels) and the SDK's technical code.
     */
    enum VastError {
        /**
         * The first number is the VAST code sent to error pixels and the second the SDK's
         * technical code; technical codes run from 1001 in declaration order.
         */
        XML_PARSING_ERROR(100, 1001, "XML parsing error."),
        VAST_VERSION_NOT_SUPPORTED(102, 1002, "VAST version of response not supported."),
        GENERAL_WRAPPER_ERROR(300, 1003, "General Wrapper error."),
        /**
         * Every SCSVastTimeoutException from SCSVastManager is reported with this kind.
         */
        WRAPPER_TIMEOUT(301, 1004, "Timeout of VAST URI provided in Wrapper element."),
        WRAPPER_LIMIT_REACHED(302, 1005, "Wrapper limit reached."),
        /**
         * Also used when the very first document holds no InLine or Wrapper.
         */
        NO_AD_IN_VAST(303, 1006, "No VAST response after one or more Wrappers."),
        NO_SUPPORTED_MEDIA_FILE(403, 1007, "Couldn't find MediaFile that is supported by this video player."),
        /**
         * SCSVastManager falls back to this when a parsing exception carries no error kind.
         */
        UNDEFINED_ERROR(900, 1008, "Undefined error.");

        private final int vastErrorCode;
        private final int technicalErrorCode;
        @NonNull
        private final String description;

        VastError(int vastErrorCode, int technicalErrorCode, @NonNull String description) {
            this.vastErrorCode = vastErrorCode;
            this.technicalErrorCode = technicalErrorCode;
            this.description = description;
        }

        public int getVastErrorCode() {
            return vastErrorCode;
        }

        public int getTechnicalErrorCode() {
            return technicalErrorCode;
        }

        @NonNull
        public String getDescription() {
            return description;
        }
    }
}
