package com.smartadserver.android.library.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfigManager;
import com.smartadserver.android.coresdk.util.SCSConfiguration;
import com.smartadserver.android.coresdk.util.SCSLibraryInfo;
import com.smartadserver.android.coresdk.util.location.SCSLocationManagerDataSource;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.util.logging.SCSLogDataSource;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.util.logging.SASLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton class storing global settings for Smart ads requests.
 */
public class SASConfiguration extends SCSConfiguration implements SCSLogDataSource, SCSLocationManagerDataSource {

    static {
        // print log that contains SDK versions and revisions
        String log = "[SmartAdServer] Smart-Display-SDK DISPLAY_VERSION (DISPLAY_REVISION) / Smart-Core-SDK CORE_VERSION (CORE_REVISION)";
        // Runs once, when the class is first loaded. String.replace swaps every occurrence, and no
        // token is a substring of another, so the order of the four calls does not matter.
        log = log.replace("DISPLAY_VERSION", SASLibraryInfo.getSharedInstance().getVersion())
                .replace("DISPLAY_REVISION", SASLibraryInfo.getSharedInstance().getRevision())
                .replace("CORE_VERSION", SCSLibraryInfo.getSharedInstance().getVersion())
                .replace("CORE_REVISION", SCSLibraryInfo.getSharedInstance().getRevision());
        // Uses android.util.Log directly instead of SASLog, so this line is printed whatever the
        // logging setting is.
        Log.d("SASLibrary", log);
    }

    @Nullable
    private static SASConfiguration sharedInstance;

    /**
     * Returns the shared instance of the SASConfiguration class.
     *
     * @return a SASConfiguration instance
     */
    @NonNull
    public static SASConfiguration getSharedInstance() {
        // Created on the first call. This field is only ever assigned here, so later calls return
        // the same instance.
        if (sharedInstance == null) {
            sharedInstance = new SASConfiguration();
        }
        return sharedInstance;
    }

    /**
     * Default value. setAdCallTimeout rejects anything below 1, so the value stays at 1 or more.
     */
    @IntRange(from = 1)
    private int adCallTimeout = 10000;

    private boolean isPrimarySdk = true;

    /**
     * Constructor
     */
    SASConfiguration() {
        super();

        // Add the supported IAB API framework identifiers to the additional POST parameters of the ad call.
        Integer[] iabFrameworks = new Integer[]{1, 2, 3, 4, 5, 7};
        // Arrays.asList returns a fixed-size list backed by the array, so calling add on the
        // stored value throws UnsupportedOperationException.
        List<Integer> iabFrameworksList = Arrays.asList(iabFrameworks);
        // put replaces any "iabFrameworks" entry the parent constructor may have added to the map.
        this.adCallAdditionalParametersPOST.put("iabFrameworks", iabFrameworksList);


    }

    /**
     * Builds and returns the common query parameters, shared between the ad requests and the remote configuration request.
     *
     * @return the common query parameters
     */
    @NonNull
    @Override
    protected HashMap<String, String> getQueryStringParameters() {
        // get the common params from the parent class
        HashMap<String, String> queryParameters = super.getQueryStringParameters();

        // set the SDK version in the version parameter
        queryParameters.put("version", SASLibraryInfo.getSharedInstance().getVersion());

        return queryParameters;
    }

    /**
     * Configure the SDK and setup logging. The base URL is ignored, this simply calls {@link SASConfiguration#configure(Context, int)}.
     *
     * @param context Application context.
     * @param siteID  your site ID.
     * @param baseURL a base URL, not used.
     */
    public void configure(@NonNull Context context, @IntRange(from = 1) int siteID, @NonNull String baseURL) throws ConfigurationException {
        // baseURL is dropped; only the site ID reaches the real configuration.
        configure(context, siteID);
    }

    /**
     * Configure the SDK and setup logging. You need to call this method before doing any ad request.
     *
     * @param context Application context.
     * @param siteID  your site ID.
     */
    public void configure(@NonNull Context context, @IntRange(from = 1) int siteID) throws ConfigurationException {
        // The parent is configured before the ExoPlayer check. A missing dependency therefore
        // fails after the parent state has already been set.
        super.configure(context, siteID, remoteConfigManagerForSiteID(context, siteID));

        // Make sure that the ExoPlayer library is included in the project by trying to create a instance of its class.
        try {
            // The instance is thrown away; building it only forces the class to load. If the
            // library is absent at runtime, this raises NoClassDefFoundError.
            new DefaultBandwidthMeter();
        } catch (NoClassDefFoundError e) {
            // This is unchecked rather than ConfigurationException, so callers that catch only
            // ConfigurationException will not catch it.
            throw new RuntimeException("Missing dependency to the ExoPlayer library required by the Smart Display SDK. For more information please check the documentation: https://documentation.adsdk.example/displaySDK/android/gettingstarted.html.");
        }

        // Starts the Open measurement SDK.
        SCSOpenMeasurementManager openMeasurementManager = SCSOpenMeasurementManager.getInstance();
        // Reached only if both the parent configure and the dependency check succeed; Open
        // Measurement stays uninitialized if either throws.
        openMeasurementManager.initialize(context, SASLibraryInfo.getSharedInstance().getVersion());
    }

