package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Class containing information of this build of the Smart library
 */
public class SCSLibraryInfo {
    /**
     * Created lazily. Synchronized so concurrent first calls share one instance.
     */
    @Nullable
    private static SCSLibraryInfo sharedInstance;

    /**
     * Access to the shared instance of SCSLibraryInfo
     *
     * @return shared instance of SCSLibraryInfo
     */
    @NonNull
    public static synchronized SCSLibraryInfo getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SCSLibraryInfo();
        }
        return sharedInstance;
    }

    /**
     * Returns the name of this library
     *
     * @return the name of this library guarantee of non null return
     */
    @NonNull
    public String getName() {
        return "SCSLibrary";
    }

    /**
     * Returns the version of this library
     *
     * @return the version of this library guarantee of non null return
     */
    @NonNull
    public String getVersion() {
        // A fixed string, like the name and revision. Nothing here reads it from the package at
        // runtime.
        return "7.12.0";
    }

    /**
     * Return a boolean indicating if the library is built in debug mode
     *
     * @return true if the lirbary was built in DEBUG mode, false otherwise
     */
    public boolean isBuiltInDebug() {
        // Always false in this build.
        return false;
    }

    /**
     * Return the current git revision
     *
     * @return the current git revision
     */
    @NonNull
    public String getRevision() {
        return "f978bf4a";
    }
}
