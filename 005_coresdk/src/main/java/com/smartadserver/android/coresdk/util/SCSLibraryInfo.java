/*
 * Returns fixed identity data for the core library: the name and marketing name come from
 * SCSConstants, the version and revision are literal strings, and debug always reports false;
 * getSharedInstance lazily creates one shared instance on first call.
 */
package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Singleton object that contains informations about Smart library.
 */
public class SCSLibraryInfo implements SCSLibraryInfoInterface {

    @NonNull
    @Override
    public String getName() {
        return SCSConstants.CORE_SDK_NAME;
    }

    @NonNull
    @Override
    public String getMarketingName() {
        return SCSConstants.CORE_SDK_MARKETING_NAME;
    }

    @NonNull
    @Override
    public String getVersion() {
        return "7.18.0";
    }

    @NonNull
    @Override
    public String getRevision() {
        return "337fd116";
    }

    // Shared Instance
    @Nullable
    private static SCSLibraryInfo sharedInstance;

    /**
     * Being synchronized makes the null check and the creation one atomic step, so concurrent
     * first callers all receive the same shared instance.
     */
    @NonNull
    public static synchronized SCSLibraryInfo getSharedInstance() {

        if (sharedInstance == null) {
            sharedInstance = new SCSLibraryInfo();
        }

        return sharedInstance;
    }

    // Debug
    @Override
    public boolean isBuiltInDebug() {
        return false;
    }
}
