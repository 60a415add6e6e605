package com.smartadserver.android.library.util.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.util.logging.SCSLogDataSource;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

/**
 * {@link SCSLog} with SDK info
 *
 * The shared instance uses the library name as tag and {@link SASConfiguration} as data source.
 */
public class SASLog extends SCSLog {

    // Singleton

    // shared instance
    @Nullable
    static private SASLog sharedInstance;

    @NonNull
    static public SASLog getSharedInstance() {
        // Built on the first call only; every later call returns this same object.
        if (sharedInstance == null) {
            // Library name and built-in debug flag are read once, here, so the shared instance is
            // created with the values they have at the first call.
            sharedInstance = new SASLog(SASLibraryInfo.getSharedInstance().getName(), SASConfiguration.getSharedInstance(), SASLibraryInfo.getSharedInstance().isBuiltInDebug());
        }
        return sharedInstance;
    }


    // Constructor

    /**
     * Private constructor, use the singleton {@link SASLog#getSharedInstance()}.
     *
     * @param logPrefix The tag used for log messages.
     * @param logDataSource The {@link SCSLogDataSource} that will be used by this
     * {@link SASLog} instance.
     * @param enableDebugLogs whether debug logs are enabled.
     */
    private SASLog(@NonNull String logPrefix, @NonNull SCSLogDataSource logDataSource, boolean enableDebugLogs) {
        super(logPrefix, logDataSource, enableDebugLogs);
    }
}
