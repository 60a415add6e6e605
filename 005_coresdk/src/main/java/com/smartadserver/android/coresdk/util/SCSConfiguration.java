package com.smartadserver.android.coresdk.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfigManager;
import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfigManagerListener;
import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteConfigurationErrorRemoteLogger;
import com.smartadserver.android.coresdk.util.identity.SCSIdentity;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the SDK settings and receives the remote config results; a successful fetch can overwrite
 * networkId, baseUrl and both additional-parameter maps.
 */
public class SCSConfiguration implements SCSRemoteConfigManagerListener {


    /**
     * Exception thrown when the configuration is invalid.
     */
    public class ConfigurationException extends RuntimeException {
        /**
         * This is a non-static inner class, so an instance can only be created through an
         * enclosing SCSConfiguration.
         */
        ConfigurationException(String errorMessage) {
            super(errorMessage);
        }
    }

    /*
     * SDK Logging config
     */

    private boolean loggingEnabled = false;
    /**
     * Unlike the other flags, this one starts enabled.
     */
    private boolean transientIdEnabled = true;

    /**
     * If set to <code>true</code> allow the SDK to automatically detect the device location, and send it. This method
     * might have no effect, depending on device location performance.
     */
    private boolean automaticLocationDetectionAllowed = false;


    /**
     * Forced location that will be used. If set to a non null value,
     * The SDK will use this location instead of trying to detect the device location.
     */
    @Nullable
    private Location forcedLocation = null;


    /**
     * An arbitrary identifier to add to SDK calls, allowing to track a user based on your own ID system.
     * <p/>
     * Warning : This should not be used for personal identification.
     */
    @Nullable
    private String customIdentifier = null;


    /**
     * Base Url of the current network to be used in ad calls
     * <p>The default baseUrl is the classic SmartAdServer url.</p>
     */
    @NonNull
    private String baseUrl = "https://mobile.smartadserver.com";

    /**
     * Base Url manually set through  {@code setBaseUrl()}.
     * A manually set Base Url is used instead of the default one
     */
    @Nullable
    private String manualBaseUrl = null;


    /**
     * User's site id informed in the SDK setup, and used to request adRequests.
     * <p>A not initialized siteId has a 0 value.</p>
     */
    private int siteId = 0;


    /**
     * Id of the network of the site,  configured in the SDK setup to request ads to the good networkId.
     */
    private int networkId = 0;


    /**
     * <p>
     * A dictionary of additional parameters to append to ad calls, and where values are send using the HTTP POST method.
     * Adjust SCSRequestBuilder for request-specific parameters and SCSTargeting for targeting ones.
     * </p>
     * <p>
     * Keys of the dictionary must be lowercase and contain no white spaces.
     * </p>
     */
    @NonNull
    protected HashMap<String, Object> adCallAdditionalParametersPOST = new HashMap<>();

    /**
     * A dictionary of additional parameters to append to ad calls, and where values are send using the HTTP GET method.
     * Adjust SCSRequestBuilder for request-specific parameters and SCSTargeting for targeting ones.
     * <p>
     * Keys of the dictionary must be lowercase and contain no white spaces.
     */
    @NonNull
    protected HashMap<String, String> adCallAdditionalParametersGET = new HashMap<>();


    /*
      Remote configuration manager
     */
    @Nullable
    private SCSRemoteConfigManager remoteConfigManager;

    /*
     * True if this SDK is deprecated
     * If false: can be completely false if the config was not successfully fetched, but the value don't mater,
     * since the rest of the SDK has a logic that don't depend on the config if it was not configured.
     */
    boolean isDeprecated = false;


    /*
     * Getters
     */

    /**
     * <p>isLoggingEnabled.</p>
     *
     * @return a boolean.
     */
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * <p>Setter for the field <code>loggingEnabled</code>.</p>
     *
     * @param loggingEnabled a boolean.
     */
    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * <p>isTransientIdEnabled.</p>
     *
     * @return a boolean.
     */
    public boolean isTransientIdEnabled() {
        return transientIdEnabled;
    }

    /**
     * <p>Setter for the field <code>transientIdEnabled</code>.</p>
     *
     * @param transientIdEnabled a boolean.
     */
    public void setTransientIdEnabled(boolean transientIdEnabled) {
        this.transientIdEnabled = transientIdEnabled;
    }

    /**
     * <p>isAutomaticLocationDetectionAllowed.</p>
     *
     * @return a boolean.
     */
    public boolean isAutomaticLocationDetectionAllowed() {
        return automaticLocationDetectionAllowed;
    }

