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
     * @param vendorName the verification vendor
     * @param jsLibraryUrl the URL of the verification script
     * @param type type of the implementation
     */
    void logOMAPIError(@Nullable Exception omSdkException, @Nullable String vendorName, @Nullable String jsLibraryUrl, @NonNull SCSLogOpenMeasurementNode.ImplementationType type);

    /**
     * Report a general OM API to the RemoteLoggerAPI (aka SmartData)
     * @param vendorName the verification vendor
     * @param jsLibraryUrl the URL of the verification script
     * @param type type of the implementation
     */
    void logOMInfo(@Nullable String vendorName, @Nullable String jsLibraryUrl, @NonNull SCSLogOpenMeasurementNode.ImplementationType type);

}
