package com.smartadserver.android.coresdk.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogOpenMeasurementNode;

/**
 * Interface defining functions to log Open Measurement-related errors
 */
public interface SCSOpenMeasurementRemoteLogger {

    /**
     * Report an OM API error to the RemoteLoggerAPI (aka SmartData)
     * @param omSdkException the exception encountered
     * @param creativeURL the creative URL
     * @param creativeDetails the creative details
     * @param type type of the implementation
     */
    void logOMAPIError(@Nullable Exception omSdkException, @Nullable String creativeURL, @Nullable String creativeDetails, @NonNull SCSLogOpenMeasurementNode.ImplementationType type);

    /**
     * Report a general OM API to the RemoteLoggerAPI (aka SmartData)
     * @param info the raw information from the OM SDK
     * @param creativeDetails the creative details
     * @param type type of the implementation
     */
    void logOMInfo(@Nullable String info, @Nullable String creativeDetails, @NonNull SCSLogOpenMeasurementNode.ImplementationType type);

}