    /**
     * <p>Setter for the field <code>automaticLocationDetectionAllowed</code>.</p>
     *
     * @param automaticLocationDetectionAllowed a boolean.
     */
    public void setAutomaticLocationDetectionAllowed(boolean automaticLocationDetectionAllowed) {
        this.automaticLocationDetectionAllowed = automaticLocationDetectionAllowed;
    }

    /**
     * <p>Getter for the field <code>forcedLocation</code>.</p>
     *
     * @return a {@link Location} object.
     */
    @Nullable
    public Location getForcedLocation() {
        return forcedLocation;
    }

    /**
     * <p>Setter for the field <code>forcedLocation</code>.</p>
     *
     * @param forcedLocation a {@link Location} object.
     */
    public void setForcedLocation(@Nullable Location forcedLocation) {
        this.forcedLocation = forcedLocation;
    }

    /**
     * <p>Getter for the field <code>customIdentifier</code>.</p>
     *
     * @return a {@link String} object.
     */
    @Nullable
    public String getCustomIdentifier() {
        return customIdentifier;
    }

    /**
     * <p>Setter for the field <code>customIdentifier</code>.</p>
     *
     * @param customIdentifier a {@link String} object.
     */
    public void setCustomIdentifier(@Nullable String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    /**
     * <p>Getter for the field <code>baseUrl</code>.</p>
     *
     * @return Base Url manually set through  {@code setBaseUrl()}.
     * Returns default baseUrl if manualBaseUrl is not set or empty.
     */
    @NonNull
    public String getBaseUrl() {
        // A manual URL wins only when it is non-null and non-empty; otherwise the remote or
        // default baseUrl is returned.
        return manualBaseUrl != null && manualBaseUrl.length() > 0 ?
                manualBaseUrl : baseUrl;
    }


    /**
     * Method to override default Base Url (advanced use only - should be used only if you know what you are doing)
     *
     * @param baseURL overriding of the default base url to use.
     *                Set null to restore default Base Url. If non null, this value must be a valid url.
     */
    public void setBaseUrl(@Nullable String baseURL) {
        setManualBaseUrl(baseURL);
    }


    /**
     * Method to override default Base Url (advanced use only - should be used only if you know what you are doing)
     *
     * @param baseURL overriding of the default base url to use.
     *                Set null to restore default Base Url. If non null, this value must be a valid url.
     */
    public void setManualBaseUrl(@Nullable String baseURL) {
        // An invalid URL is dropped silently and the previous manual value is kept; null clears
        // the override.
        if (baseURL == null || URLUtil.isValidUrl(baseURL)) {
            manualBaseUrl = baseURL;
        }
    }


    /**
     * <p>Getter for the field <code>siteId</code>.</p>
     *
     * @return a int.
     */
    public int getSiteId() {
        return siteId;
    }

    /**
     * <p>Setter for the field <code>siteId</code>.</p>
     */
    void setSiteId(int siteId) {
        // Package-private; configure also sets siteId, after it has validated it.
        this.siteId = siteId;
    }

    /**
     * <p>Getter for the field <code>networkId</code>.</p>
     *
     * @return a int.
     */
    public int getNetworkId() {
        return networkId;
    }

    /**
     * Setter for network id. By default this value is set through remote configuration, this method allows to overrides this value with a custom one.
     * <p>
     * Warning: you should use this method only if you know what you're doing.
     * </p>
     *
     * @param networkId Id of the network of the site,  configured in the SDK setup to request ads to the good networkId.
     */
    public void setNetworkId(int networkId) {
        // A later remote update with a positive networkId overwrites this value.
        this.networkId = networkId;
    }

    /**
     * <p>
     * Returns A dictionary of additional parameters to append to ad calls, and where values are send using the HTTP POST method.
     * <p>
     * Keys of the dictionary must be lowercase and contain no white spaces.
     * </p>
     * <p><i>Implementation detail: this method returns a generic map. If you need to add a list,
     * it must be an ArrayList, as {@link #getIabFrameworksIfAny()} casts to ArrayList.</i></p>
     *
     * @return a {@link Map} object.
     */
    @NonNull
    public Map<String, Object> getAdCallAdditionalParametersPOST() {
        // Returns the live map, so edits change later ad calls; a remote update replaces the whole
        // map, and references held from before then go stale.
        return adCallAdditionalParametersPOST;
    }

    /**
     * <p>
     * A dictionary of additional parameters to append to ad calls, and where values are send using the HTTP GET method.
     * <p>
     * Keys of the dictionary must be lowercase and contain no white spaces.
     * </p>
     *
     * @return a {@link Map} object.
     */
    @NonNull
    public Map<String, String> getAdCallAdditionalParametersGET() {
        // Also the live map; remote updates add into it instead of replacing it, so entries from
        // earlier fetches or from callers stay in place.
        return adCallAdditionalParametersGET;
    }


    /**
     * Returns the list of IAB frameworks witch can be used to call the ads or null if no frameworks in remote conf
     *
     * @return a {@link String} object as a formatted list of all the available IAB frameworks or null.
     */
    @Nullable
    public String getIabFrameworksIfAny() {
        try {
            // Absent key returns null, the same result as any failure below.
            if (!adCallAdditionalParametersPOST.containsKey("iabFrameworks"))
                return null;
            // retrieving the ArrayList from the HashMap could throw a ClassCastException
            // turns "[a, b]" into "a,b"
            return ((ArrayList) adCallAdditionalParametersPOST.get("iabFrameworks")).toString()
                    .replace("[", "").replace("]", "").replace(" ", "");
        } catch (Exception e) {
            // A value that is not an ArrayList, or any other exception, also yields null. For
            // example, ["a", "b"] becomes "a,b", and spaces inside an element are stripped too.
            return null;
        }
    }


    /*
     * Cstors
     */
    SCSConfiguration(boolean isLoggingEnabled, boolean automaticLocationDetectionAllowed, @Nullable Location forcedLocation, @Nullable String customIdentifier) {
        // siteId and networkId stay 0 here until configure runs or a remote update arrives.
        loggingEnabled = isLoggingEnabled;
        this.automaticLocationDetectionAllowed = automaticLocationDetectionAllowed;
        this.forcedLocation = forcedLocation;
        this.customIdentifier = customIdentifier;
    }

    protected SCSConfiguration() {
    }


    /**
     * <p>configureWithSiteId.</p>
     *
     * @param siteId a int.
     * @throws ConfigurationException if the siteId is invalid.
     */
    protected void configureWithSiteId(@NonNull Context context, @IntRange(from = 1) int siteId) throws ConfigurationException {
        // Each call builds a new remote config manager, and configure replaces the previous one
        // with it.
        if (siteId > 0) {
            setSiteId(siteId);
        }
        configure(context, siteId, new SCSRemoteConfigManager(this,
                "https://sdk.sascdn.com/api/config/sdkVersionIdPlaceholder/siteIdPlaceholder",
                getQueryStringParameters()));
    }

    /**
     * <p>configure.</p>
     *
     * @param siteId              a int.
     * @param remoteConfigManager Remote config manager to use. Must be an instance of a class inheriting from {@link SCSRemoteConfigManager}.
     * @throws ConfigurationException if the siteId is invalid.
     */
    protected synchronized void configure(@NonNull Context context,
                                          @IntRange(from = 1) int siteId,
                                          @NonNull SCSRemoteConfigManager remoteConfigManager) throws ConfigurationException {

        // The check runs before any side effect, so a rejected siteId leaves the previous siteId
        // and manager untouched.
        if (siteId <= 0) {
            throw new ConfigurationException("Invalid siteID: must be > 0.");
        }

        SCSUtil.initSDK(context);


        // Configure the SDK
        this.siteId = siteId;
        // Storing the manager is what makes isConfigured return true, even before any fetch
        // completes.
        this.remoteConfigManager = remoteConfigManager;


        // Fetch the remote configuration
        fetchRemoteConfiguration();
    }


    /**
     * <p>getIdentity.</p>
     *
     * @return a new identity built from the last known application context and the custom identifier.
     */
    @NonNull
    public SCSIdentity getIdentity() {
        Context context = SCSUtil.getLastKnownApplicationContext();
        // Throws when no application context has been recorded yet, rather than building an
        // identity without one.
        if (context == null) {
            // want to be sure that this never happen in production. Will at least crash during debug
            throw new IllegalStateException("Application context is null and was not initialized");
        }

        return new SCSIdentity(
                SCSUtil.getLastKnownApplicationContext(),
                getCustomIdentifier()
        );
    }

    /**
     * <p>fetchRemoteConfiguration.</p>
     */
    public void fetchRemoteConfiguration() {
        // Fetches that are not started by the user go through this overload, including the timed
        // retry.
        fetchRemoteConfiguration(false);
    }

    /**
     * <p>fetchRemoteConfiguration.</p>
     */
    public void fetchRemoteConfiguration(boolean triggeredByUser) {
        // Does nothing until configure has set a manager.
        if (remoteConfigManager != null) {
            remoteConfigManager.fetchRemoteConfiguration(triggeredByUser);
        }
    }

    /**
     * The query parameters to send along with the remote configuration URL.
     *
     * @return a {@link HashMap} containing all the parameters.
     */
    @NonNull
    protected HashMap<String, String> getQueryStringParameters() {
        HashMap<String, String> queryStringParameters = new HashMap<>();
        // The value is 0 while no siteId has been stored.
        queryStringParameters.put("siteid", String.valueOf(siteId));

        return queryStringParameters;
    }


    /*
     * Other methods
     */

    /**
     * True if the SDK is configured, i.e. a remote config manager has been set by configure (will
     * return true even is the configuration has not been fetched yet from remote.)
     *
     * @return true if the SDK was configured, false otherwise.
     */
    public boolean isConfigured() {
        return (remoteConfigManager != null);
    }


    /**
     * <p>updateConfiguration.</p>
     *
     * @param smartConfiguration      Remote configuration containing all the parameters.
     * @param additionalConfiguration Remote configuration containing additional parameters (User defined)
     */
    protected void updateConfiguration(@NonNull Map<String, Object> smartConfiguration,
                                       @Nullable Map<String, Object> additionalConfiguration) {
        // With Integer.MAX_VALUE as the SDK version id, no remote latestSDKVersionId can be
        // larger, so isDeprecated always ends false. Errors are not logged because there is no
        // remote logger.
        updateConfiguration(smartConfiguration, additionalConfiguration, null, Integer.MAX_VALUE);
    }

    /**
     * <p>updateConfiguration.</p>
     *
     * @param smartConfiguration      Remote configuration containing all the parameters.
     * @param additionalConfiguration Remote configuration containing additional parameters (User defined)
     * @param remoteLogger            Called each time an error occurs
     * @param sdkDatabaseVersionId    Id number of the SDK, used for deprecation warning
     */
    protected void updateConfiguration(@NonNull Map<String, Object> smartConfiguration,
                                       @Nullable Map<String, Object> additionalConfiguration,
                                       @Nullable SCSRemoteConfigurationErrorRemoteLogger remoteLogger,
                                       int sdkDatabaseVersionId) {

        // reset the deprecation flag (for the case the webside responded with an SDK not deprecated, but the web site is updated again)
        isDeprecated = false;
        // SDK deprecation check
        Object latestSDKVersionIdRaw = smartConfiguration.get("latestSDKVersionId");
        // Only an Integer counts. For example, a remote value of 42 against an SDK id of 40 sets
        // the flag, while 40 or a String does not.
        if (latestSDKVersionIdRaw instanceof Integer) {
            if ((Integer) latestSDKVersionIdRaw > sdkDatabaseVersionId) {
                isDeprecated = true;
                Log.w("SCSLibrary", "[SmartAdServer] " + "Warning: a newer version of the SDK exists!");

                // display custom deprecation message if any.
                Object latestSDKMessageRaw = smartConfiguration.get("latestSDKMessage");
                if (latestSDKMessageRaw instanceof String && !((String) latestSDKMessageRaw).isEmpty()) {
                    Log.w("SCSLibrary", "[SmartAdServer] " + latestSDKMessageRaw);
                }
            }
        }

        // Network Id
        Object networkId = smartConfiguration.get("networkId");
        // Only a positive Integer is accepted; otherwise the previous networkId is kept and the
        // error is logged, including when the key is missing.
        if (networkId instanceof Integer && (Integer) networkId > 0) {
            this.networkId = (Integer) networkId;
        } else {
            if (remoteLogger != null) {
                remoteLogger.logWrongSiteIDError();
            }
        }

        // Base URL
        Object baseUrl = smartConfiguration.get("adCallBaseURL");
        // baseUrl is replaced only by a non-empty, valid URL. manualBaseUrl is not touched, so it
        // still takes precedence in getBaseUrl.
        if ((baseUrl instanceof String) && (((String) baseUrl).length() > 0) && URLUtil.isValidUrl((String) baseUrl)) {
            this.baseUrl = (String) baseUrl;
        }

        // Additional parameters
        Object adCallAdditionalParameters = smartConfiguration.get("adCallAdditionalParameters");
        if (adCallAdditionalParameters instanceof Map) {
            Map adCallAdditionalParametersMap = (Map) adCallAdditionalParameters;

            // POST parameters
            try {
                Object postParameters = adCallAdditionalParametersMap.get("post");
                if (postParameters instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> postAdCallAdditionalParameters = (Map<String, Object>) postParameters;
                    // The remote map is copied, not shared, and the copy replaces every previous
                    // POST entry.
                    adCallAdditionalParametersPOST = new HashMap<>(postAdCallAdditionalParameters);
                } else {
                    // a missing field is not an error, a non-map one is
                    if (remoteLogger != null && postParameters != null) {
                        remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.POST);
                    }
                }
            } catch (Exception e) {
                if (remoteLogger != null) {
                    remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.POST);
                }
            }

            // GET parameters
            try {
                Object getParameters = adCallAdditionalParametersMap.get("get");
                if (getParameters instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> getAdCallAdditionalParameters = (Map<String, Object>) getParameters;
                    boolean invalidParameterDetected = false;
                    // Get Values are expected to be Strings!
                    // so we do a little workaround to successfully put String only in our targeting dictionary
                    for (String key : getAdCallAdditionalParameters.keySet()) {
                        // Non-String values are skipped one by one while the valid ones are still
                        // applied; a single error is logged per update however many values were
                        // skipped.
                        if (getAdCallAdditionalParameters.get(key) instanceof String) {
                            adCallAdditionalParametersGET.put(key, (String) getAdCallAdditionalParameters.get(key));
                        } else {
                            invalidParameterDetected = true;
                        }
                    }
                    if (invalidParameterDetected && remoteLogger != null) {
                        remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.GET);
                    }
                } else {
                    // a missing field is not an error, a non-map one is
                    if (remoteLogger != null && getParameters != null) {
                        remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.GET);
                    }
                }
            } catch (Exception e) {
                if (remoteLogger != null) {
                    remoteLogger.logInvalidAdditionalParameters(SCSRemoteConfigurationErrorRemoteLogger.AdCallAdditionalParametersType.GET);
                }
            }

        } else if (adCallAdditionalParameters != null) { // the field is a object, but not a map == invalid
            if (remoteLogger != null) {
                remoteLogger.logInvalidAdditionalParameters(null);
            }
        }

        SCSLog.getSharedInstance().logDebug(TAG, "configuration successful updated with " +
                "networkId=" + this.networkId + " / " + "baseUrl=" + this.baseUrl);
    }


    /*
     * Equality methods
     */

    /**
     * <p>equals.</p>
     *
     * @param o a {@link Object} object.
     * @return a boolean.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SCSConfiguration)) return false;

        SCSConfiguration that = (SCSConfiguration) o;

        // The comparison uses the stored baseUrl, not getBaseUrl. Two configurations that differ
        // only in manualBaseUrl, transientIdEnabled or the additional parameters are therefore
        // equal.
        return loggingEnabled == that.loggingEnabled
                && automaticLocationDetectionAllowed == that.automaticLocationDetectionAllowed
                && siteId == that.siteId
                && networkId == that.networkId
                && (forcedLocation != null ? forcedLocation.equals(that.forcedLocation) : that.forcedLocation == null)
                && (customIdentifier != null ? customIdentifier.equals(that.customIdentifier) : that.customIdentifier == null)
                && (baseUrl != null ? baseUrl.equals(that.baseUrl) : that.baseUrl == null);
    }

    /**
     * <p>hashCode.</p>
     *
     * @return a int.
     */
    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the two methods consistent.
        return Arrays.hashCode(new Object[]{loggingEnabled,
                automaticLocationDetectionAllowed,
                forcedLocation,
                customIdentifier,
                baseUrl,
                siteId,
                networkId
        });
    }

    @Override
    public void onConfigurationFetched(@NonNull Map<String, Object> smartConfiguration, @Nullable Map<String, Object> additionalConfiguration) {
        // Goes through the two-argument update, so deprecation checking and remote error logging
        // are both off for fetched configurations.
        updateConfiguration(smartConfiguration, additionalConfiguration);
    }

    @Override
    public void onConfigurationFetchFailed(@NonNull Exception e) {
        SCSLog.getSharedInstance().logError("Unable to fetch remote configuration: " + e.toString());
        // if there was an InvalidRemoteConfigException it means the server sent invalid json,
        // so retrying is pointless. If it's an other kind of exception, like network issues,
        // retry some time later.
        if (!(e instanceof SCSRemoteConfigManager.InvalidRemoteConfigException)) {
            SCSLog.getSharedInstance().logDebug(TAG, "configuration fetch failed because of a network error, retrying in " + 5000 + "ms");
            // Every failure creates its own Timer, so a retry is never tied to a previous one.
            Timer t = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    fetchRemoteConfiguration();
                }
            };
            // Delay in milliseconds; it must match the 5000 printed in the debug message above.
            t.schedule(task, 5000L);
        }
    }

    /**
     * The simple class name, used as the log tag.
     */
    public static final String TAG = SCSConfiguration.class.getSimpleName();
}
