package com.smartadserver.android.library.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.BuildConfig;

/**
 * Singleton class retrieving SDK version information
 */
public class SASLibraryInfo {
    /**
     * Singleton instance of this class
     */
    @Nullable
    private static SASLibraryInfo sharedInstance;

    /**
     * Return the singleton instance of this class.
     * @return an instance
     */
    @NonNull
    public static SASLibraryInfo getSharedInstance() {
        // Created on first use. The class holds no instance state, so every instance returns the
        // same values.
        if (sharedInstance == null) {
            sharedInstance = new SASLibraryInfo();
        }
        return sharedInstance;
    }

    /**
     * Returns the SDK name.
     *
     * @return the SDK name
     */
    @NonNull
    public String getName() {
        return SASConstants.SDK_NAME;
    }

    /**
     * @return the SDK version
     */
    @NonNull
    public String getVersion() {
        // Also inserted into the startup log line, the "version" query parameter and the Open
        // Measurement initialization in SASConfiguration.
        return BuildConfig.DISPLAY_VERSION_NAME;
    }

    /**
     * @return the SDK revision
     */
    public String getRevision() {
        return BuildConfig.REVISION_NUMBER;
    }

    /**
     * @return whether the SDK was built in debug
     */
    public boolean isBuiltInDebug() {
        // Always false here.
        return false;
    }
}
