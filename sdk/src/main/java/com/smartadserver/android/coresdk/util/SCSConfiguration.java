package com.smartadserver.android.coresdk.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfig;
import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfigManager;
import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfigManagerListener;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteConfigurationErrorRemoteLogger;
import com.smartadserver.android.coresdk.util.identity.SCSIdentity;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * class that define a configuration for the Smart SDK
 * Contains all tunable parameters.
 * Tracks version updates and deprecation
 */

public class SCSConfiguration implements SCSRemoteConfigManagerListener{

    /**
     * Internal exception used to signal configuration errors
     */
    public class ConfigurationException extends RuntimeException {
        /**
         * Initializes configuration exception class
         * @param errorMessage the message to print on the logs
         */
        ConfigurationException(String errorMessage) {
            // Unchecked, so callers are not forced to catch it.
            super(errorMessage);
        }
    }

    public static final String TAG = SCSConfiguration.class.getSimpleName();

    /**
     * Whether to trace SDK logs to logcat or not.
     */
    private boolean loggingEnabled = false;

    /**
     * Whether to trace SDK logs to logcat or not.
     */
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Whether to trace SDK logs to logcat or not.
     */
    public void setLoggingEnabled(boolean isLoggingEnabled) {
        this.loggingEnabled = isLoggingEnabled;
    }

    /**
     * Whether the SDK is allowed to detect Location or not.
     */
    private boolean automaticLocationDetectionAllowed = false;

    /**
     * Whether the SDK is allowed to detect Location or not.
     */
    public boolean isAutomaticLocationDetectionAllowed() {
        return automaticLocationDetectionAllowed;
    }

    /**
     * Whether the SDK is allowed to detect Location or not.
     */
    public void setAutomaticLocationDetectionAllowed(boolean isLocationDetectionAllowed) {
        this.automaticLocationDetectionAllowed = isLocationDetectionAllowed;
    }

    /**
     * a Forced Geoloc Location to use in places of the automatically detected Location (can be null)
     */
    @Nullable
    private Location forcedLocation = null;

    /**
     * a Forced Geoloc Location to use in places of the automatically detected Location (can be null)
     */
    @Nullable
    public Location getForcedLocation() {
        return forcedLocation;
    }

    /**
     * a Forced Geoloc Location to use in places of the automatically detected Location (can be null)
     */
    public void setForcedLocation(@Nullable Location forcedLocation) {
        this.forcedLocation = forcedLocation;
    }

    /**
     * Custom identifier, corresponding to a login, a member id or a unique visitor id.
     */
    @Nullable
    private String customIdentifier = null;

    /**
     * Custom identifier, corresponding to a login, a member id or a unique visitor id.
     */
    @Nullable
    public String getCustomIdentifier() {
        return customIdentifier;
    }

