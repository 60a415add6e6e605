package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The <code>SCSConstants</code> class is a collection of SDK wide constants.
 */
public class SCSConstants {

    /**
     * Capitalized here, while JSON_VALUE_SDK_PLATFORM_NAME is lowercase "android". Any exact
     * string comparison between the two fails.
     */
    static public final String PLATFORM_NAME = "Android";
    static public final String CORE_SDK_NAME = "SCSLibrary";
    static public final String CORE_SDK_MARKETING_NAME = "Smart-Core-SDK";
    /**
     * @deprecated this is only used to get the unknownrevision string.
     */
    @Deprecated
    static public final String CORE_SDK_REV_KEY = "unknownrevision";
    static public final String CONNECTION_TYPE_WIFI = "wifi";
    static public final String CONNECTION_TYPE_CELL = "cell";
    static public final String RADIO_ACCESS_TECHNOLOGY_EDGE = "edge";
    static public final String RADIO_ACCESS_TECHNOLOGY_3G = "3g";
    static public final String RADIO_ACCESS_TECHNOLOGY_3G_PLUS = "3gplus";
    static public final String RADIO_ACCESS_TECHNOLOGY_H_PLUS = "hplus";
    static public final String RADIO_ACCESS_TECHNOLOGY_4G = "4g";
    /**
     * Same string as CONNECTION_TYPE_WIFI, so a value of "wifi" cannot tell which of the two
     * constants produced it.
     */
    static public final String RADIO_ACCESS_TECHNOLOGY_WIFI = "wifi";

    /**
     * The default relative path where data is cached
     */
    static public final String SCS_CACHE_BASE_FOLDER = "SCSLibraryCache";

    /**
     * Request related constants
     */
    static public class Request {
        public static final String DEFAULT_BASE_URL = "https://mobile.ads.example";

        public static final String LONGITUDE_PARAM_NAME = "longitude";
        public static final String LATITUDE_PARAM_NAME = "latitude";
        public static final String AD_REQUEST_PATH = "ac";

        public static final String TIMESTAMP_PARAMETER = "tmstp";
        public static final String UID_PARAMETER = "uid";
        public static final String IFA_PARAMETER = "ifa";
        public static final String ENABLE_TRACKING_PARAMETER = "tracking";
        public static final String LANGUAGE_PARAMETER = "lang";
        public static final String PLATFORM_PARAMETER = "platform";
        public static final String CONNECTION_PARAMETER = "connection";
        public static final String RADIO_ACCESS_TECHNOLOGY_PARAMETER = "natech";
        public static final String CORE_SDK_VERSION_PARAMETER = "csdkversion";
        public static final String CORE_SDK_REVISION_PARAMETER = "csdkrev";
        public static final String APP_NAME_PARAMETER = "appname";
        public static final String BUNDLE_ID_PARAMETER = "bundleid";
        public static final String GDPR_CONSENT = "gdpr_consent";
        public static final String USPRIVACY_CONSENT = "us_privacy";
        public static final String SDK_VERSION_ID = "sdkversionid";
    }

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
         * The wire name carries a "vpaid" prefix that the constant name lacks, so look it up by
         * "vpaidAdInteraction".
         */
        AD_INTERACTION("vpaidAdInteraction"),
        FIRST_SECOND("firstSecond");

        /**
         * CONSUMABLE_EVENTS and NON_CONSUMABLE_EVENTS split the 22 constants exactly, 13 here and
         * 9 in the next list. A new constant has to go into one of them or it belongs to neither.
         * Arrays.asList gives fixed-size lists, so add or remove throws
         * UnsupportedOperationException.
         */
        public final static List<VideoEvent> NON_CONSUMABLE_EVENTS = Arrays.asList(
                CLICK, MUTE, UNMUTE, PAUSE, REWIND, RESUME, FULLSCREEN, EXIT_FULLSCREEN,
                TIME_TO_CLICK, SKIP, AD_INTERACTION, PLAYER_EXPAND, PLAYER_COLLAPSE);