    //region SDK Remote Configuration

    /**
     * Returns the SCSRemoteConfigManager that can be used to retrieve the site ID configuration from the Smart server
     *
     * @param context the context, whose application context keeps the configuration cache
     * @param siteID the site ID
     * @return the SCSRemoteConfigManager instance corresponding to the site ID
     */
    private SCSRemoteConfigManager remoteConfigManagerForSiteID(@NonNull Context context, int siteID) {
        // build the remote configuration URL to get the remote configuration from Smart servers
        // and inject the site ID in the URL
        String remoteConfigURLString = SASConstants.RemoteConfig.URL.replace("VERSIONID_PLACEHOLDER", String.valueOf(SASConstants.SDK_VERSION_ID))
                .replace("SITEID_PLACEHOLDER", "" + siteID);

        // For site ID 1234, the URL path ends in /3032/1234, using SDK_VERSION_ID and the site ID
        // in that order.
        return new SCSRemoteConfigManager(context.getApplicationContext(), this, remoteConfigURLString, null, SASConstants.SDK_VERSION_ID);
    }

    //endregion

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any subclass instance passes this check; the actual comparison is left to
        // SCSConfiguration.
        if (!(obj instanceof SASConfiguration)) {
            return false;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode of a single element gives 31 + super.hashCode(). That stays consistent
        // with equals, which also depends only on the parent.
        return Arrays.hashCode(new Object[]{
                super.hashCode()
        });
    }

    //region Implementation of SCSLogDataSource

    /**
     * Returns whether logs of the given level should be output: all levels when logging is enabled, errors always.
     *
     * @param level the log level
     * @return {@code true} if logs of this level are enabled
     */
    public boolean isLogEnabled(@NonNull SCSLog.Level level) {
        // ERROR always passes, so errors are output even when logging is disabled.
        return this.isLoggingEnabled() || level == SCSLog.Level.ERROR;
    }

//endregion

    //region Accessors to properties implemented in SCSConfiguration

    @Override
    public boolean isLoggingEnabled() {
        // These accessor overrides only delegate to SCSConfiguration and add no behaviour.
        return super.isLoggingEnabled();
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {

        super.setLoggingEnabled(enabled);
    }

    @Override
    public boolean isAutomaticLocationDetectionAllowed() {
        return super.isAutomaticLocationDetectionAllowed();
    }

    @Override
    public void setAutomaticLocationDetectionAllowed(boolean automaticLocationDetectionAllowed) {

        super.setAutomaticLocationDetectionAllowed(automaticLocationDetectionAllowed);
    }

    @Override
    public Location getForcedLocation() {
        return super.getForcedLocation();
    }

    @Override
    public void setForcedLocation(Location forcedLocation) {
        super.setForcedLocation(forcedLocation);
    }

    @Override
    public String getCustomIdentifier() {
        return super.getCustomIdentifier();
    }

    @Override
    public void setCustomIdentifier(String customIdentifier) {
        super.setCustomIdentifier(customIdentifier);
    }

    //endregion

// region Remote configuration update

    /**
     * Callback method which will be called by the SCSRemoteConfigManager when a new remote SDK configuration value is fetched with success.
     *
     * @param smartConfiguration     the Smart configuration part of the remote configuration
     * @param additionalConfiguration the extra/additional configuration part of the remote configuration
     */
    protected void updateConfiguration(@NonNull Map<String, Object> smartConfiguration, @Nullable Map<String, Object> additionalConfiguration) {

        // handle remote logger item
        if (additionalConfiguration != null) {
            // The instanceof test also rejects a null value, so a missing or malformed "logger"
            // entry is ignored. The cast does not check key or value types inside the map.
            if (additionalConfiguration.containsKey("logger") && additionalConfiguration.get("logger") instanceof Map) {
                SASRemoteLogger.getSharedInstance().configureFromRemoteConfig((Map<String, Object>) additionalConfiguration.get("logger"));
            }
        }

        // The remote logger is configured from the additional configuration before the parent
        // processes the rest.
        super.updateConfiguration(smartConfiguration, additionalConfiguration, new SASRemoteLoggerManager(), SASConstants.SDK_VERSION_ID);
    }

//endregion

    //region Various

    public void setAdCallTimeout(@IntRange(from = 1) int timeout) {
        // The annotation is not enforced at runtime. A value of 0 or below keeps the previous
        // timeout and only logs an error.
        if (timeout > 0) {
            adCallTimeout = timeout;
        } else {
            SASLog.getSharedInstance().logError("The adCallTimeout value must be > 0.");
        }
    }

    public int getAdCallTimeout() {
        return adCallTimeout;
    }

    public boolean isPrimarySdk() {
        return isPrimarySdk;
    }

    public void setPrimarySdk(boolean primarySdk) {
        isPrimarySdk = primarySdk;
    }

//endregion

    //region Legacy methods

    @Override
    public void setManualBaseUrl(@Nullable String manualBaseUrl) {
        super.setManualBaseUrl(manualBaseUrl);
    }

//endregion
}
