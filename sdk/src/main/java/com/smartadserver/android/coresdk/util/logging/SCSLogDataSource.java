package com.smartadserver.android.coresdk.util.logging;

import androidx.annotation.NonNull;

/**
 * Interface that defines methods that need to be implemented to create a data source of a {@link SCSLog}
 */
public interface SCSLogDataSource {
    /**
     * Consulted on every INFO, WARNING and ERROR call. DEBUG output is governed by the logger's
     * own flag, not by this.
     */
    boolean isLogEnabled(@NonNull SCSLog.Level level);
}
