package com.smartadserver.android.library.util;

import androidx.annotation.NonNull;

/**
 * Class centralizing the SDK constants
 *
 */
public class SASConstants {
    
    /**
     * Platform name
     */
    @NonNull
    public static final String PLATFORM_NAME = "Android";

    /**
     * The name of the SDK
     */
    @NonNull
    public static final String SDK_NAME = "SDKAndroid";

    /**
     * The ID of the SDK as declared in Smart configuration
     */
    public static final int SDK_VERSION_ID = 3032;

    /**
     * Click URL used by the SDK
     */
    @NonNull
    public static final String SAS_CLICK_URL = "sas:click";
    /**
     * HTML wrapper to be applied to any HTML creative
     */
    @NonNull
    public static final String HTML_WRAPPER_START ="<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/></head><body style=\"text-align:center;margin:0\">";
    /**
     * Closing tag of the HTML wrapper to be applied to any HTML creative
     */
    @NonNull
    public static final String HTML_WRAPPER_END = "</body></html>";

    /**
     * URL holds VERSIONID_PLACEHOLDER and SITEID_PLACEHOLDER, which SASConfiguration replaces by
     * literal text. Renaming a token here needs the same change there.
     * DISPLAY_SDK_VERSION_PARAMETER has the same value as the "version" key that
     * getQueryStringParameters writes as a literal, so the two must be changed together.
     */
    public static class RemoteConfig {
        /**
         * Remote configuration URL to get the remote configuration from Smart servers.
         * Contains placeholders for the SDK version ID and the site ID
         */
        @NonNull
        public static final String URL = "https://config.adsdk.example/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER";

        /**
         * The name of the parameter containing the SDK version in the common parameters list
         */
        @NonNull
        public static final String DISPLAY_SDK_VERSION_PARAMETER = "version";
    }

    /**
     * These values are the field names written in the remote logging JSON body. Renaming a
     * constant is harmless, but changing its string changes the payload the receiving service
     * gets.
     */
    public static class RemoteLogging {
        /**
         * The SDK name value that has to be set for the "sdk" metadata key in the remote logger call
         */
        public static final String JSON_VALUE_SDK_NAME = "displaysdk";

        /**
         * The root "media" field in the JSON body of the remote logging call
         */
        public static final String JSON_KEY_ROOT_MEDIA = "media";
        /**
         * The root "bidding" field in the JSON body of the remote logging call
         */
        public static final String JSON_KEY_ROOT_BIDDING = "bidding";

        /**
         * The "type" field contains the ad format
         */
        public static final String JSON_KEY_MEDIA_TYPE = "type";
        /**
         * The "container" field contains the container type
         */
        public static final String JSON_KEY_MEDIA_CONTAINER_TYPE = "container";
        /**
         * The "url" field contains the ad creative URL.
         */
        public static final String JSON_KEY_MEDIA_URL = "url";
        /**
         * The "bitrate" field contains the video bitrate.
         */
        public static final String JSON_KEY_MEDIA_BITRATE = "bitrate";
        /**
         * The "width" field contains the initial ad width
         */
        public static final String JSON_KEY_MEDIA_WIDTH = "width";
        /**
         * The "height" field contains the initial ad height
         */
        public static final String JSON_KEY_MEDIA_HEIGHT = "height";
        /**
         * The "duration" field in the JSON body of the remote logging call contains the initial ad duration (for video)
         */
        public static final String JSON_KEY_MEDIA_DURATION = "duration";
        /**
         * The "failingMedias" field in the JSON body contains the names of passbacks that failed
         */
        @NonNull
        public static final String JSON_KEY_MEDIA_FAILING_MEDIAS = "failingMedias";
        /**
         * The "passbacks" field in the JSON body contains the names of passbacks that did not fail
         */
        @NonNull
        public static final String JSON_KEY_MEDIA_PASSBACKS = "passbacks";

        /**
         * The "currency" field in the JSON body contains the currency used for cpm cost
         */
        public static final String JSON_KEY_BIDDING_CURRENCY = "currency";
        /**
         * The "amount" field in the JSON body contains the cpm cost (depending on the currency)
         */
        public static final String JSON_KEY_BIDDING_AMOUNT = "amount";


        /**
         * Remote log default target URL for this SDK.
         */
        @NonNull
        public static final String REMOTE_LOGGER_DEFAULT_URL = "https://http-intake.logs.datadoghq.eu/v1/input/YOUR_DATADOG_API_KEY?&service=sdk&ddtags=display&ddsource=displaysdk";
    }

    /**
     * Constants for the transparency report mail built by SASTransparencyReport.
     */
    public static class TransparencyReport {
        public static final String MAIL_RECIPIENT = "inapp-transparency@adsdk.example";
        /**
         * Attachment names become file names in the cache directory. Two attachments with the same
         * name end up in one file, holding the content written last.
         */
        public static final String MAIL_ATTACHMENT_AD_CAPTURE_IMAGE = "Smart_Ad_Capture.jpg";
        public static final String MAIL_ATTACHMENT_AD_RESPONSE_JSON = "Smart_Ad_Response.txt";
        public static final int REPORT_MINIMUM_PRESS_DURATION = 2000;
    }
}