    /**
     * Custom identifier, corresponding to a login, a member id or a unique visitor id.
     */
    public void setCustomIdentifier(@Nullable String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    /**
     * the default AdCall endpoint base Url target when making ad calls
     */
    @NonNull
    private String baseUrl = "https://mobile.smartadserver.com";

    /**
     * the manually defined base URL for the ad call endpoint. Allows to override the default ad server and test environment
     */
    @Nullable
    private String manualBaseUrl = null;

    // getter
    /**
     * the base URL for the ad call endpoint.
     */
    @NonNull
    public String getBaseUrl() {
        // The manual URL wins only when it is non-null and non-empty. An empty string falls back
        // to the default or server-provided URL.
        return isUsingManualBaseUrl() ? manualBaseUrl : baseUrl;
    }

    /**
     * the Manually defined base URL for the ad call endpoint. Allows to override the default ad server and test environment
     */
    @Deprecated
    public void setBaseUrl(@Nullable String baseUrl) {
        // Delegates so the same validation applies.
        setManualBaseUrl(baseUrl);
    }

    /**
     * the Manually defined base URL for the ad call endpoint. Allows to override the default ad server and test environment
     */
    public void setManualBaseUrl(@Nullable String baseUrl) {
        // A non-null string that URLUtil rejects is silently ignored and the previous manual URL
        // is kept. Null clears it.
        if (baseUrl == null || URLUtil.isValidUrl(baseUrl)) {
            this.manualBaseUrl = baseUrl;
        }
    }

    /**
     * whether or not we use a manual base URL
     */
    public boolean isUsingManualBaseUrl() {
        return (manualBaseUrl != null) && (manualBaseUrl.length() > 0);
    }

    /**
     * siteId that identifies your media property integrated into the SDK. Provided by Smart or available in your Smart Ad Server account.
     */
    private int siteId = 0;

    /**
     * siteId that identifies your media property integrated into the SDK. Provided by Smart or available in your Smart Ad Server account.
     */
    public int getSiteId() {
        return siteId;
    }

    /**
     * siteId that identifies your media property integrated into the SDK. Provided by Smart or available in your Smart Ad Server account.
     */
    void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * networkId that identifies your media property integrated into the SDK. Got from our config procedure if set.
     */
    private int networkId = 0;

    /**
     * networkId that identifies your media property integrated into the SDK. Got from our config procedure if set.
     */
    public int getNetworkId() {
        return networkId;
    }

    /**
     * networkId that identifies your media property integrated into the SDK. Got from our config procedure if set.
     */
    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * Hashmap containing the Additional parameters to add to the POST AdCall.
     */
    @NonNull
    protected HashMap<String, Object> adCallAdditionalParametersPOST = new HashMap<>();

    /**
     * Hashmap containing the Additional parameters to add to the GET AdCall.
     */
    @NonNull
    protected HashMap<String, String> adCallAdditionalParametersGET = new HashMap<>();

    /**
     * Hashmap containing the Additional parameters to add to the POST AdCall.
     */
    @NonNull
    public Map<String, Object> getAdCallAdditionalParametersPOST() {
        return adCallAdditionalParametersPOST;
    }

    /**
     * Hashmap containing the Additional parameters to add to the GET AdCall.
     */
    @NonNull
    public Map<String, String> getAdCallAdditionalParametersGET() {
        return adCallAdditionalParametersGET;
    }

    /**
     * Return the IAB frameworks (for OMSDK or MRAID) formatted in the compatible syntax for the VAST tag
     * @return String
     */
    public @Nullable String getIabFrameworksIfAny() {
        try {
            if (adCallAdditionalParametersPOST.containsKey("iabFrameworks")) {
                // Turns the list's "[a, b, c]" form into "a,b,c", and spaces inside elements are
                // removed as well. A value that is not a List, or a null value, lands in the
                // catch and yields null.
                return ((List<?>) adCallAdditionalParametersPOST.get("iabFrameworks"))
                        .toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace(" ", "");
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Remote config manager
     */
    @Nullable
    private SCSRemoteConfigManager remoteConfigManager;

    /**
     * Set when a new version of the SDK exists, preference is to update at the earliest opportunity
     */
    boolean isDeprecated = false;

    /**
     * Initializes the configuration object and binds it to the correct data fetcher class
     * @param loggingEnabled a boolean to indicate if logs are used by the SDK
     * @param automaticLocationDetectionAllowed a boolean to indicate whether the location detection is allowed to the SDK or not
     * @param forcedLocation a forced location to use in place of the automatically detected Location
     * @param customIdentifier a forced custom identifier to signify a login, a member id or a unique visitor id
     */
    SCSConfiguration(boolean loggingEnabled,
                               boolean automaticLocationDetectionAllowed,
                     @Nullable Location forcedLocation,
                     @Nullable String customIdentifier) {
        this.loggingEnabled = loggingEnabled;
        this.automaticLocationDetectionAllowed = automaticLocationDetectionAllowed;
        this.forcedLocation = forcedLocation;
        this.customIdentifier = customIdentifier;
    }

    /**
     * Leaves every field at its default, and siteId stays 0 until configure runs.
     */
    protected SCSConfiguration() {}

    /**
     * Sets the siteID for the configuration
     * @param siteId the numeric siteId provided by the Ad Server
     * @param context android.content.Context Context instance
     *
     * @deprecated The following method is deprecated. Please use configure with SCSRemoteConfigManager as param parameter. {@link #configure}
     */
    @Deprecated
    protected void configureWithSiteId(@NonNull Context context, @IntRange(from = 1) int siteId) throws ConfigurationException {
        // The URL placeholders are passed to the manager unchanged, and this configuration is
        // passed along with them.
        if (siteId > 0) {
            setSiteId(siteId);
        }
        configure(context, siteId, new SCSRemoteConfigManager(this,
                "https://sdk.sascdn.com/api/config/sdkVersionIdPlaceholder/siteIdPlaceholder",
                getQueryStringParameters()));
    }

    /**
     * Sets the siteID for the configuration
     * @param siteId the numeric siteId provided by the Ad Server
     * @param context android.content.Context Context instance
     * @param remoteConfigManager instance of SCSRemoteConfigManager to fetch remote configurations
     */
    protected synchronized void configure(@NonNull Context context, @IntRange(from = 1) int siteId, @NonNull SCSRemoteConfigManager remoteConfigManager) throws ConfigurationException {
        // Validation comes first, so a bad siteId changes nothing. The manager must be stored
        // before fetching, because fetchRemoteConfiguration does nothing while it is null.
        if (siteId <= 0) { throw new ConfigurationException("Invalid siteID: must be > 0."); }

        // initialize the Application context
        SCSUtil.initSDK(context);

        // store the siteId
        this.siteId = siteId;

        // assign the remote config manager
        this.remoteConfigManager = remoteConfigManager;

        // start fetching remote configuration
        fetchRemoteConfiguration(siteId);
    }

    /**
     * Returns the indentity for this configuration
     * @return the identity
     */
    @NonNull
    public SCSIdentity getIdentity() {
        // Throws when no application context is known yet.
        Context applicationContext = SCSUtil.getLastKnownApplicationContext();
        if (applicationContext != null) {
            return new SCSIdentity(SCSUtil.getLastKnownApplicationContext(), getCustomIdentifier());
        } else {
            throw new IllegalStateException("Application context is null and was not initialized");
        }
    }

    /**
     * Fetch remote configuration
     * @deprecated use fetchRemoteConfiguration(int siteID, boolean forceRefresh)
     */
    @Deprecated
    public void fetchRemoteConfiguration() {
        // Deprecated overloads pass siteId 0 instead of the configured one.
        fetchRemoteConfiguration(0, false);
    }

    /**
     * Fetch remote configuration
     */
    public void fetchRemoteConfiguration(int siteId) {
        fetchRemoteConfiguration(siteId, false);
    }


    /**
     * Fetch remote configuration
     * @deprecated use fetchRemoteConfiguration(int siteID, boolean forceRefresh)
     */
    @Deprecated
    public void fetchRemoteConfiguration(boolean forcedRefresh) {
        fetchRemoteConfiguration(0, forcedRefresh);
    }

    /**
     * Fetch remote configuration
     */
    public void fetchRemoteConfiguration(int siteId, boolean forcedRefresh) {
        // No-op until configure has stored a manager.
        if (remoteConfigManager != null) {
            remoteConfigManager.fetchRemoteConfiguration(siteId, forcedRefresh);
        }
    }

    /**
     * Returns the querystring parameters used on the remote config manager
     *
     * @return hashmap with values
     */
    @NonNull
    protected HashMap<String, String> getQueryStringParameters() {
        HashMap<String, String> queryStringParameters = new HashMap<>();
        // Reads siteId at call time, so the value depends on whether configure has already stored
        // it.
        queryStringParameters.put("siteid", String.valueOf(siteId));
        return queryStringParameters;
    }

    /**
     * Returns if configuration is ready to use
     *
     * @return isConfigured flag
     */
    public boolean isConfigured() {
        // True once configure has run, even before any remote configuration arrives. It does not
        // mean networkId or baseUrl were fetched.
        return this.remoteConfigManager != null;
    }

    /**
     * updates the configuration using the server provided configuration
     * @param smartConfiguration the fetched server configuration
     * @param additionalConfiguration optional additional configuration provided by publisher
     */
    protected void updateConfiguration(@NonNull Map<String, Object> smartConfiguration, @Nullable Map<String, Object> additionalConfiguration) {
        // Integer.MAX_VALUE as the SDK id means no int can exceed it. This overload therefore
        // never marks the SDK deprecated, and it has no logger to report errors.
        updateConfiguration(smartConfiguration, additionalConfiguration, null, Integer.MAX_VALUE);
    }

    /**
     * updates the configuration using the server provided configuration
     * @param smartConfiguration the fetched server configuration
     * @param additionalConfiguration optional additional configuration provided by publisher
     * @param remoteLogger remote logger for handling configuration errors by the partner
     * @param sdkDatabaseVersionId the version of the SDK
     */
    protected void updateConfiguration(@NonNull Map<String, Object> smartConfiguration,
                     @Nullable Map<String, Object> additionalConfiguration,
                                       @Nullable SCSRemoteConfigurationErrorRemoteLogger remoteLogger,
                                       int sdkDatabaseVersionId) {

        // Reset on every update, so a later configuration that no longer reports a newer version
        // clears the flag.
        isDeprecated = false;

        // retrieve latest sdk version id and compare it with the current one (aka sdkDatabaseVersionId)
        Object latestSdkVersionIdObj = smartConfiguration.get("latestSDKVersionId");
        // Only an Integer strictly above the running SDK's id marks deprecation. For example,
        // latestSDKVersionId 3200 against 3100 sets the flag, but 3100 does not. Other number
        // types such as Long are ignored.
        if (latestSdkVersionIdObj instanceof Integer && ((Integer) latestSdkVersionIdObj).intValue() > sdkDatabaseVersionId)  {
            isDeprecated = true;
            Log.w("SCSLibrary", "[SmartAdServer] Warning: a newer version of the SDK exists!");
            Object latestSDKMessageObj = smartConfiguration.get("latestSDKMessage");
            if (latestSDKMessageObj instanceof  String && !((String) latestSDKMessageObj).isEmpty()) {
                Log.w("SCSLibrary", "[SmartAdServer] " + latestSDKMessageObj);
            }
        }

        // retrieve networkId
        Object networkIdObj = smartConfiguration.get("networkId");
        // Only a positive Integer is accepted. Otherwise the previous networkId stays and, when a
        // logger is given, a wrong site id is reported.
        if (networkIdObj instanceof Integer && ((int)networkIdObj) > 0) {
            networkId = (int)networkIdObj;
        } else if (remoteLogger != null) {
            remoteLogger.logWrongSiteIDError();
        }

        // retrieve base url
        Object baseUrlObj = smartConfiguration.get("adCallBaseURL");
        // An empty or invalid URL leaves the current value in place. A manual base URL still takes
        // priority in getBaseUrl.
        if (baseUrlObj instanceof String
                && ((String) baseUrlObj).length() > 0
                && URLUtil.isValidUrl((String) baseUrlObj)) {
            baseUrl = (String) baseUrlObj;
        }

        // retrieve additional parameters
        Object adCallAdditionalParametersObject = smartConfiguration.get("adCallAdditionalParameters");

        if (adCallAdditionalParametersObject instanceof Map<?, ?>) {

            // The cast is unchecked, so key and value types are not checked here. A mismatch can
            // show up later as a ClassCastException inside the try blocks below, and it is
            // reported as invalid parameters.
            Map<String, Object> adCallAdditionalParametersMap = (Map<String, Object>) adCallAdditionalParametersObject;

            // POST and GET are parsed in separate try blocks, so a malformed section does not stop
            // the other from being applied.
            try {

                // A missing or null "post" entry is not an error and keeps the current POST map.
                Object postParametersObject = adCallAdditionalParametersMap.get("post");
                if (postParametersObject instanceof Map<?, ?>) {

                    // POST parameters are replaced by a copy of the new map, so keys from an
                    // earlier configuration disappear. Values of any type are kept.
                    Map<String, Object> postParametersMap = (Map<String, Object>) postParametersObject;

                    // save all tracking parameters
                    adCallAdditionalParametersPOST = new HashMap<>(postParametersMap);

                } else if (remoteLogger != null && postParametersObject != null) {
                    // not null value but wrong format
                    remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.POST);
                }

            } catch (Exception e) {
                // wrong format : map<String, Object> expected
                if (remoteLogger != null) {
                    remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.POST);
                }
            }

            try {

                Object getParametersObject = adCallAdditionalParametersMap.get("get");
                if (getParametersObject instanceof Map<?, ?>) {

                    Map<String, Object> getParametersMap = (Map<String, Object>) getParametersObject;
                    // GET parameters are merged into the existing map, not replaced. Keys from
                    // earlier updates stay, and new values overwrite the same keys.
                    boolean hasWrongFormatValue = false;

                    // save all tracking parameters
                    for (String key : getParametersMap.keySet()) {
                        // Non-String values are skipped, but the other entries are still stored.
                        // One error is reported after the loop, not one per key.
                        if (getParametersMap.get(key) instanceof String) {
                            adCallAdditionalParametersGET.put(key, (String)getParametersMap.get(key));
                        } else {
                            // wrong format : String value expected
                            hasWrongFormatValue = true;
                        }
                    }

                    if (hasWrongFormatValue && remoteLogger != null) {
                        remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.GET);
                    }

                } else if (remoteLogger != null && getParametersObject != null) {
                    // not null value but wrong format
                    remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.GET);
                }

            } catch (Exception e) {
                // wrong format : map<String, String> expected
                if (remoteLogger != null) {
                    remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.GET);
                }
            }
        } else if (adCallAdditionalParametersObject != null && remoteLogger != null) {
            // Reported with a null type because neither POST nor GET could be read. An absent key
            // logs nothing.
            remoteLogger.logInvalidAdditionalParameters(null);
        }

