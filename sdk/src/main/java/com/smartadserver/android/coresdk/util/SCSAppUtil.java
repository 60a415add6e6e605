package com.smartadserver.android.coresdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The implementation of SCSAppUtilInterface for Smart SDK, that provides information about the application using the SDK
 */

public class SCSAppUtil implements SCSAppUtilInterface {

    /**
     * Returns the shared instance of the App Util class
     *
     * @param context The application context
     * @return the shared instance
     */
    @NonNull
    public static synchronized SCSAppUtil getSharedInstance(@NonNull Context context) {
        // Synchronized, and the instance is created once, so only the context of the first call is
        // used and later contexts are ignored.
        if (sharedInstance == null) {
            sharedInstance = new SCSAppUtil(context);
        }
        return sharedInstance;
    }

    /**
     * The shared instance
     */
    @Nullable
    private static SCSAppUtil sharedInstance;

    /**
     * The app name
     */
    @NonNull
    private String appName;
    /**
     * The app version
     */
    @NonNull
    private String appVersion;
    /**
     * The app package name
     */
    @NonNull
    private String packageName;

    /**
     * Constructor
     * Private for singleton
     */
    private SCSAppUtil(@NonNull Context context) {
        // package name
        packageName = context.getApplicationContext().getPackageName();

        // get the app name
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 request no extra data. A missing package lands in the catch and the name
            // becomes "(unknown)".
            ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packageName, 0);
            appName = (String) packageManager.getApplicationLabel(applicationInformation);
        } catch (PackageManager.NameNotFoundException e) {
            appName = "(unknown)";
        }

        // version name
        try {
            // The version lookup has its own try, so if it fails the app name already resolved is
            // kept.
            PackageInfo packageInformation = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = packageInformation.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "(unknown)";
        }
    }

    @NonNull
    @Override
    public String getAppName() {
        return appName;
    }

    @NonNull
    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

}
