package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.BuildConfig;

/**
 * Provides information about the Smart Core SDK library.
 */
public class SCSLibraryInfo implements SCSLibraryInfoInterface {

    /**
     * Singleton instance
     */
    @Nullable
    private static SCSLibraryInfo sharedInstance;

    /**
     * Shared instance of {@link SCSLibraryInfo}.
     */
    @NonNull
    public static synchronized SCSLibraryInfo getSharedInstance() {
        // The method is synchronized, so concurrent first calls still create and share a single
        // instance, and later calls return that same object.
        if (sharedInstance == null) {
            sharedInstance = new SCSLibraryInfo();
        }

        return sharedInstance;
    }


    /**
     * Returns Smart Core SDK library name
     */
    @NonNull
    @Override
    public String getName() {
        return "SCSLibrary";
    }

    /**
     * Returns Smart Core SDK marketing name
     */
    @NonNull
    @Override
    public String getMarketingName() {
        return "Smart-Core-SDK";
    }

    /**
     * Returns Smart Core SDK version name (e.g. "7.20.0")
     */
    @NonNull
    @Override
    public String getVersion() {
        // Read from this library module's own BuildConfig, so the value reflects how the core SDK
        // was built, not the host app.
        return BuildConfig.CORE_VERSION_NAME;
    }

    /**
     * Returns true if Smart Core SDK is built in DEBUG mode
     */
    @Override
    public boolean isBuiltInDebug() {
        // False in release builds of this library.
        return BuildConfig.DEBUG;
    }

    /**
     * Returns Smart Core SDK revision number
     */
    @NonNull
    @Override
    public String getRevision() {
        return BuildConfig.REVISION_NUMBER;
    }
}
