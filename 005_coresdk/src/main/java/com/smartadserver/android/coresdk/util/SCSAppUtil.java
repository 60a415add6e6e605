/*
 * Reads the host app's package name, display label and version name once and keeps them in a
 * lazily created, process-wide instance. The getters only return these stored strings, so the
 * values never change after the first call. If the package manager cannot find the package, the
 * label or version becomes "(unknown)".
 */
package com.smartadserver.android.coresdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SCSAppUtil implements SCSAppUtilInterface {

    @Nullable
    private static SCSAppUtil sharedInstance;

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore the
     * context they pass.
     */
    @NonNull
    public static synchronized SCSAppUtil getSharedInstance(@NonNull Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SCSAppUtil(context);
        }
        return sharedInstance;
    }

    @NonNull
    private String packageName;

    @NonNull
    private String appName;

    @NonNull
    private String appVersion;

    private SCSAppUtil(@NonNull Context context) {

        // we need to use the application context to make sure it's never null
        ApplicationInfo applicationInfo;
        // Only the package name is read through the application context; the label and version
        // lookups use the given context's package manager.
        packageName = context.getApplicationContext().getPackageName();

        try {
            // app name
            PackageManager pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(packageName, 0);
            appName = (String) pm.getApplicationLabel(applicationInfo);

        } catch (PackageManager.NameNotFoundException e) {
            appName = "(unknown)";
        }

        // Each lookup has its own try, so a failed label lookup still lets the version be read.
        try {
            // app version
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "(unknown)";
        }
    }

    @Override
    @NonNull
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
