/*
 * Declares one callback reporting a VAST error with its message, inner and global codes, optional
 * VAST content and optional extra parameters.
 */
package com.smartadserver.android.coresdk.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface SCSVastErrorRemoteLogger {
    void logError(@NonNull String vastErrorName, @NonNull String errorMessage,
                  int innerErrorCode, int globalErrorCode, @Nullable String vastContent,
                  @Nullable Map<String, Object> extraParameters);
}
