package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Contains Smart constants
 */
public class SCSConstants {

    /**
     * Capitalized, unlike JSON_VALUE_SDK_PLATFORM_NAME ("android") in RemoteLogging. The two are
     * not interchangeable wherever values are compared exactly.
     */
    public static final String PLATFORM_NAME = "Android";
    /**
     * SCSLibraryInfo.getName returns this value.
     */
    public static final String CORE_SDK_NAME = "SCSLibrary";
    /**
     * SCSLibraryInfo.getMarketingName returns this value.
     */
    public static final String CORE_SDK_MARKETING_NAME = "Smart-Core-SDK";

    /**
     * Deprecated. SCSLibraryInfo.getRevision returns its own literal and does not read this value.
     */
    @Deprecated
    public static final String CORE_SDK_REV_KEY = "unknownrevision";

    /**
     * The same "wifi" text is also used by RADIO_ACCESS_TECHNOLOGY_WIFI and by the remote-log
     * connection value. These are separate constants, so changing one leaves the others as they
     * are.
     */
    public static final String CONNECTION_TYPE_WIFI = "wifi";
    public static final String CONNECTION_TYPE_CELL = "cell";

    /**
     * Values for the "natech" query parameter named by Request.RADIO_ACCESS_TECHNOLOGY_PARAMETER.
     */
    public static final String RADIO_ACCESS_TECHNOLOGY_EDGE = "edge";
    public static final String RADIO_ACCESS_TECHNOLOGY_3G = "3g";
    public static final String RADIO_ACCESS_TECHNOLOGY_3G_PLUS = "3gplus";
    public static final String RADIO_ACCESS_TECHNOLOGY_H_PLUS = "hplus";
    public static final String RADIO_ACCESS_TECHNOLOGY_4G = "4g";
    /**
     * Same text as CONNECTION_TYPE_WIFI, but a separate constant, so Wi-Fi can be reported under
     * both parameters.
     */
    public static final String RADIO_ACCESS_TECHNOLOGY_WIFI = "wifi";

    /// The name of the folder to create in the cache directory, base folder for the SDK cache.
    public static final String SCS_CACHE_BASE_FOLDER = "SCSLibraryCache";


    /// Request related constants.
    public static class Request {

        /// The default base URL.
        public static final String DEFAULT_BASE_URL = "https://mobile.smartadserver.com";

        /// The latitude parameter name in the query.
        public static final String LATITUDE_PARAM_NAME = "latitude";
        /// The longitude parameter name in the query.
        public static final String LONGITUDE_PARAM_NAME = "longitude";

        /// The ad request path.
        public static final String AD_REQUEST_PATH = "ac";

        /// The timestamp parameter name in the query.
        public static final String TIMESTAMP_PARAMETER = "tmstp";

        /// The user id parameter name in the query.
        public static final String UID_PARAMETER = "uid";

        /// The mobile advertising id parameter name in the query.
        public static final String IFA_PARAMETER = "ifa";

        /// The parameter to turn on/off tracking in the query.
        public static final String DO_NOT_TRACK_ID_PARAMETER = "dntid";

        /// The parameter to enable/disable tracking in the query.
        public static final String ENABLE_TRACKING_PARAMETER = "tracking";

        /// The user's device language parameter name in the query.
        public static final String LANGUAGE_PARAMETER = "lang";

        /// The platform parameter name in the query.
        public static final String PLATFORM_PARAMETER = "platform";

        /// The connection type (wifi, cell, ...) parameter name in the query.
        public static final String CONNECTION_PARAMETER = "connection";

        /// The connection RAT (edge, 4g, wifi, ...) parameter name in the query.
        public static final String RADIO_ACCESS_TECHNOLOGY_PARAMETER = "natech";

        /// The SCS Library version parameter name in the query.
        public static final String CORE_SDK_VERSION_PARAMETER = "csdkversion";

        /// The SCS Library revision parameter name in the query.
        public static final String CORE_SDK_REVISION_PARAMETER = "csdkrev";

        /// The application name parameter name in the query.
        public static final String APP_NAME_PARAMETER = "appname";

        /// The application bundle id parameter name in the query.
        public static final String BUNDLE_ID_PARAMETER = "bundleid";

        /**
         * Query parameter name for the GDPR consent string. The remote-log key
         * JSON_KEY_SDK_GDPR_CONSENT_STRING has the same text but is a separate constant.
         */
        public static final String GDPR_CONSENT = "gdpr_consent";

