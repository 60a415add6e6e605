/*
 * Reads the Google advertising id and location through Play services and caches them in fields
 * guarded by the instance lock. The constructor starts one background thread, which fetches the
 * advertising id info and creates the fused location client. It then publishes both together under
 * the lock, and until it finishes the getters answer null and false. getPlatformLocation returns
 * the cached location and asks for a newer one, whose answer replaces the cache later.
 */
package com.smartadserver.android.coresdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

/**
 * Supplies the advertising id, the limit-ad-tracking flag and location from Google Play services.
 * The advertising id is fetched once on a background thread (Play services refuse the main
 * thread); until then the getters answer null and false.
 */
public class SCSGoogleServicesApiProxy implements SCSPlatformServicesApiProxy {

    private static final String TAG = SCSGoogleServicesApiProxy.class.getSimpleName();

    @Nullable
    private AdvertisingIdClient.Info advertisingIdInfo;

    @Nullable
    private Location platformLocation;

    @Nullable
    private FusedLocationProviderClient fusedLocationProviderClient;

    public SCSGoogleServicesApiProxy(@NonNull final Context context) {
        // The application context is captured instead of the given one, so the background thread
        // never holds a reference to an Activity.
        final Context applicationContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                FusedLocationProviderClient client = null;
                try {
                    // getAdvertisingIdInfo blocks and refuses the main thread, so it runs here.
                    // Catching Throwable also covers errors raised when Play services classes are
                    // absent; a failed step leaves its field null.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                } catch (Throwable e) {
                    SCSLog.getSharedInstance().logWarning("Can not retrieve Google Advertising id due to exception: " + e.getMessage());
                }
                try {
                    client = LocationServices.getFusedLocationProviderClient(applicationContext);
                } catch (Throwable e) {
                    SCSLog.getSharedInstance().logWarning("Can not initialize FusedLocationProviderClient: " + e);
                }
                // Both fields are set in one block under the same lock the getters take, so the
                // writes become visible to the getters together.
                synchronized (SCSGoogleServicesApiProxy.this) {
                    advertisingIdInfo = info;
                    fusedLocationProviderClient = client;
                }
            }
        }).start();
    }

    @Override
    @Nullable
    public synchronized String getAdvertisingID(@NonNull Context context) {
        // Null both before the background fetch ends and when it failed.
        return advertisingIdInfo != null ? advertisingIdInfo.getId() : null;
    }

    @Override
    public synchronized boolean isLimitAdTrackingEnabled(@NonNull Context context) {
        // False until the advertising id info is available, and false when fetching it failed.
        return advertisingIdInfo != null && advertisingIdInfo.isLimitAdTrackingEnabled();
    }

    /**
     * Returns the location of an earlier request, and asks for a newer one.
     */
    @Override
    @Nullable
    @SuppressLint("MissingPermission")
    public synchronized Location getPlatformLocation() {
        if (fusedLocationProviderClient != null) {
            try {
                // The request is asynchronous, so this call returns the value stored by an earlier
                // success. The first call therefore returns null, and later calls return at best
                // the result of the previous request. getLastLocation may also succeed with a null
                // location, which clears the cached one.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The listener runs later, outside this method's lock, so it takes the
                        // same lock as the getters to publish the new value.
                        synchronized (SCSGoogleServicesApiProxy.this) {
                            platformLocation = location;
                        }
                    }
                });
            } catch (SecurityException e) {
                // Thrown when the location permission is missing; the cached value, possibly null,
                // is still returned.
                SCSLog.getSharedInstance().logDebug(TAG, "No location permission: " + e.getMessage());
            }
        }
        return platformLocation;
    }
}
