package com.smartadserver.android.coresdk.components.remoteconfig;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.SCSJSONUtil;
import com.smartadserver.android.coresdk.util.SCSUrlUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.cachemanager.SCSPropertyCacheManager;
import com.smartadserver.android.coresdk.util.cachemanager.SCSPropertyCacheManagerImpl;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SCSRemoteConfigManager
 *
 * Remote configuration fetching & caching utility
 *
 */
public class SCSRemoteConfigManager {

    /* String TAG for logging. */
    public static final String TAG = SCSRemoteConfigManager.class.getSimpleName();

    @NonNull
    private final SCSRemoteConfigManagerListener listener;

    @NonNull
    private final String urlString;

    @Nullable
    private final HashMap<String, String> queryStringParameters;

    @NonNull
    private final String configCacheKey;

    @NonNull
    private final OkHttpClient okHttpClient;

    @Nullable
    private final SCSPropertyCacheManager cacheManager;

    /**
     * Exception thrown if the remote config JSON can't be used.
     */
    public class InvalidRemoteConfigException extends Exception {
        InvalidRemoteConfigException() {
            super("Remote configuration cannot be empty");
        }

        InvalidRemoteConfigException(@NonNull String remoteJSON) {
            super("Invalid remote configuration: " + remoteJSON);
        }
    }

    /**
     * -1 means no configuration has been applied yet, so shouldFetchConfiguration() returns true
     * until setupConfig succeeds once.
     */
    private long currentExpirationDate = -1;

    /**
     * Site ID of the last fetch.
     */
    private int siteId = 0;

    /**
     * Constructor
     * @param listener Listener to be notified of remote configuration fetch status
     * @param urlString URL string to fetch configuration
     * @param queryStringParameters Query string parameters to add to the base urlString argument
     * @deprecated use {@link SCSRemoteConfigManager#SCSRemoteConfigManager(Context, SCSRemoteConfigManagerListener, String, HashMap, int)} instead.
     */
    @Deprecated
    public SCSRemoteConfigManager(@NonNull SCSRemoteConfigManagerListener listener, @NonNull String urlString, @Nullable HashMap<String, String> queryStringParameters) {
        // The deprecated path always uses versionId 0, so it reads and writes the cache key
        // "SCSRemoteConfig0". It caches only if a last known application context is available.
        this(SCSUtil.getLastKnownApplicationContext(), listener, urlString, queryStringParameters, 0);
    }

    /**
     * Constructor.
     *
     * @param context optional {@link Context}, used for local caching if provided.
     * @param listener Listener to be notified of remote configuration fetch status.
     * @param urlString base URL string to fetch configuration.
     * @param queryStringParameters nullable query string parameters to append to the base urlString argument.
     * @param versionId The Id of current SDK version, part of the local cache key.
     */
    public SCSRemoteConfigManager(@Nullable Context context, @NonNull SCSRemoteConfigManagerListener listener, @NonNull String urlString, @Nullable HashMap<String, String> queryStringParameters, int versionId) {
        // Local caching is enabled only when a context is given. With a null context every fetch
        // depends on the network alone.
        this(listener, urlString, queryStringParameters, versionId, SCSUtil.getSharedOkHttpClientWithoutCookies(), context != null ? new SCSPropertyCacheManagerImpl(context) : null);
    }

    /* Package-private constructor allowing injection of the HTTP client and cache manager. */
    SCSRemoteConfigManager(@NonNull SCSRemoteConfigManagerListener listener, @NonNull String urlString, @Nullable HashMap<String, String> queryStringParameters, int versionId, @NonNull OkHttpClient okHttpClient, @Nullable SCSPropertyCacheManager cacheManager) {
        this.listener = listener;
        this.urlString = urlString;
        this.queryStringParameters = queryStringParameters;
        // The SDK version is part of the key, so a configuration cached by one version is never
        // loaded by another. For example, versionId 7120 gives "SCSRemoteConfig7120".
        this.configCacheKey = "SCSRemoteConfig" + versionId;
        this.okHttpClient = okHttpClient;
        this.cacheManager = cacheManager;
    }

