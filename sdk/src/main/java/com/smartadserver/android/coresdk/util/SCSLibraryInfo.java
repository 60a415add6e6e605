/*
 * Lazily builds one shared instance that reports the core library's name, marketing name, version,
 * revision and debug flag. On the first request it reads DEBUG, CORE_VERSION_NAME and
 * REVISION_NUMBER by reflection from a BuildConfig class. If that read fails, the field defaults
 * stay in place. The getters only return the stored values.
 */
package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public class SCSLibraryInfo implements SCSLibraryInfoInterface {

    @Nullable
    private static SCSLibraryInfo sharedInstance = null;

    @NonNull
    public static synchronized SCSLibraryInfo getSharedInstance() {

        // The method is synchronized, so concurrent first calls build only one instance; later
        // calls return that same instance untouched.
        if (sharedInstance == null) {
            sharedInstance = new SCSLibraryInfo();

            // try reading the modified generated BuildConfig class
            try {
                Class<?> buildConfigClass = Class.forName("com.smartadserver.android.coresdk.BuildConfig");
                Field isDebugField = buildConfigClass.getDeclaredField("DEBUG");
                Field coreVersionNameField = buildConfigClass.getDeclaredField("CORE_VERSION_NAME");
                Field revisionNumberField = buildConfigClass.getDeclaredField("REVISION_NUMBER");
                Object buildConfigInstance = buildConfigClass.newInstance();
                // A failure at any step jumps to the catch: values assigned before it are kept and
                // the rest keep their defaults.
                sharedInstance.isCoreSdkInDebug = (Boolean) isDebugField.get(buildConfigInstance);
                sharedInstance.coreSdkVersion = (String) coreVersionNameField.get(buildConfigInstance);
                sharedInstance.coreSdkRevisionNumber = (String) revisionNumberField.get(buildConfigInstance);

            } catch (Exception e) {
                // revert to static assignments setup to default
            }

        }
        return sharedInstance;
    }

    /**
     * These initializers run when the instance is constructed, before the reflective read, so they
     * are what remains if that read fails.
     */
    @NonNull
    private Boolean isCoreSdkInDebug = false;

    @NonNull
    private String coreSdkVersion = "Not Applicable";

    @NonNull
    private String coreSdkRevisionNumber = "92347fe";

    /**
     * Public getters
     */
    @Override
    @NonNull
    public String getName() {
        return "SCSLibrary";
    }

    @Override
    @NonNull
    public String getMarketingName() {
        return "Smart-Core-SDK";
    }


    @Override
    @NonNull
    public String getVersion() { // try to get value set by gradle in `BuildConfig` class
        return coreSdkVersion;
    }

    @Override
    public boolean isBuiltInDebug() { // try to get value set by gradle in `BuildConfig` class
        return isCoreSdkInDebug;
    }

    @Override
    @NonNull
    public String getRevision() {
        return coreSdkRevisionNumber;
    }
}
