package com.smartadserver.android.library.util.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.location.SCSLocationManager;
import com.smartadserver.android.coresdk.util.location.SCSLocationManagerDataSource;
import com.smartadserver.android.library.util.SASConfiguration;

/**
 * {@link SASLocationManager} is the SDK class managing the geolocation information available on
 * the device.
 *
 * The shared instance uses {@link SASConfiguration} as {@link com.smartadserver.android.coresdk.util.location.SCSLocationManagerDataSource}.
 */
public class SASLocationManager extends SCSLocationManager {

    // Singleton

    // shared instance
    @Nullable
    static private SASLocationManager sharedInstance;

    @NonNull
    static public SASLocationManager getSharedInstance() {
        // Built on the first call only; every later call returns this same object.
        if (sharedInstance == null) {
            // SASConfiguration is bound as data source here, the only call of the private
            // constructor, so the shared instance always uses it.
            sharedInstance = new SASLocationManager(SASConfiguration.getSharedInstance());
        }
        return sharedInstance;
    }


    // Constructor

    /**
     * Private constructor, use the singleton {@link SASLocationManager#getSharedInstance()}.
     *
     * @param locationManagerDataSource The {@link SCSLocationManagerDataSource} that will be used by this
     *                                  {@link SASLocationManager} instance.
     */
    private SASLocationManager(@NonNull SCSLocationManagerDataSource locationManagerDataSource) {
        super(locationManagerDataSource);
    }
}