        /**
         * Query parameter name for the US privacy string. It is written in snake case, unlike most
         * parameter names in this class.
         */
        public static final String USPRIVACY_CONSENT = "us_privacy";

        /**
         * SDK Version Id parameter name in the query.
         */
        public static final String SDK_VERSION_ID = "sdkversionid";
    }

    /**
     * Video tracking events, each carrying its wire name. Every constant sits in exactly one of
     * NON_CONSUMABLE_EVENTS (13) or CONSUMABLE_EVENTS (9), covering all 22, and a new constant has
     * to be added to one of them by hand. These lists come from Arrays.asList, so they are
     * fixed-size: add or remove throws UnsupportedOperationException. VIEWABILITY_METRICS is empty
     * for video.
     */
    public enum VideoEvent {

        CLICK("click"),
        CREATIVE_VIEW("creativeView"),
        LOADED("loaded"),
        START("start"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        REWIND("rewind"),
        RESUME("resume"),
        FULLSCREEN("fullscreen"),
        EXIT_FULLSCREEN("exitFullscreen"),
        PLAYER_EXPAND("playerExpand"),
        PLAYER_COLLAPSE("playerCollapse"),
        PROGRESS("progress"),
        TIME_TO_CLICK("timeToClick"),
        SKIP("skip"),
        /**
         * The wire name has a "vpaid" prefix that the constant name lacks, so lookups must pass
         * "vpaidAdInteraction"; "adInteraction" returns null.
         */
        AD_INTERACTION("vpaidAdInteraction"),
        /**
         * Declared last, so its ordinal and its place in values() come after SKIP and
         * AD_INTERACTION, even though CONSUMABLE_EVENTS lists it right after START. List order and
         * declaration order are independent.
         */
        FIRST_SECOND("firstSecond"),
        /**
         * The semicolon closes the constant list. Enum constants are initialized before the static
         * lists below, which is what lets those lists refer to them.
         */
        ;


        /// All non consumable video events as a list.
        public static final List<VideoEvent> NON_CONSUMABLE_EVENTS = Arrays.asList(CLICK, MUTE, UNMUTE, PAUSE,
                REWIND, RESUME, FULLSCREEN, EXIT_FULLSCREEN, TIME_TO_CLICK, SKIP, AD_INTERACTION, PLAYER_EXPAND, PLAYER_COLLAPSE);

        /// All consumable video events as a list.
        public static final List<VideoEvent> CONSUMABLE_EVENTS = Arrays.asList(CREATIVE_VIEW, LOADED, START,
                FIRST_SECOND, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, PROGRESS);

        /// All the viewability metrics provided by the SDK for a Video ad.
        public static final List<VideoEvent> VIEWABILITY_METRICS = Arrays.asList();

        /**
         * Wire name returned by toString. It is assigned only in the constructor.
         */
        private String eventName;

        /**
         * Each constant passes its wire name here. That is the string sent and matched, and it is
         * distinct from name().
         */
        VideoEvent(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Returns the camel-case wire name, not the constant name. Concatenating or logging a
         * VideoEvent therefore gives e.g. "firstQuartile", and valueOf cannot parse this output
         * for any constant; use enumValueFromEventName instead.
         */
        @NonNull
        @Override
        public String toString() {
            return eventName;
        }

        /**
         * Get an event category from a String.
         *
         * @param eventName the name of the event.
         * @return the VideoEvent if it exists, null otherwise.
         */
        @Nullable
        public static VideoEvent enumValueFromEventName(@NonNull String eventName) {
            // Stays null when no wire name matches. Unknown names give a null result, never an
            // exception.
            VideoEvent result = null;

            for (VideoEvent event : VideoEvent.values()) {
                // Matching ignores case but compares against the wire name from toString, not the
                // constant name. So "creativeview" and "CREATIVEVIEW" both return CREATIVE_VIEW,
                // while "CREATIVE_VIEW" returns null. A null argument also yields null, because
                // equalsIgnoreCase returns false for null.
                if (event.toString().equalsIgnoreCase(eventName)) {
                    result = event;
                    // The wire names all differ even when case is ignored, so at most one constant
                    // can match, and stopping at the first match loses nothing. Keep that true
                    // when adding constants, or the one declared earlier would always win.
                    break;
                }
            }

            return result;
        }

    }

    /**
     * Smart-specific metrics. VIEWCOUNT is the only constant and appears in SUPPORTED_EVENTS,
     * CONSUMABLE_EVENTS and VIEWABILITY_METRICS at the same time; NON_CONSUMABLE_EVENTS is empty.
     * These lists are fixed-size, as with VideoEvent.
     */
    public enum SmartMetric {

        VIEWCOUNT("viewcount"),
        ;


        /// All supported Smart Metrics as a list.
        public static final List<SmartMetric> SUPPORTED_EVENTS = Arrays.asList(VIEWCOUNT);

        /// All non consumable Smart Metrics events as a list
        public static final List<SmartMetric> NON_CONSUMABLE_EVENTS = Arrays.asList();

        /// All consumable Smart Metrics events as a list
        public static final List<SmartMetric> CONSUMABLE_EVENTS = Arrays.asList(VIEWCOUNT);

        /// All the viewability metrics provided by the SDK for a Smart Metric.
        public static final List<SmartMetric> VIEWABILITY_METRICS = Arrays.asList(VIEWCOUNT);

        /**
         * Wire name returned by toString and compared in enumValueFromMetricName.
         */
        private final String metricName;

        SmartMetric(String metricName) {
            this.metricName = metricName;
        }

        /**
         * Returns "viewcount", the lower-case wire name, which SmartMetric.valueOf cannot parse.
         */
        @NonNull
        @Override
        public String toString() {
            return metricName;
        }

        /**
         * Get a metric category from a String.
         *
         * @param metricName the name of the event.
         * @return the SmartMetric if it exists, null otherwise.
         */
        @Nullable
        public static SmartMetric enumValueFromMetricName(@NonNull String metricName) {
            // A null result signals an unknown metric name.
            SmartMetric result = null;

            for (SmartMetric smartMetric : SmartMetric.values()) {
                // Case is ignored, so "VIEWCOUNT" and "viewCount" both return VIEWCOUNT. Any other
                // text, or null, leaves the result null.
                if (smartMetric.toString().equalsIgnoreCase(metricName)) {
                    result = smartMetric;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Ad verification events. The single constant is in SUPPORTED_EVENTS and CONSUMABLE_EVENTS,
     * and no event is non-consumable.
     */
    public enum AdVerificationEvent {

        /***********************************
         * Consumable events
         ***********************************/
        VERIFICATION_NOT_EXECUTED("verificationNotExecuted"),
        ;


        /// All supported ad verification events as a list.
        public static final List<AdVerificationEvent> SUPPORTED_EVENTS = Arrays.asList(VERIFICATION_NOT_EXECUTED);

        /// All non consumable verification events as a list
        public static final List<AdVerificationEvent> NON_CONSUMABLE_EVENTS = Arrays.asList();

        /// All consumable verification events as a list
        public static final List<AdVerificationEvent> CONSUMABLE_EVENTS = Arrays.asList(VERIFICATION_NOT_EXECUTED);


        private final String eventName;

        AdVerificationEvent(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Returns the wire name "verificationNotExecuted", not the constant name.
         */
        @NonNull
        @Override
        public String toString() {
            return eventName;
        }

        /**
         * Get an ad verification event category from a String.
         *
         * @param eventName the name of the event.
         * @return the AdVerificationEvent if it exists, null otherwise.
         */
        @Nullable
        public static AdVerificationEvent enumValueFromEventName(@NonNull String eventName) {
            // Stays null when the name is unknown.
            AdVerificationEvent result = null;

            for (AdVerificationEvent event : AdVerificationEvent.values()) {
                // Case is ignored, so "VerificationNotExecuted" matches VERIFICATION_NOT_EXECUTED,
                // while the constant name itself, with its underscores, does not.
                if (event.toString().equalsIgnoreCase(eventName)) {
                    result = event;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Viewability outcome events. All three are supported and consumable, and none is
     * non-consumable. Unlike the other enums here, their wire names start with a capital letter.
     */
    public enum ViewabilityEvent {

        /***********************************
         * Consumable events
         ***********************************/
        VIEWABLE("Viewable"),
        /**
         * "NotViewable" contains "Viewable", but the lookup compares whole strings, so neither
         * name can be matched by the other.
         */
        NOT_VIEWABLE("NotViewable"),
        VIEW_UNDETERMINED("ViewUndetermined"),
        ;


        /// All supported viewability events as a list.
        public static final List<ViewabilityEvent> SUPPORTED_EVENTS = Arrays.asList(VIEWABLE, NOT_VIEWABLE, VIEW_UNDETERMINED);

        /// All non consumable viewability events as a list
        public static final List<ViewabilityEvent> NON_CONSUMABLE_EVENTS = Arrays.asList();

        /// All consumable viewability events as a list
        public static final List<ViewabilityEvent> CONSUMABLE_EVENTS = Arrays.asList(VIEWABLE, NOT_VIEWABLE, VIEW_UNDETERMINED);


        private final String eventName;

        ViewabilityEvent(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Returns the capitalized wire name, e.g. "NotViewable".
         */
        @NonNull
        @Override
        public String toString() {
            return eventName;
        }

        /**
         * Get a viewability event category from a String.
         *
         * @param eventName the name of the event.
         * @return the ViewabilityEvent if it exists, null otherwise.
         */
        @Nullable
        public static ViewabilityEvent enumValueFromEventName(@NonNull String eventName) {
            // Stays null when the name is unknown.
            ViewabilityEvent result = null;

            for (ViewabilityEvent event : ViewabilityEvent.values()) {
                // Because case is ignored, "viewable" and "VIEWABLE" both return VIEWABLE.
                // "NOT_VIEWABLE" still fails against "NotViewable" because of the underscore, and
                // returns null.
                if (event.toString().equalsIgnoreCase(eventName)) {
                    result = event;
                    break;
                }
            }

            return result;
        }
    }

    /// Constants related to events tracking and tracking links
    public static class EventTracking {

        /// Exposition threshold in millis for viewability metrics (in intance of metric view count).
        public static final long VIEWABILITY_METRICS_EXPOSITION_TIME = 2000;

        /// Default ad area for viewability metrics.
        public static final double VIEWABILITY_METRICS_DEFAULT_AREA = 0.5;

        /// The variable for num1 parameter name in every tracking URL
        public static final String VARIABLE_NUM1 = "num1={0}&";
    }

    /**
     * Keys and defaults for the remote logger. Several keys share text: "error" is used by
     * KEY_ERROR, JSON_KEY_ROOT_ERROR and JSON_KEY_ROOT_VAST_ERROR; "samplingRate" by a config key
     * and a request key; and "rtb", "advertiserId", "message" and "implementationType" by two
     * constants each. They are separate constants, so editing one does not rename its twins. The
     * sending interval default works out to 60 * 1000 = 60,000 ms.
     */
    public static class RemoteLogging {
        /// Deprecated default URL for remote logging
        ///
        /// Don't use this URL, this is only kept here for legacy purpose.
        public static final String DEPRECATED_DEFAULT_URL = "https://127.0.0.1/";

        // ***************************************************************
        // RemoteLogger configuration related keys (Settings
        // ***************************************************************

        /// The key in the remote logger configuration for the logging URL
        public static final String CONFIG_KEY_URL = "URL";

        /// The key in the remote logger configuration for the custom headers map
        ///
        /// This is a list of maps, each being of the shape:
        ///         {
        ///             "name": <key>,
        ///             "value": <content>
        ///         }
        public static final String CONFIG_KEY_HEADERS = "customHTTPHeaders";

        /// Name to use to get the name of a custom header
        public static final String CONFIG_KEY_HEADERS_NAME = "name";
        /// Name to use to get the value of a custom header
        public static final String CONFIG_KEY_HEADERS_VALUE = "value";

        /// The key in the remote logger configuration for the minimum log level allowed
        ///
        /// Must associate a value to one of the LogLevel values: none, error, warning, info
        public static final String CONFIG_KEY_MINIMUM_LOG_LEVEL = "minLogLevel";

        /// The key in the remote logger configuration for the interval between each send of logs
        public static final String CONFIG_KEY_LOG_SENDING_INTERVAL = "sendingLogsInterval";

        /// The key in the remote logger configuration for the sampling rates
        ///
        /// This is a map of 4 entries contains the sampling rate of every level of log (debug, info, warning and error)
        public static final String CONFIG_KEY_SAMPLING_RATE = "samplingRate";



        // ***************************************************************
        // JSON request keys for standard logs
        // ***************************************************************

        /// Timestamp key for the JSON object composing the body of the request
        public static final String KEY_TIMESTAMP = "timestamp";

        /// Message key for the JSON object composing the body of the request
        public static final String KEY_MESSAGE = "message";

        /// Log key for the JSON object composing the body of the request
        public static final String KEY_LOG = "log";

        /// Error key for the JSON object composing the body of the request
        public static final String KEY_ERROR = "error";

        /// Category key for the JSON object composing the body of the request
        public static final String KEY_LOG_CATEGORY = "category";

        /// Measure key for the JSON object composing the body of the request
        public static final String KEY_LOG_MEASURE = "measure";

        /// Host key for the JSON object composing the body of the request
        public static final String KEY_LOG_HOST = "host";

        /// Severity key for the JSON object composing the body of the request
        public static final String KEY_LOG_SEVERITY = "severity";

        /// Secured key for the JSON object composing the body of the request
        public static final String KEY_LOG_SECURED = "secured";

        /// Level key for the JSON object composing the body of the request
        public static final String KEY_LOG_LEVEL = "level";

        /// Sampling rate key for the JSON object composing the body of the request
        public static final String KEY_LOG_SAMPLING_RATE = "samplingRate";

        /// Event type key for the JSON object composing the body of the request
        public static final String KEY_LOG_TYPE = "type";
        /// Metric value for the JSON object composing the body of the request
        public static final String KEY_LOG_METRIC_VALUE = "metricValue";
        /// Metric type for the JSON object composing the body of the request
        public static final String KEY_LOG_METRIC_TYPE = "metricType";



        // ***************************************************************
        // JSON values for standard logs
        // ***************************************************************

        /// Value for sampling rate "debug"
        public static final String VALUE_SAMPLING_RATE_DEBUG = "debug";
        /// Value for sampling rate "info"
        public static final String VALUE_SAMPLING_RATE_INFO = "info";
        /// Value for sampling rate "warning"
        public static final String VALUE_SAMPLING_RATE_WARNING = "warning";
        /// Value for sampling rate "error"
        public static final String VALUE_SAMPLING_RATE_ERROR = "error";


        // ***************************************************************
        // RemoteLogger default values
        // ***************************************************************

        /// Default format for the timestamp in UTC.
        public static final String CONFIG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

        /// Default timezone for the timestamp: UTC
        public static final String CONFIG_DATE_TIMEZONE = "UTC";

        /**
         * Null means there are no custom headers by default. Code that reads this default must
         * check for null rather than iterate it as an empty list.
         */
        public static final List<Map<String, String>> CONFIG_DEFAULT_CUSTOM_HEADER = null;

        /// Interval between each send of logs to the server (in milliseconds)
        public static final long CONFIG_DEFAULT_LOG_SENDING_INTERVAL = 60 * 1000; // 1 minute

        /// Default debug sampling rate: 1/10000
        public static final int CONFIG_DEFAULT_DEBUG_SAMPLING_RATE = 10000;
        /// Default info sampling rate: 1/1000
        public static final int CONFIG_DEFAULT_INFO_SAMPLING_RATE = 1000;
        /// Default warning sampling rate: 1/100
        public static final int CONFIG_DEFAULT_WARNING_SAMPLING_RATE = 100;
        /// Default error sampling rate: 1/100
        public static final int CONFIG_DEFAULT_ERROR_SAMPLING_RATE = 100;

        /// Default minimum log level
        public static final SCSRemoteLog.LogLevel CONFIG_DEFAULT_MINIMUM_LOG_LEVEL = SCSRemoteLog.LogLevel.NONE;


        // ***************************************************************
        // JSON request keys for adCall info logs
        // ***************************************************************
        /// Smart object key for the JSON object composing the body of the request
        public static final String JSON_KEY_ROOT_SMART = "smart";

        /// SDK object key for the JSON object composing the body of the request
        public static final String JSON_KEY_ROOT_SDK = "sdk";

        /// Videosdk object key for the JSON object composing the body of the request
        public static final String JSON_KEY_ROOT_VIDEO_SDK = "videosdk";

        /// Error object key for the JSON object composing the body of the request
        public static final String JSON_KEY_ROOT_ERROR = "error";

        /// Measure object key for the JSON object composing the body of the request
        public static final String JSON_KEY_ROOT_MEASURE = "measure";

        /// VAST error object key for the JSON object composing the body of the request
        public static final String JSON_KEY_ROOT_VAST_ERROR = "error";

        /// networkId object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_NETWORK_ID = "networkId";

        /// baseUrl object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_BASE_URL = "baseUrl";

        /// siteId object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_SITE_ID = "siteId";

        /// pageId object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_PAGE_ID = "pageId";

        /// pageName object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_PAGE_NAME = "pageName";

        /// formatId object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_FORMAT_ID = "formatId";

        /// expectedFormatType object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_EXPECTED_FORMAT_TYPE = "expectedFormatType";

        /// templateFormatType object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_TEMPLATE_FORMAT_TYPE = "templateFormatType";

        /// rtb object key for the JSON object 'smart' composing the body of the request.
        /// It will is a new object composed of several keys indicating the info of DSPs who responded in RTB.
        public static final String JSON_KEY_SMART_TEMPLATE_RTB_INFO = "rtb";

        /// target object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_TARGET = "target";

        /// insertionId key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_INSERTION_ID = "insertionId";

        /// creativeId object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_CREATIVE_ID = "creativeId";

        /// templateId object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_TEMPLATE_ID = "templateId";

        /// advertiserId object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_ADVERTISER_ID = "advertiserId";

        /// channelType key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_CHANNEL_TYPE = "channelType";

        /// inappBidding key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_INAPP_BIDDING = "inappBidding";

        /// rtb object key for the JSON object 'smart' composing the body of the request
        public static final String JSON_KEY_SMART_RTB = "rtb";

        /// advertiserId object key for the JSON object 'rtb' composing the body of the request
        /// Warning : this object is in the DSP response, while advertiserId key above is found in SMART response.
        public static final String JSON_KEY_SMART_RTB_ADVERTISER_ID = "advertiserId";

        /// dspId object key for the JSON object 'rtb' composing the body of the request
        public static final String JSON_KEY_SMART_RTB_DSP_ID = "dspId";

        /// buyerId object key for the JSON object 'rtb' composing the body of the request
        public static final String JSON_KEY_SMART_RTB_BUYER_ID = "buyerId";

        /// dealId object key for the JSON object 'rtb' composing the body of the request
        public static final String JSON_KEY_SMART_RTB_DEAL_ID = "dealId";

        /// publisherId object key for the JSON object 'rtb' composing the body of the request
        public static final String JSON_KEY_SMART_RTB_PUBLISHER_ID = "publisherId";

        /// The time limit for the ad load process, either fixed by default or determined by a RealtimeConfiguration
        public static final String JSON_KEY_SMART_TIMEOUT_SETTINGS = "timeoutSettings";

        /// The name of the SDK in use
        public static final String JSON_KEY_SDK_NAME = "name";

        /// The version of the SDK in use
        public static final String JSON_KEY_SDK_VERSION = "version";

        /// The version of the Core SDK in use
        public static final String JSON_KEY_SDK_CORE_VERSION = "coreVersion";

        /// The name of the platform
        public static final String JSON_KEY_SDK_PLATFORM_NAME = "platformName";

        /// The version of the platform on which current device runs
        public static final String JSON_KEY_SDK_PLATFORM_VERSION = "platformVersion";

        /// The name of the device (sometimes, codename of the device)
        public static final String JSON_KEY_SDK_DEVICE_NAME = "deviceName";

        /// The name of the device (sometimes, commercial name of the device, or the name of the device)
        public static final String JSON_KEY_SDK_DEVICE_MARKETING_NAME = "deviceMarketingName";

        /// The type of the connection
        public static final String JSON_KEY_SDK_DEVICE_CONNECTION_TYPE = "deviceConnectionType";

        /// The current location, in the form of a JSON object { latitude: value, longitude: value
        public static final String JSON_KEY_SDK_DEVICE_LOCATION = "deviceLocation";

        /// The current userId tracking identifier
        public static final String JSON_KEY_SDK_USER_ID = "uid";

        /// The current userId tracking identifier type
        public static final String JSON_KEY_SDK_USER_ID_TYPE = "uidType";

        /// The current userId tracking identifier and IFA limited-tracking status
        public static final String JSON_KEY_SDK_USER_ID_LIMITED_TRACKING = "uidLimitedTracking";

        /// The name of the application
        public static final String JSON_KEY_SDK_APP_NAME = "appName";

        /// The version of the application
        public static final String JSON_KEY_SDK_APP_VERSION = "appVersion";

        /// The bundle id of the application
        public static final String JSON_KEY_SDK_BUNDLE_ID = "bundleId";

        /// The @c SCSConfiguration.SDKVersionID for the version of remote configuration enforced.
        public static final String JSON_KEY_SDK_VERSION_ID = "versionId";

        /// Implementation type
        public static final String JSON_KEY_SDK_IMPLEMENTATION_TYPE = "implementationType";

        /// The GDPR Consent String enforced
        public static final String JSON_KEY_SDK_GDPR_CONSENT_STRING = "gdpr_consent";

        /// If the TCF String is a valid one or not
        public static final String JSON_KEY_SDK_GDPR_TCF_STRING_VALID = "TCFStringValid";

        /// The TCF Version of the String (1 or 2 supported)
        public static final String JSON_KEY_SDK_GDPR_TCF_VERSION = "TCFVersion";

        /// The CCPA Consent String enforced
        public static final String JSON_KEY_SDK_USPRIVACY_CCPA_STRING = "CCPAString";

        /// If the CCPA String is a valid one or not
        public static final String JSON_KEY_SDK_USPRIVACY_CCPA_STRING_VALID = "CCPAStringValid";

        /// The CCPA Version of the String
        public static final String JSON_KEY_SDK_USPRIVACY_CCPA_VERSION = "CCPAVersion";


        // ***************************************************************
        // JSON request keys for error logs
        // ***************************************************************

        /// message object key for the JSON object 'error' composing the body of the request
        public static final String JSON_KEY_ERROR_MESSAGE = "message";

        /// timeout_setting_time object key for the JSON object 'error' composing the body of the request
        public static final String JSON_KEY_ERROR_TIMEOUT_SETTING = "timeout_setting_time";

        /// ad_response object key for the JSON object 'error' composing the body of the request
        public static final String JSON_KEY_ERROR_AD_RESPONSE = "ad_response";

        /**
         * This key is camel case, unlike the snake-case "timeout_setting_time" and "ad_response"
         * next to it. Each spelling goes into the JSON body as written, so changing one changes
         * what is sent.
         */
        public static final String JSON_KEY_ERROR_AD_CALL_URL = "adCallUrl";

        /// The message object
        public static final String JSON_KEY_ERROR_AD_CALL_JSON_MESSAGE = "adCallJsonMessage";


        // ***************************************************************
        // JSON request keys for VAST error logs
        // ***************************************************************

        /// message object key for the JSON object 'error' composing the body of the request
        public static final String JSON_KEY_VAST_ERROR_MESSAGE = "message";

        /// smartCode object key for the JSON object 'error' composing the body of the request
        public static final String JSON_KEY_VAST_ERROR_SMART_CODE = "smartCode";

        /// vastCode object key for the JSON object 'error' composing the body of the request
        public static final String JSON_KEY_VAST_ERROR_VAST_CODE = "VASTCode";

        /// VASTResponse object key for the JSON object 'error' composing the body of the request
        public static final String JSON_KEY_VAST_ERROR_VAST_RESPONSE = "VASTResponse";


        // ***************************************************************
        // JSON request values for standard logs and info logs
        // ***************************************************************

        /// The android platform identifier
        public static final String JSON_VALUE_SDK_PLATFORM_NAME = "android";

        /// The Wifi type identifier, of the connection device mapping in the platform-wide DTO
        public static final String JSON_VALUE_SDK_DEVICE_CONNECTION_TYPE_WIFI = "wifi";

        /// The Cell type identifier, of the connection device mapping in the platform-wide DTO
        public static final String JSON_VALUE_SDK_DEVICE_CONNECTION_TYPE_CELL = "cell";

        /// The unknown user id identifier type
        public static final String JSON_VALUE_SDK_USER_ID_TYPE_UNKNOWN = "unknown";

        /// The advertising id identifier type
        public static final String JSON_VALUE_SDK_USER_ID_TYPE_ADVERTISING_ID = "advertisingId";

        /// The transient id identifier type
        public static final String JSON_VALUE_SDK_USER_ID_TYPE_TRANSIENT_ID = "transientId";

        /// The custom id identifier type
        public static final String JSON_VALUE_SDK_USER_ID_TYPE_CUSTOM_ID = "customId";

        // ***************************************************************
        // JSON request keys for OM info logs
        // ***************************************************************

        // OpenMeasurement Root
        public static final String JSON_KEY_ROOT_OM = "openMeasurement";

        // OM Vendor Key
        public static final String JSON_KEY_OM_VENDOR_NAME = "vendorName";

        // OM Library URL
        public static final String JSON_KEY_OM_JS_LIBRARY_URL = "JSLibraryURL";

        // OM Implementation Type
        public static final String JSON_KEY_OM_IMPLEMENTATION_TYPE = "implementationType";
    }

    /// Remote configuration related constants.
    public static class RemoteConfig {

        /// The delay in milliseconds after a failed fetch to try refetch the configuration.
        public static final long AUTO_RETRY_DELAY = 5 * 1000;

        /// The max TTL in millisec after which we will not retry to reuse the local config => 7 days
        public static final long MAX_TTL = 7 * 24 * 60 * 60 * 1000;

        /// The API URL to fetch configuration information
        public static final String API_URL = "https://sdk.sascdn.com/api/config/" + RemoteConfig.SDK_VERSION_ID_PLACEHOLDER + "/" + RemoteConfig.SITE_ID_PLACEHOLDER;

        /// Parameter for the site Id
        public static final String SITE_ID_PARAMETER = "siteid";

        /// Value for the SDKversion
        public static final String VERSION_PARAMETER = "v";

        /// The key for obtaining the TTL value from the remote configuration JSON
        public static final String KEY_TTL = "TTL";

        /// The key for obtaining the Smart part of the remote configuration JSON
        public static final String KEY_SMART = "smart";

        /**
         * The placeholder SDK Version placed in URL. Will be replaced by the actual ID (as a String) of the SDK at runtime.
         */
        public static final String SDK_VERSION_ID_PLACEHOLDER = "sdkVersionIdPlaceholder";

        /**
         * The placeholder Site Id placed in URL. Will be replaced by the actual Site Id at runtime.
         */
        public static final String SITE_ID_PLACEHOLDER = "siteIdPlaceholder";

        /**
         * Keys read inside the object found under KEY_SMART ("smart") in the remote configuration
         * JSON.
         */
        public static class Smart {

            /// The latest SDK Version Id
            public static final String LATEST_SDK_VERSION_ID = "latestSDKVersionId";

            /// The latest SDK message
            public static final String LATEST_SDK_MESSAGE = "latestSDKMessage";

            /// The AC base URL key
            public static final String AC_BASE_URL = "adCallBaseURL";

            /// The network ID key
            public static final String NETWORK_ID = "networkId";

            /// The adCall additional parameters
            public static final String AC_ADDITIONAL_PARAMETERS = "adCallAdditionalParameters";

            /**
             * The lower-case class name mirrors the JSON key held in AC_ADDITIONAL_PARAMETERS. Its
             * constants name the two sub-keys of that object.
             */
            public static class adCallAdditionalParameters {

                /// The "post" key of the "adCallAdditionalParameters" object
                public static final String POST = "post";

                /// The "get" key of the "adCallAdditionalParameters" object
                public static final String GET = "get";
            }
        }
    }

    /// GDPR Constants
    public static class GDPR {

        /*
         * Defines the key to access the content of the GDPR consent string as saved by IAB v1 CMP.
         *
         * @deprecated use @c TCF_V1_KEY or @c TCF_V2_KEY
         */
        @Deprecated
        public static final String IABCONSENT_CONSENT_STRING_KEY = "IABConsent_ConsentString";

        /// The key to access content of the IAB TC String passed by IAB version 1 CMPs.
        public static final String TCF_V1_KEY = "IABConsent_ConsentString";

        /// The key to access content of the IAB TC String passed by IAB version 2 CMPs.
        public static final String TCF_V2_KEY = "IABTCF_TCString";

        /// All characters supported in a GDPR consent string.
        public static final String VALID_GDPR_CONSENT_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789-_.";

        /// TCF V2 specific

        /// The key to determine if a GDPR consent string is enforced on a device.
        public static final String GDPR_APPLIES_V2 = "IABTCF_gdprApplies";

        /// The key to access purpose consent string, specific to TCF V2 consent string.
        public static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

        /// The key to access vendor consent string, specific to TCF V2 consent string.
        public static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";


    }


    /// USPPRIVACY Constants
    public static class USPrivacy {

        /// The CCPA String key
        public static final String USPRIVACY_STRING_KEY = "IABUSPrivacy_String";

    }

    /**
     * Identity related constants
     */
    public static class Identity {
        /// The key to identify userId info in the user preferences under which the transient identifier needs to be storeds.
        public static final String TRANSIENT_ID = "smart_transientId";

        /// The key to identify userId info in the user preferences under which the transient identifier generation date needs to be stored.
        public static final String TRANSIENT_ID_GENERATION_DATE = "smart_transientId_generation_Date";
    }
}
