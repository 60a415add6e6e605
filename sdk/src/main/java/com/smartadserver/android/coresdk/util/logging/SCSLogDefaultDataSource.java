package com.smartadserver.android.coresdk.util.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Default data source for the {@link SCSLog}. It forces acceptance of all the log levels.
 */

public class SCSLogDefaultDataSource implements SCSLogDataSource {

    @Nullable
    private static SCSLogDefaultDataSource sharedInstance;

    // -------------------------------------------------- //
    // region Public static lifecycle
    // -------------------------------------------------- //

    /**
     * Returns the shared instance of the {@link SCSLogDefaultDataSource} class
     *
     * @return The shared instance of the {@link SCSLogDefaultDataSource} class
     */
    @NonNull
    static synchronized SCSLogDefaultDataSource getSharedInstance() {
        // Created lazily, and synchronized so only one instance exists. The method is
        // package-private, so only the logging package can obtain it.
        if (sharedInstance == null) {
            sharedInstance = new SCSLogDefaultDataSource();
        }
        return sharedInstance;
    }

    // endregion

    // Forces use of getSharedInstance
    private SCSLogDefaultDataSource() {
    }

    // -------------------------------------------------- //
    // region Public interface
    // -------------------------------------------------- //

    @Override
    public boolean isLogEnabled(@NonNull SCSLog.Level level) {
        // Accepts every level, so INFO, WARNING and ERROR always print. DEBUG is still gated by
        // SCSLog's own flag.
        return true;
    }

    // endregion
}
