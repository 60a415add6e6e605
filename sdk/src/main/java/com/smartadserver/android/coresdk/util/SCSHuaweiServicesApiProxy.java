/*
 * Supplies the advertising id, the limit-ad-tracking flag and the device location through Huawei
 * Mobile Services. The constructor posts to the main looper a task that starts a background
 * thread; that thread fetches the advertising id info, creates the fused location client and asks
 * for a first location. Results go into static fields, so every instance shares them. Until the
 * fetch finishes, the id and tracking getters read Settings.Secure instead, and the location
 * getter returns whatever the last successful location callback stored.
 */
package com.smartadserver.android.coresdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationServices;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

public class SCSHuaweiServicesApiProxy implements SCSPlatformServicesApiProxy {
    public static final String TAG = SCSHuaweiServicesApiProxy.class.getSimpleName();
    /**
     * Null until the background fetch succeeds; while null, both getters use the Settings.Secure
     * fallback.
     */
    private static AdvertisingIdClient.Info sHuaweiAdvertisingClientInfo = null;
    @Nullable
    private static Location sPlatformLocation = null;
    @Nullable
    private static FusedLocationProviderClient sFusedLocationProviderClient = null;

    public SCSHuaweiServicesApiProxy(@NonNull Context context) {
        // post the fetch of the advertising id to the main thread
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {

                // fetch the advertising id and location client from the platform API on a background thread
                Thread idThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Takes the same monitor as the synchronized getters, so their calls
                            // wait until the id fetch and client setup have finished.
                            synchronized (SCSHuaweiServicesApiProxy.this) {
                                long time = System.currentTimeMillis();
                                try {
                                    // A blocking call, which is why it runs on a separate thread
                                    // rather than on the main looper.
                                    sHuaweiAdvertisingClientInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                    SCSLog.getSharedInstance().logDebug(TAG, "Retrieved Huawei Advertising id in : " + (System.currentTimeMillis() - time) + " ms");
                                } catch (Exception e) {
                                    SCSLog.getSharedInstance().logWarning("Can not retrieve Huawei Advertising id due to exception: " + e.getMessage());
                                }

                                // Runs even when the id fetch above failed, because that exception
                                // is caught on its own.
                                sFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
                                // Starts the first asynchronous location request, so later
                                // getPlatformLocation calls can return a value.
                                getPlatformLocation();
                            }
                        } catch (NoClassDefFoundError e) {
                            String message = e.getMessage();
                            SCSLog.getSharedInstance().logWarning("Missing Huawei services framework : " + (message != null ? message : e.toString()));
                        } catch (Throwable err) {
                            SCSLog.getSharedInstance().logWarning("Can not initialize FusedLocationProviderClient : " + err.toString());
                        }
                    }
                });
                idThread.start();
            }
        });
    }

    @Override
    @Nullable
    public synchronized String getAdvertisingID(@NonNull Context context) {
        // The fallback reads the "advertising_id" secure setting and returns null if that read
        // throws.
        if (sHuaweiAdvertisingClientInfo != null) {
            return sHuaweiAdvertisingClientInfo.getId();
        } else {
            try {
                return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            } catch (Exception e) {
                SCSLog.getSharedInstance().logWarning("Can not retrieve Advertising id due to exception: " + e.getMessage());
                return null;
            }
        }
    }

    @Override
    public synchronized boolean isLimitAdTrackingEnabled(@NonNull Context context) {
        if(sHuaweiAdvertisingClientInfo != null) {
            return sHuaweiAdvertisingClientInfo.isLimitAdTrackingEnabled();
        } else {
            try {
                // getInt throws when the setting is absent, which yields false; any nonzero value
                // counts as limited.
                int limited = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking");
                return limited != 0;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    @Nullable
    @SuppressLint("MissingPermission")
    public synchronized Location getPlatformLocation() {
        // Captured here so the success callback can log how long the fetch took.
        long timeBefore = System.currentTimeMillis();
        if(sFusedLocationProviderClient != null) {
            // fetch most recent location using Fused location provider
            Task<Location> locationTask = sFusedLocationProviderClient.getLastLocation();
            if(locationTask != null) {
                locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        synchronized (this) {
                            sPlatformLocation = location;
                            SCSLog.getSharedInstance().logDebug(TAG, "Took " + (System.currentTimeMillis() - timeBefore) + "ms to fetch location " + location);
                        }
                    }
                });
            }
        }

        // Returns the location saved by an earlier callback, not the one just requested; it is
        // null until the first success.
        return sPlatformLocation;
    }
}