        public final static List<VideoEvent> CONSUMABLE_EVENTS = Arrays.asList(
                CREATIVE_VIEW, LOADED, START, FIRST_SECOND, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE,
                COMPLETE, PROGRESS);

        /**
         * Left empty for video events; the element type is inferred from the declared
         * List<VideoEvent>.
         */
        public final static List<VideoEvent> VIEWABILITY_METRICS = Arrays.asList();

        private String eventName;

        VideoEvent(String eventName) {
            this.eventName = eventName;
        }

        // Set display name by overriding toString.
        @NonNull
        @Override
        public String toString() {
            // toString() returns the wire name, which differs from name(); AD_INTERACTION, for
            // instance, prints as "vpaidAdInteraction". Anything that serializes these constants
            // depends on this override.
            return eventName;
        }

        /**
         * Matches case-insensitively against the wire name returned by toString(), not against
         * name(), so "FIRSTQUARTILE" finds FIRST_QUARTILE but "FIRST_QUARTILE" does not. The scan
         * is linear, the first match wins, and null comes back when nothing matches. The wire
         * names must therefore stay distinct ignoring case.
         */
        @Nullable
        public static VideoEvent enumValueFromEventName(@NonNull String eventName) {
            VideoEvent e = null;

            for (VideoEvent m : values()) {
                if (m.toString().equalsIgnoreCase(eventName)) {
                    e = m;
                    break;
                }
            }

            return e;
        }
    }

    /**
     * Enumeration of Smart Metrics
     */
    public enum SmartMetric {
        VIEWCOUNT("viewcount");

        public final static List<SmartMetric> SUPPORTED_EVENTS = Arrays.asList(VIEWCOUNT);
        /**
         * Empty and fixed-size, so VIEWCOUNT counts only as consumable.
         */
        public final static List<SmartMetric> NON_CONSUMABLE_EVENTS = Arrays.asList();
        public final static List<SmartMetric> CONSUMABLE_EVENTS = Arrays.asList(VIEWCOUNT);
        public final static List<SmartMetric> VIEWABILITY_METRICS = Arrays.asList(VIEWCOUNT);
        private final String metricName;

        SmartMetric(String metricName) {
            this.metricName = metricName;
        }

        // Set display name by overriding toString.
        @NonNull
        @Override
        public String toString() {
            return metricName;
        }

        /**
         * Same lookup rule as VideoEvent: case-insensitive on the wire name, null when nothing
         * matches.
         */
        @Nullable
        public static SmartMetric enumValueFromMetricName(@NonNull String metricName) {
            SmartMetric e = null;

            for (SmartMetric m : values()) {
                if (m.toString().equalsIgnoreCase(metricName)) {
                    e = m;
                    break;
                }
            }

            return e;
        }
    }

    /**
     * Enumeration of Ad Verification Events
     */
    public enum AdVerificationEvent {
        VERIFICATION_NOT_EXECUTED("verificationNotExecuted");

        public final static List<AdVerificationEvent> SUPPORTED_EVENTS = Arrays.asList(VERIFICATION_NOT_EXECUTED);
        /**
         * Empty and fixed-size, so the single constant counts only as consumable.
         */
        public final static List<AdVerificationEvent> NON_CONSUMABLE_EVENTS = Arrays.asList();
        public final static List<AdVerificationEvent> CONSUMABLE_EVENTS = Arrays.asList(VERIFICATION_NOT_EXECUTED);
        private final String eventName;

        AdVerificationEvent(String eventName) {
            this.eventName = eventName;
        }

        // Set display name by overriding toString.
        @NonNull
        @Override
        public String toString() {
            return eventName;
        }

        /**
         * Case-insensitive lookup on the wire name; returns null for any other string.
         */
        @Nullable
        public static AdVerificationEvent enumValueFromEventName(@NonNull String eventName) {
            AdVerificationEvent e = null;

            for (AdVerificationEvent m : values()) {
                if (m.toString().equalsIgnoreCase(eventName)) {
                    e = m;
                    break;
                }
            }

            return e;
        }
    }

    /**
     * Enumeration of Viewability Events
     */
    public enum ViewabilityEvent {
        /**
         * Wire names here start with a capital letter, but lookup ignores case, so "viewable" also
         * resolves.
         */
        VIEWABLE("Viewable"),
        NOT_VIEWABLE("NotViewable"),
        VIEW_UNDETERMINED("ViewUndetermined");

        public final static List<ViewabilityEvent> SUPPORTED_EVENTS = Arrays.asList(VIEWABLE, NOT_VIEWABLE, VIEW_UNDETERMINED);
        public final static List<ViewabilityEvent> NON_CONSUMABLE_EVENTS = Arrays.asList();
        public final static List<ViewabilityEvent> CONSUMABLE_EVENTS = Arrays.asList(VIEWABLE, NOT_VIEWABLE, VIEW_UNDETERMINED);
        private final String eventName;

        ViewabilityEvent(String eventName) {
            this.eventName = eventName;
        }

        // Set display name by overriding toString.
        @NonNull
        @Override
        public String toString() {
            return eventName;
        }

        /**
         * Same lookup rule as the other enums: case-insensitive, null when nothing matches.
         */
        @Nullable
        public static ViewabilityEvent enumValueFromEventName(@NonNull String eventName) {
            ViewabilityEvent e = null;

            for (ViewabilityEvent m : values()) {
                if (m.toString().equalsIgnoreCase(eventName)) {
                    e = m;
                    break;
                }
            }

            return e;
        }
    }

    /**
     * Event Tracking configuration related constants
     */
    public static class EventTracking {
        /**
         * The delay in ms during which the views should be visible before sending viewability metrics
         */
        public static final long VIEWABILITY_METRICS_EXPOSITION_TIME = 2 * 1000;

        /**
         * The default area used to define a view as viewable
         */
        public static final double VIEWABILITY_METRICS_DEFAULT_AREA = .5;

        /**
         * {0} follows java.text.MessageFormat pattern syntax for the first argument. The trailing
         * '&' lets a further query parameter be appended directly.
         */
        public static final String VARIABLE_NUM1 = "num1={0}&";
    }

    /**
     * Remote Logger configuration related constants
     */
    public static class RemoteLogging {
        /* Deprecated default URL */
        public static final String DEPRECATED_DEFAULT_URL = "https://127.0.0.1/";

        /* Key used to retrieve the URL from the configuration object */
        public static final String CONFIG_KEY_URL = "URL";

        /* Key used to retrieve the HTTP Headers from the configuration object */
        public static final String CONFIG_KEY_HEADERS = "customHTTPHeaders";

        /* Key used to retrieve the HTTP Headers Name from the configuration object */
        public static final String CONFIG_KEY_HEADERS_NAME = "name";

        /* Key used to retrieve the HTTP Headers Value from the configuration object */
        public static final String CONFIG_KEY_HEADERS_VALUE = "value";

        /* Key used to retrieve the Minimum Log Level from the configuration object */
        public static final String CONFIG_KEY_MINIMUM_LOG_LEVEL = "minLogLevel";

        /* Key used to retrieve the Log Sending Interval from the configuration object */
        public static final String CONFIG_KEY_LOG_SENDING_INTERVAL = "sendingLogsInterval";

        /* Key used to retrieve the Sampling Rate from the configuration object */
        public static final String CONFIG_KEY_SAMPLING_RATE = "samplingRate";

        /* Root Key used to store Timestamp */
        public static final String KEY_TIMESTAMP = "timestamp";

        /* Root Key used to store a simple Message */
        public static final String KEY_MESSAGE = "message";

        /* Root Key used to store a log */
        public static final String KEY_LOG = "log";

        /* Root Key used to store an Error */
        public static final String KEY_ERROR = "error";

        /* Key used to retrieve the Log Category in the log */
        public static final String KEY_LOG_CATEGORY = "category";

        /* Key used to retrieve the Log Measure in the log */
        public static final String KEY_LOG_MEASURE = "measure";

        /* Key used to retrieve the Log Host in the log */
        public static final String KEY_LOG_HOST = "host";

        /* Key used to retrieve the Log Severity in the log */
        public static final String KEY_LOG_SEVERITY = "severity";

        /* Key used to retrieve the Log Secured state in the log */
        public static final String KEY_LOG_SECURED = "secured";

        /* Key used to retrieve the Log Level in the log */
        public static final String KEY_LOG_LEVEL = "level";

        /* Key used to retrieve the Log Sampling Rate in the log */
        public static final String KEY_LOG_SAMPLING_RATE = "samplingRate";

        /* Key used to retrieve the type of Log */
        public static final String KEY_LOG_TYPE = "type";

        /* Key used to retrieve the Metric Value in the log */
        public static final String KEY_LOG_METRIC_VALUE = "metricValue";

        /* Key used to retrieve the Metric Type in the log */
        public static final String KEY_LOG_METRIC_TYPE = "metricType";

        /* Possible Value used to set in the log as Sampling Rate */
        public static final String VALUE_SAMPLING_RATE_DEBUG = "debug";
        /**
         * These level strings are log values, not keys. "error" also appears as KEY_ERROR,
         * JSON_KEY_ROOT_ERROR and JSON_KEY_ROOT_VAST_ERROR.
         */
        public static final String VALUE_SAMPLING_RATE_INFO = "info";
        public static final String VALUE_SAMPLING_RATE_WARNING = "warning";
        public static final String VALUE_SAMPLING_RATE_ERROR = "error";

        /* Date format of logs send in request */
        public static final String CONFIG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        /**
         * With CONFIG_DATE_FORMAT, the trailing Z pattern letter prints the offset, which is
         * "+0000" when formatted in this zone.
         */
        public static final String CONFIG_DATE_TIMEZONE = "UTC";

        /* Default Parameters values */
        public static final List<Map<String, String>> CONFIG_DEFAULT_CUSTOM_HEADER = null;
        /**
         * 60 * 1000 = 60000 ms, one minute between log sends.
         */
        public static final long CONFIG_DEFAULT_LOG_SENDING_INTERVAL = 60 * 1000; /* In ms */
        /**
         * The default rates fall from 10000 for debug to 100 for warning and error, which share
         * the same value.
         */
        public static final int CONFIG_DEFAULT_DEBUG_SAMPLING_RATE = 10000;
        public static final int CONFIG_DEFAULT_INFO_SAMPLING_RATE = 1000;
        public static final int CONFIG_DEFAULT_WARNING_SAMPLING_RATE = 100;
        public static final int CONFIG_DEFAULT_ERROR_SAMPLING_RATE = 100;
        public static final SCSRemoteLog.LogLevel CONFIG_DEFAULT_MINIMUM_LOG_LEVEL = SCSRemoteLog.LogLevel.NONE;

        /* Sub-Object Keys used in logs */
        public static final String JSON_KEY_ROOT_SMART = "smart";
        public static final String JSON_KEY_ROOT_SDK = "sdk";
        public static final String JSON_KEY_ROOT_VIDEO_SDK = "videosdk";
        public static final String JSON_KEY_ROOT_ERROR = "error";
        public static final String JSON_KEY_ROOT_MEASURE = "measure";
        /**
         * Same string as JSON_KEY_ROOT_ERROR, so the generic error object and the VAST error
         * object cannot both sit as keys of one JSON object; one would replace the other.
         */
        public static final String JSON_KEY_ROOT_VAST_ERROR = "error";

        /* Keys used for JSON objects in logs */
        public static final String JSON_KEY_SMART_NETWORK_ID = "networkId";
        public static final String JSON_KEY_SMART_BASE_URL = "baseUrl";
        public static final String JSON_KEY_SMART_SITE_ID = "siteId";
        public static final String JSON_KEY_SMART_PAGE_ID = "pageId";
        public static final String JSON_KEY_SMART_PAGE_NAME = "pageName";
        public static final String JSON_KEY_SMART_FORMAT_ID = "formatId";
        public static final String JSON_KEY_SMART_EXPECTED_FORMAT_TYPE = "expectedFormatType";
        public static final String JSON_KEY_SMART_TEMPLATE_FORMAT_TYPE = "templateFormatType";
        public static final String JSON_KEY_SMART_TEMPLATE_RTB_INFO = "rtb";
        public static final String JSON_KEY_SMART_TARGET = "target";
        public static final String JSON_KEY_SMART_INSERTION_ID = "insertionId";
        public static final String JSON_KEY_SMART_CREATIVE_ID = "creativeId";
        public static final String JSON_KEY_SMART_TEMPLATE_ID = "templateId";
        public static final String JSON_KEY_SMART_ADVERTISER_ID = "advertiserId";
        public static final String JSON_KEY_SMART_CHANNEL_TYPE = "channelType";
        public static final String JSON_KEY_SMART_INAPP_BIDDING = "inappBidding";
        /**
         * Same value as JSON_KEY_SMART_TEMPLATE_RTB_INFO, so both constants address a single key.
         */
        public static final String JSON_KEY_SMART_RTB = "rtb";
        /**
         * Same string as JSON_KEY_SMART_ADVERTISER_ID; the two only stay apart when written to
         * different objects.
         */
        public static final String JSON_KEY_SMART_RTB_ADVERTISER_ID = "advertiserId";
        public static final String JSON_KEY_SMART_RTB_DSP_ID = "dspId";
        public static final String JSON_KEY_SMART_RTB_BUYER_ID = "buyerId";
        public static final String JSON_KEY_SMART_RTB_DEAL_ID = "dealId";
        public static final String JSON_KEY_SMART_RTB_PUBLISHER_ID = "publisherId";
        public static final String JSON_KEY_SMART_TIMEOUT_SETTINGS = "timeoutSettings";

        public static final String JSON_KEY_SDK_NAME = "name";
        public static final String JSON_KEY_SDK_VERSION = "version";
        public static final String JSON_KEY_SDK_CORE_VERSION = "coreVersion";
        public static final String JSON_KEY_SDK_PLATFORM_NAME = "platformName";
        public static final String JSON_KEY_SDK_PLATFORM_VERSION = "platformVersion";
        public static final String JSON_KEY_SDK_DEVICE_NAME = "deviceName";
        public static final String JSON_KEY_SDK_DEVICE_MARKETING_NAME = "deviceMarketingName";
        public static final String JSON_KEY_SDK_DEVICE_CONNECTION_TYPE = "deviceConnectionType";
        public static final String JSON_KEY_SDK_DEVICE_LOCATION = "deviceLocation";
        public static final String JSON_KEY_SDK_USER_ID = "uid";
        public static final String JSON_KEY_SDK_USER_ID_TYPE = "uidType";
        public static final String JSON_KEY_SDK_USER_ID_LIMITED_TRACKING = "uidLimitedTracking";
        public static final String JSON_KEY_SDK_APP_NAME = "appName";
        public static final String JSON_KEY_SDK_APP_VERSION = "appVersion";
        public static final String JSON_KEY_SDK_BUNDLE_ID = "bundleId";
        public static final String JSON_KEY_SDK_VERSION_ID = "versionId";
        public static final String JSON_KEY_SDK_USE_MANUAL_BASE_URL = "useManualBaseUrl";
        /**
         * Also the value of JSON_KEY_OM_IMPLEMENTATION_TYPE. The two must go to different
         * sub-objects to stay distinct.
         */
        public static final String JSON_KEY_SDK_IMPLEMENTATION_TYPE = "implementationType";
        public static final String JSON_KEY_SDK_GPP_STRING = "GPPString";
        public static final String JSON_KEY_SDK_GPP_SID_STRING = "GPPSIDString";
        public static final String JSON_KEY_SDK_GPP_VERSION = "GPPVersion";
        public static final String JSON_KEY_SDK_GPP_VALID = "GPPStringValid";
        /**
         * Same string as Request.GDPR_CONSENT, so the log key and the ad request parameter share
         * one name.
         */
        public static final String JSON_KEY_SDK_GDPR_CONSENT_STRING = "gdpr_consent";
        public static final String JSON_KEY_SDK_GDPR_TCF_STRING_VALID = "TCFStringValid";
        public static final String JSON_KEY_SDK_GDPR_TCF_VERSION = "TCFVersion";
        public static final String JSON_KEY_SDK_USPRIVACY_CCPA_STRING = "CCPAString";
        public static final String JSON_KEY_SDK_USPRIVACY_CCPA_STRING_VALID = "CCPAStringValid";
        public static final String JSON_KEY_SDK_USPRIVACY_CCPA_VERSION = "CCPAVersion";

        public static final String JSON_KEY_ERROR_MESSAGE = "message";
        public static final String JSON_KEY_ERROR_TIMEOUT_SETTING = "timeout_setting_time";
        public static final String JSON_KEY_ERROR_AD_RESPONSE = "ad_response";
        public static final String JSON_KEY_ERROR_AD_CALL_URL = "adCallUrl";
        public static final String JSON_KEY_ERROR_AD_CALL_JSON_MESSAGE = "adCallJsonMessage";

        public static final String JSON_KEY_VAST_ERROR_MESSAGE = "message";
        public static final String JSON_KEY_VAST_ERROR_SMART_CODE = "smartCode";
        public static final String JSON_KEY_VAST_ERROR_VAST_CODE = "VASTCode";
        public static final String JSON_KEY_VAST_ERROR_VAST_RESPONSE = "VASTResponse";

        /* Values used for JSON objects in logs */
        public static final String JSON_VALUE_SDK_PLATFORM_NAME = "android";
        /**
         * These match CONNECTION_TYPE_WIFI and CONNECTION_TYPE_CELL character for character.
         */
        public static final String JSON_VALUE_SDK_DEVICE_CONNECTION_TYPE_WIFI = "wifi";
        public static final String JSON_VALUE_SDK_DEVICE_CONNECTION_TYPE_CELL = "cell";
        public static final String JSON_VALUE_SDK_USER_ID_TYPE_UNKNOWN = "unknown";
        public static final String JSON_VALUE_SDK_USER_ID_TYPE_ADVERTISING_ID = "advertisingId";
        public static final String JSON_VALUE_SDK_USER_ID_TYPE_CUSTOM_ID = "customId";


        // Open measurement
        public static final String JSON_KEY_ROOT_OM = "openMeasurement";
        public static final String JSON_KEY_OM_VENDOR_NAME = "vendorName";
        public static final String JSON_KEY_OM_JS_LIBRARY_URL = "JSLibraryURL";
        public static final String JSON_KEY_OM_IMPLEMENTATION_TYPE = "implementationType";
    }


    /**
     * Remote Config feature configuration related constants
     */
    public static class RemoteConfig {

        /**
         * The delay in ms to wait before trying to auto retry if the first config request failed
         */
        public static final long AUTO_RETRY_DELAY = 5 * 1000;

        /**
         * Max TTL (time to live) in ms for a loaded config.
         */
        public static final long MAX_TTL = 7 * 24 * 60 * 60 * 1000;

        /**
         * Base Config API URL
         * @deprecated
         */
        @Deprecated
        public static final String API_URL = "https://settings.example/api/config/" + RemoteConfig.SDK_VERSION_ID_PLACEHOLDER + "/" + RemoteConfig.SITE_ID_PLACEHOLDER;

        /**
         * Query parameter name for the SiteId associated with the Config URL
         */
        public static final String SITE_ID_PARAMETER = "siteid";

        /**
         * Query parameter name for the SDK version Id associated with the Config URL
         */
        public static final String VERSION_PARAMETER = "v";

        /**
         * Remote Config JSON keys
         */
        public static final String KEY_TTL = "TTL";
        public static final String KEY_EXPIRATION_DATE = "expirationDate";
        public static final String KEY_SMART = "smart";
        public static final String KEY_LOGGER = "logger";
        /**
         * API_URL above reads this and SITE_ID_PLACEHOLDER before they are declared. It gets the
         * text only because both are compile-time constant strings that are inlined. If either
         * stopped being a constant expression, API_URL would be built from "null" during class
         * initialization.
         */
        public static final String SDK_VERSION_ID_PLACEHOLDER = "sdkVersionIdPlaceholder";
        public static final String SITE_ID_PLACEHOLDER = "siteIdPlaceholder";
        public static final String STATUS_CODE = "statusCode";
        public static final String VERSION = "version";

        /**
         * Keys used in the "smart" section of the config API
         */
        public static class Smart {
            public final static String LATEST_SDK_VERSION_ID = "latestSDKVersionId";
            public final static String LATEST_SDK_MESSAGE = "latestSDKMessage";
            public final static String AC_BASE_URL = "adCallBaseURL";
            public final static String NETWORK_ID = "networkId";
            public final static String AC_ADDITIONAL_PARAMETERS = "adCallAdditionalParameters";

            /**
             * The lowercase class name equals the value of AC_ADDITIONAL_PARAMETERS. Its members
             * are keys read inside that JSON section.
             */
            public static class adCallAdditionalParameters {
                public static final String POST = "post";
                public static final String GET = "get";

                public static final String IAB_FRAMEWORKS = "iabFrameworks";
                public static final String OMIDPV = "omidpv";
                public static final String OMIDPN = "omidpn";
            }
        }

    }

    /**
     * GPP (Global Privacy Platform) consent management related constants
     */
    public static class GPP {

        /**
         * GPP (Important) key names
         */
        public static final String VERSION_KEY = "IABGPP_HDR_Version";
        public static final String FULL_STRING_KEY = "IABGPP_HDR_GppString";
        public static final String SID_STRING_KEY = "IABGPP_GppSID";

        // prefix and suffix used to build section keys from section names
        public static final String SECTION_PREFIX = "IABGPP_";
        public static final String SECTION_SUFFIX = "_String";

        /**
         * GPP Section Key Names: TCFv2 section
         */
        public static class TCFEU2 {
            /**
             * These keys are written out in full with the "IABGPP_" prefix and take no "_String"
             * suffix, so they are not built from SECTION_PREFIX and SECTION_SUFFIX.
             */
            public static final String PURPOSES_CONSENT = "IABGPP_TCFEU2_PurposesConsent";
            public static final String VENDOR_CONSENT = "IABGPP_TCFEU2_VendorConsent";
            public static final String SPECIAL_FEATURES_OPT_INS = "IABGPP_TCFEU2_SpecialFeatureOptIns";
        }
    }

    /**
     * GDPR consent management constants
     */
    public static class GDPR {
        /* DEPRECATED KEY - used by CMPs supporting TCF v1 */
        @Deprecated
        public static final String IABCONSENT_CONSENT_STRING_KEY = "IABConsent_ConsentString";
        /**
         * An alias holding the same value as the deprecated constant. Because it is a compile-time
         * constant, its value is inlined at each use.
         */
        public static final String TCF_V1_KEY = IABCONSENT_CONSENT_STRING_KEY;
        /* KEY - used by CMPs supporting TCF v2 */
        public static final String TCF_V2_KEY = "IABTCF_TCString";
        /**
         * Contains only lowercase letters, digits and "-_.", 39 characters in all. A membership
         * check against it rejects uppercase characters unless the input is lowercased first.
         */
        public static final String VALID_GDPR_CONSENT_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789-_.";

        /**
         * The v2 keys share the "IABTCF_" prefix with TCF_V2_KEY; the v1 key above uses a
         * different prefix.
         */
        public static final String GDPR_APPLIES_V2 = "IABTCF_gdprApplies";
        public static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
        public static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";
    }

    /**
     * US Privacy consent management constants
     */
    public static class USPrivacy {
        public static final String USPRIVACY_STRING_KEY = "IABUSPrivacy_String";
    }

}
