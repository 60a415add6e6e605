/*
 * Declares the contract SCSRemoteLogger implements: apply remote config, then build SCSRemoteLog
 * objects through generateLog overloads, which in SCSRemoteLogger return null when the level is
 * filtered out.
 */
package com.smartadserver.android.coresdk.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remoteconfig.SCSRemoteConfig;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;

import java.util.List;

public interface SCSRemoteLoggerInterface {
    /**
     * In SCSRemoteLogger a null config sets the minimum level to NONE and all sampling rates to
     * -1.
     */
    void configureFromRemoteConfig(@Nullable SCSRemoteConfig.LoggerConfig loggerConfig);

    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel level);

    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel level, @Nullable String type);

    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel level, @Nullable String type, @Nullable String baseUrl);

    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel level, @Nullable String type, @Nullable String baseUrl, @Nullable List<SCSLogNode> nodes);

    /**
     * Same arity as the nodes overload, so a null last argument must be cast, as SCSRemoteLogger
     * does with (List<SCSLogNode>) null.
     */
    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel level, @Nullable String type, @Nullable String metricName, @Nullable String metricUnit);
}
