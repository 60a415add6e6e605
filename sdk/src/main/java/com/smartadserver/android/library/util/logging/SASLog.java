package com.smartadserver.android.library.util.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.util.logging.SCSLogDataSource;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

/**
 * <code>SASLog</code> is a singleton (shared instance available by calling {@link #getSharedInstance()}).
 * <p>
 * <code>SASLog</code> uses the name of {@link SASLibraryInfo} as a tag to identify logs, and enables debug logs
 * according to {@link SASLibraryInfo#isBuiltInDebug()} when the shared instance is created.
 * </p>
 */
public class SASLog extends SCSLog {
    /**
     * Static SASLog instance. Will be valid once {@link #getSharedInstance()} has been called at least once to instantiate the shared SASLog.
     */
    @Nullable
    private static SASLog sharedInstance;

    /**
     * Returns the shared SASLog instance
     *
     * @return the shared SASLog instance
     */
    @NonNull
    public synchronized static SASLog getSharedInstance() {
        // Guarded by the class lock, so the logger is created once even when it is first requested
        // from several threads.
        if (sharedInstance == null) {
            // Tag and debug flag are read from the library info only on this first call, not on
            // later calls.
            sharedInstance = new SASLog(SASLibraryInfo.getSharedInstance().getName(), SASConfiguration.getSharedInstance(), SASLibraryInfo.getSharedInstance().isBuiltInDebug());
        }
        return sharedInstance;
    }

    /**
     * Class constructor
     *
     * @param tag                A TAG to help identify logs from this logger
     * @param dataSource         A {@link SCSLogDataSource} object to provide this SCSLog with configuration data
     * @param isDebugLogsEnabled boolean to de/activate debug logs
     */
    private SASLog(@NonNull String tag, @NonNull SCSLogDataSource dataSource, boolean isDebugLogsEnabled) {
        // Only getSharedInstance calls this private constructor, so every SASLog is the shared
        // one.
        super(tag, dataSource, isDebugLogsEnabled);
    }
}
