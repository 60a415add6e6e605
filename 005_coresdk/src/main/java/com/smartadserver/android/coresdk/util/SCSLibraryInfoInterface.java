package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;

/**
 * Interface of the SCSLibraryInfo objects
 */
public interface SCSLibraryInfoInterface {

    /**
     * Get the name of the library
     *
     * @return the library name
     */
    @NonNull
    String getName();

    /**
     * Get the marketing name of the library
     *
     * @return the marketing name
     */
    @NonNull
    String getMarketingName();

    /**
     * Get the version of the library
     *
     * @return the library version
     */
    @NonNull
    String getVersion();

    /**
     * Get the revision tag of the library
     *
     * @return the library revision tag
     */
    @NonNull
    String getRevision();

    /**
     * Get the build type of the library
     *
     * @return true if the library build type is debug, false otherwise
     */
    boolean isBuiltInDebug();
}
