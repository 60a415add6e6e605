package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;

/**
 * Generalization to be able to get info on smart libraries in one go.
 */
public interface SCSLibraryInfoInterface {
    @NonNull
    String getName();        // to be able to distinguish many libraries

    @NonNull
    String getMarketingName();  // friendly name

    /**
     * SCSLibraryInfo returns fixed defaults here when build values cannot be read.
     */
    @NonNull
    String getVersion();

    @NonNull
    String getRevision();

    boolean isBuiltInDebug();
}
