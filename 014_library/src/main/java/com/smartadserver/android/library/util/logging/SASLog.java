/*
 * Provides one lazily created logger for the SDK, built on first request from the library name as
 * tag, the shared configuration as data source and the library's built-in debug flag.
 */
package com.smartadserver.android.library.util.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.util.logging.SCSLogDataSource;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

/**
 * SASLog is meant to be used as the SDK's global logger.
 */
public class SASLog extends SCSLog {

    @Nullable
    private static SASLog sharedInstance;

    /**
     * Synchronized so concurrent first calls cannot each build a logger; every later call returns
     * the same instance.
     */
    @NonNull
    public static synchronized SASLog getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SASLog(SASLibraryInfo.getSharedInstance().getName(),
                                        SASConfiguration.getSharedInstance(),
                                        SASLibraryInfo.getSharedInstance().isBuiltInDebug());
        }
        return sharedInstance;
    }

    /**
     * Private, so instances come only through getSharedInstance.
     */
    private SASLog(@NonNull String logTag, @NonNull SCSLogDataSource logDataSource, boolean isBuiltInDebug) {
        super(logTag, logDataSource, isBuiltInDebug);
    }
}
