/*
 * Holds a remote configuration split into two maps, and derives the remote logger settings once,
 * in the constructor, from the logger entry of the additional map. LoggerConfig reads the endpoint
 * URL, the minimum level and the per-level sampling rates out of that untyped map. It keeps only
 * values of the expected type, so malformed entries fall back to null, NONE or no rate instead of
 * throwing.
 */
package com.smartadserver.android.coresdk.components.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLog;
import com.smartadserver.android.coresdk.util.SCSConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A fetched remote configuration: the "smart" entries, the other top level entries, and the
 * remote logger settings read from the "logger" entry.
 */
public class SCSRemoteConfig {

    @NonNull
    private final Map<String, Object> smartConfiguration;

    @Nullable
    private final Map<String, Object> additionalConfiguration;

    @Nullable
    private final LoggerConfig loggerConfig;

    public SCSRemoteConfig(@NonNull Map<String, Object> smartConfiguration, @Nullable Map<String, Object> additionalConfiguration) {
        this.smartConfiguration = smartConfiguration;
        this.additionalConfiguration = additionalConfiguration;
        // The logger entry is looked up only in the additional map; a null map or a missing entry
        // gives a null logger config.
        Object logger = additionalConfiguration != null ? additionalConfiguration.get(SCSConstants.RemoteConfig.KEY_LOGGER) : null;
        // An entry that is present but is not a Map, such as a string, is ignored and also yields
        // null.
        this.loggerConfig = logger instanceof Map ? new LoggerConfig((Map<?, ?>) logger) : null;
    }

    @NonNull
    public Map<String, Object> getSmartConfiguration() {
        // Returns the very map given to the constructor, so changes made through it are seen by
        // every holder of this config.
        return smartConfiguration;
    }

    @Nullable
    public Map<String, Object> getAdditionalConfiguration() {
        return additionalConfiguration;
    }

    /**
     * @return the remote logger settings, or null when the configuration has no "logger" entry.
     */
    @Nullable
    public LoggerConfig getLoggerConfig() {
        return loggerConfig;
    }

    /**
     * Remote logger settings: endpoint, minimum level and a sampling rate per level.
     */
    public static class LoggerConfig {

        @Nullable
        private final String endPointUrl;

        @NonNull
        private final SCSRemoteLog.LogLevel minLogLevel;

        @NonNull
        private final Map<SCSRemoteLog.LogLevel, Integer> samplingRates = new HashMap<>();

        public LoggerConfig(@NonNull Map<?, ?> loggerMap) {
            Object url = loggerMap.get(SCSConstants.RemoteLogging.CONFIG_KEY_URL);
            endPointUrl = url instanceof String ? (String) url : null;

            Object level = loggerMap.get(SCSConstants.RemoteLogging.CONFIG_KEY_MINIMUM_LOG_LEVEL);
            // A level that is missing or is not a String gives NONE; a String is resolved through
            // LogLevel.logLevelByName.
            minLogLevel = level instanceof String ? SCSRemoteLog.LogLevel.logLevelByName((String) level) : SCSRemoteLog.LogLevel.NONE;

            Object rates = loggerMap.get(SCSConstants.RemoteLogging.CONFIG_KEY_SAMPLING_RATE);
            if (rates instanceof Map) {
                for (SCSRemoteLog.LogLevel logLevel : SCSRemoteLog.LogLevel.values()) {
                    // Keys are the level names lowercased with Locale.ROOT, so LogLevel.NONE is
                    // read from "none" whatever the device language.
                    Object rate = ((Map<?, ?>) rates).get(logLevel.name().toLowerCase(Locale.ROOT));
                    if (rate instanceof Number) {
                        // Any Number is accepted and truncated by intValue, so 12.7 becomes 12.
                        // Levels whose entry is missing or is not a number get no map entry at
                        // all.
                        samplingRates.put(logLevel, ((Number) rate).intValue());
                    }
                }
            }
        }

        @Nullable
        public String getEndPointUrl() {
            return endPointUrl;
        }

        @NonNull
        public SCSRemoteLog.LogLevel getMinLogLevel() {
            return minLogLevel;
        }

        @NonNull
        public Map<SCSRemoteLog.LogLevel, Integer> getSamplingRates() {
            // Returns the internal map; levels without a parsed rate are absent, so get returns
            // null for them.
            return samplingRates;
        }
    }
}
