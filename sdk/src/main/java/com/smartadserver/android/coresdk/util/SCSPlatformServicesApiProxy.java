/*
 * Declares access to platform services: device location, advertising ID and the limit-ad-tracking
 * flag.
 */
package com.smartadserver.android.coresdk.util;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SCSPlatformServicesApiProxy {
    /**
     * Each constant holds the exact name of one of the three methods below, as a string, so the
     * methods can be referred to by name.
     */
    public static final String GET_LOCATION_METHOD_NAME = "getPlatformLocation";
    public static final String GET_ADVERTISING_ID_METHOD_NAME = "getAdvertisingID";
    public static final String IS_LIMIT_AD_TRACKING_ENABLED_METHOD_NAME = "isLimitAdTrackingEnabled";

    @Nullable
    Location getPlatformLocation();

    @Nullable
    String getAdvertisingID(@NonNull Context context);

    boolean isLimitAdTrackingEnabled(@NonNull Context context);
}
