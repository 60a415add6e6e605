package com.smartadserver.android.coresdk.components.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Interface used by a SCSRemoteConfigManager to report updates to its sharedInstance
 */
public interface SCSRemoteConfigManagerListener {

    /**
     * Called by the SCSRemoteConfigManager after the configuration has been fetched.
     *
     * @deprecated replaced by {@link #onConfigurationFetched(SCSRemoteConfig)}.
     */
    @Deprecated
    default void onConfigurationFetched(@NonNull Map<String, Object> smartConfiguration, @Nullable Map<String, Object> additionalConfiguration) {}

    /**
     * Called by the SCSRemoteConfigManager after the configuration has been fetched
     * @param remoteConfiguration SCSRemoteConfig containing all data from the remote smart configuration and library data
     */
    void onConfigurationFetched(@NonNull SCSRemoteConfig remoteConfiguration);

    /**
     * Called by the SCSRemoteConfigManager if configuration fetch has failed
     */
    void onConfigurationFetchFailed(@NonNull Exception exception);

}