        SCSLog.getSharedInstance().logDebug(TAG, "configuration successful updated with networkId=" + networkId + " / baseUrl=" + baseUrl);
    }

    //region Overridden methods from Object

    /**
     *  Compares two SCSConfiguration class
     * @param o comparable Object
     * @return true if the Object is equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SCSConfiguration)) return false;

        SCSConfiguration that = (SCSConfiguration) o;

        // manualBaseUrl and the additional ad call parameters are not compared. Keep these fields
        // in step with hashCode.
        return loggingEnabled == that.loggingEnabled
                && automaticLocationDetectionAllowed == that.automaticLocationDetectionAllowed
                && siteId == that.siteId
                && networkId == that.networkId
                && (forcedLocation != null ? forcedLocation.equals(that.forcedLocation) : that.forcedLocation == null)
                && (customIdentifier != null ? customIdentifier.equals(that.customIdentifier) : that.customIdentifier == null)
                && (baseUrl != null ? baseUrl.equals(that.baseUrl) : that.baseUrl == null);
    }

    /**
     * Computes the HashCode of the SCSConfiguration class
     * @return hashcode of the class
     */
    @Override
    public int hashCode() {
        // Must hash exactly the fields that equals compares, so equal configurations share a hash
        // code. Booleans and ints are boxed into the array.
        return Arrays.hashCode(new Object[]{loggingEnabled,
                automaticLocationDetectionAllowed,
                forcedLocation,
                customIdentifier,
                baseUrl,
                siteId,
                networkId});
    }

    //endregion

    //region Overridden methods from SCSRemoteConfigManagerListener

    /**
     * Event triggered when the remote configuration has been fetched successfully
     * @param smartConfiguration the server provided configuration
     * @param additionalConfiguration additional configuration provided by the publisher
     */
    @Override
    public void onConfigurationFetched(@NonNull Map<String, Object> smartConfiguration, @Nullable Map<String, Object> additionalConfiguration) {
        // Goes through the overload without a logger, so deprecation is never flagged on this
        // path.
        updateConfiguration(smartConfiguration, additionalConfiguration);
    }

    /**
     * Event triggered when the remote configuration has been fetched successfully
     * @param remoteConfiguration the server provided configuration
     */
    @Override
    public void onConfigurationFetched(@NonNull SCSRemoteConfig remoteConfiguration) {}

    /**
     * Event triggered when the remote configuration could not be fetched
     * @param e the exception that caused the failure
     */
    @Override
    public void onConfigurationFetchFailed(@NonNull Exception e) {
        // log to console
        SCSLog.getSharedInstance().logError("Unable to fetch remote configuration: " + e.toString());

        // in case of network error, retry after 5 sec
        if (!(e instanceof SCSRemoteConfigManager.InvalidRemoteConfigException)) {
            // Any failure other than an invalid configuration is retried after 5 seconds. An
            // invalid configuration is not retried.
            SCSLog.getSharedInstance().logDebug(TAG, "configuration fetch failed because of a network error, retrying in 5000ms");
            // Each retry creates a new Timer, and a retry that fails again schedules another one.
            // Retries continue for as long as fetches keep failing.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // siteId is read when the task runs, so a change made in the meantime is
                    // picked up.
                    fetchRemoteConfiguration(getSiteId());
                }
            }, SCSConstants.RemoteConfig.AUTO_RETRY_DELAY);
        }

    }

    //endregion
}