    /**
     * Fetches remote configuration and calls listener based on fetch result
     * @param forceRequest true to request remote configuration fetch even if cached configuration shouldn't be refreshed yet
     */
    public void fetchRemoteConfiguration(boolean forceRequest) {
        fetchRemoteConfiguration(siteId, forceRequest);
    }

    /**
     * Fetches remote configuration and calls listener based on fetch result
     * @param siteId the site ID put in place of the URL's site ID placeholder, if any
     * @param forceRequest true to request remote configuration fetch even if cached configuration shouldn't be refreshed yet
     */
    public void fetchRemoteConfiguration(int siteId, boolean forceRequest) {
        this.siteId = siteId;

        // forceRequest skips the expiration check. It does not skip loading the cached
        // configuration first.
        if (forceRequest || shouldFetchConfiguration()) {
            fetchRemoteConfiguration();
        }

    }

    /**
     * GET request done to fetch remote config and init the manager.
     * On success, sets up a parse strategy of the JSON response.
     * On error, calls the listener method for configuration fetch failure to manage it.
     */
    private void fetchRemoteConfiguration() {

        // load the cached config first, if any
        if (cacheManager != null) {
            // A cached configuration is applied before the network call. The listener can
            // therefore be notified twice: first from the cache, then from the response. Applying
            // the cache also resets the expiration date from the current time.
            String cachedConfig = cacheManager.getString(configCacheKey, null);
            if (cachedConfig != null && !cachedConfig.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(cachedConfig);
                    setupConfig(json);
                } catch (JSONException e) {
                    // do nothing
                }
            }
        }

        String remoteConfigUrl = urlString.replace(SCSConstants.RemoteConfig.SITE_ID_PLACEHOLDER, String.valueOf(siteId));
        if (queryStringParameters != null) {
            String queryString = SCSUrlUtil.getQueryStringFromParametersMap(queryStringParameters);
            // A "?" is always added, so urlString must not already carry a query string of its
            // own.
            remoteConfigUrl = remoteConfigUrl + "?" + queryString;
        }

        Request request = new Request.Builder().url(remoteConfigUrl).build();

        // The call is asynchronous. The callbacks, and so the listener and the setupConfig writes,
        // run on an OkHttp thread rather than the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {

            //The request has been successful, time to parse it.
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String content = response.body().string();
                    if (content != null) {
                        try {
                            JSONObject json = new JSONObject(content);
                            setupConfig(json);
                        } catch (JSONException e) {
                            // A body that is not a JSON object reports the exception without the
                            // payload text.
                            handleConfigFailure(new InvalidRemoteConfigException());
                        }
                    }
                } else {
                    handleConfigFailure(new InvalidRemoteConfigException());
                }

                // Closing releases the connection. Failures while closing are ignored because the
                // result has already been delivered.
                try{
                    response.close();
                }catch (Exception ignored){}
            }

            // The request hasn't been successful, let's stop.
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network-level failures pass the original IOException through unchanged.
                handleConfigFailure(e);
            }
        });
    }

    /**
     * Returns whether the configuration should be fetched again.
     */
    boolean shouldFetchConfiguration() {
        // Configuration request must be done again if this method has never been called or the currently cached configuration has expired
        return currentExpirationDate < 0 || currentExpirationDate < System.currentTimeMillis();
    }

    /**
     * Sets up manager with config, caches it and notifies the listener.
     */
    private void setupConfig(@NonNull JSONObject jsonConfig) {
        try {

            // An invalid configuration changes neither the expiration date nor the cache, and the
            // listener is told of the failure.
            if (!jsonConfigIsValid(jsonConfig)) {
                handleConfigFailure(new InvalidRemoteConfigException(jsonConfig.toString()));
                return;
            }

            // TTL is in seconds. It is cast to long before the multiplication so large values
            // cannot overflow int. For example, 3600 gives 3,600,000 ms. Anything above
            // 604,800,000 ms (7 days) is capped to it.
            long mSCSRemoteConfigTTL = (long)jsonConfig.optInt("TTL")*1000;
            if (mSCSRemoteConfigTTL > SCSConstants.RemoteConfig.MAX_TTL) {
                SCSLog.getSharedInstance().logDebug(TAG, "TTL configuration was larger than 604800000 and has forced to 604800000");
                mSCSRemoteConfigTTL = SCSConstants.RemoteConfig.MAX_TTL;
            }

            // The expiration is set before the maps are extracted. If extraction then throws, the
            // new expiration stays set even though the failure is reported.
            currentExpirationDate = System.currentTimeMillis() + mSCSRemoteConfigTTL;

            // smart configuration
            Map<String, Object> smartConfiguration = smartConfigurationFromJSON(jsonConfig);

            // additional configuration
            Map<String, Object> additionalConfiguration = additionalConfigurationFromJSON(jsonConfig);

            // The cache is written only after both maps have been built. A configuration that
            // fails extraction never replaces the previously cached one.
            if (cacheManager != null) {
                cacheManager.setString(configCacheKey, jsonConfig.toString());
            }
            // additionalConfiguration is null when the JSON has no extra dictionary entries.
            listener.onConfigurationFetched(smartConfiguration, additionalConfiguration);
            listener.onConfigurationFetched(new SCSRemoteConfig(smartConfiguration, additionalConfiguration));
        } catch (JSONException e) {
            handleConfigFailure(new InvalidRemoteConfigException(jsonConfig.toString()));
        }
    }

    /**
     * Handler of remote config failure.
     * @param e exception from the failure
     */
    private void handleConfigFailure(@NonNull Exception e) {
        listener.onConfigurationFetchFailed(e);
    }

    /**
     * Checks if the received JSON is valid based on global logics, technical/business rules.
     * @param jsonConfig the whole remote configuration
     * @return true if JSON is valid, false otherwise
     */
    private boolean jsonConfigIsValid(@NonNull JSONObject jsonConfig) {

        // get() throws when a key is missing, which makes the configuration invalid. TTL must be
        // an integer literal: a quoted string or a decimal number fails the instanceof check.
        try {
            // smart must exist and contain a valid JSON dictionary.
            boolean isSmartEntryValid = jsonConfig.get("smart") instanceof JSONObject;

            // TTL must exist and be greater than zero.
            boolean isTTLEntryValid = (jsonConfig.get("TTL") instanceof Integer) && (jsonConfig.getInt("TTL") > 0);

            return isSmartEntryValid && isTTLEntryValid;
        } catch (JSONException e) {
            return false;
        }

    }

    /**
     * Extracts the smart configuration from the whole remote config JSON.
     * @param jsonConfig remote configuration JSON
     * @return smart configuration as a Map
     * @throws JSONException throws a JSONException in case of error while parsing config
     */
    @NonNull
    private Map<String, Object> smartConfigurationFromJSON(@NonNull JSONObject jsonConfig) throws JSONException {
        return SCSJSONUtil.jsonObjectToMap(jsonConfig.getJSONObject("smart"));
    }

    /**
     * Extracts the additional configuration from the whole remote config JSON.
     * Additional configuration is all the top level entries of the JSON tree, except for smart and
     * TTL entries, that must contain a valid JSON dictionary.
     * @param jsonConfig remote configuration JSON
     * @return additional configuration as a Map
     * @throws JSONException throws a JSONException in case of error while parsing config
     */
    @Nullable
    private Map<String, Object> additionalConfigurationFromJSON(@NonNull JSONObject jsonConfig) throws JSONException {
        Iterator<String> keysIterator = jsonConfig.keys();

        // Stays null rather than an empty map when no additional entry qualifies.
        Map<String, Object> additionalConfiguration = null;
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            Object value = jsonConfig.get(key);

            // Top-level values that are not JSON objects (numbers, strings, arrays) are silently
            // left out.
            if (!key.equals("TTL") && !key.equals("smart") && (value instanceof JSONObject)) {
                if (additionalConfiguration == null) {
                    additionalConfiguration = new HashMap<>();
                }
                additionalConfiguration.put(key, SCSJSONUtil.jsonObjectToMap((JSONObject)value));
            }
        }

        return additionalConfiguration;
    }

}
