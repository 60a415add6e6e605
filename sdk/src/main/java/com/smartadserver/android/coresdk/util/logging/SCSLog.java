/*
 * Writes SDK messages to the Android log under one tag, and filters each message by its level.
 * Debug messages are printed only when debug logging was turned on at construction. Info, warning
 * and error messages are printed only if the data source allows that level. Callers reach the
 * lazily created shared instance, which uses the library name as its tag, the built-in debug flag
 * and the default data source.
 */
package com.smartadserver.android.coresdk.util.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSLibraryInfo;

public class SCSLog {

    @NonNull
    private String tag;

    @NonNull
    private SCSLogDataSource dataSource;

    private boolean debugLogEnabled;

    public enum Level{DEBUG, INFO, WARNING, ERROR}

    @Nullable
    private static SCSLog sharedInstance;

    // -------------------------------------------------- //
    // region Public static lifecycle
    // -------------------------------------------------- //

    /**
     * Returns the shared instance of the {@link SCSLog} class
     * @return The shared instance of the {@link SCSLog} class
     */
    @NonNull
    public static synchronized SCSLog getSharedInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (sharedInstance == null) {
            sharedInstance = new SCSLog(SCSLibraryInfo.getSharedInstance().getName(), SCSLogDefaultDataSource.getSharedInstance(), SCSLibraryInfo.getSharedInstance().isBuiltInDebug());
        }
        return sharedInstance;
    }
    // endregion

    // Internal constructor
    protected SCSLog(@NonNull String tag, @NonNull SCSLogDataSource dataSource, boolean debugLogEnabled) {
        this.tag = tag;
        this.dataSource = dataSource;
        this.debugLogEnabled = debugLogEnabled;
    }


    // -------------------------------------------------- //
    // region Public interface
    // -------------------------------------------------- //

    public void logDebug(@NonNull String debugTag, @NonNull String message) {
        // The tag is added as a prefix, so logDebug("Ad", "loaded") prints "[Ad] loaded".
        log("["+debugTag+"] "+message, Level.DEBUG);
    }

    public void logInfo(@NonNull String message) {
        log(message, Level.INFO);
    }

    public void logWarning(@NonNull String message) {
        log(message, Level.WARNING);
    }

    public void logError(@NonNull String message) {
        log(message, Level.ERROR);
    }

    private void log(@NonNull String message, @NonNull Level level) {
        // The debug flag is checked first and skips the data source for debug messages.
        if (level == Level.DEBUG && debugLogEnabled) {
            Log.d(tag, message);
        } else if (dataSource.isLogEnabled(level)) {
            switch(level) {
                case INFO:
                    Log.i(tag, message);
                    break;
                case WARNING:
                    Log.w(tag, message);
                    break;
                case ERROR:
                    Log.e(tag, message);
                    break;
                // A debug message reaches this branch only when debug logging is off, and it is
                // dropped even if the data source allows it.
                default:
                    break;
            }
        }
    }

    // endregion
}
