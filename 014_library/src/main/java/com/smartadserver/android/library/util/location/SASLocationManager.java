package com.smartadserver.android.library.util.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.location.SCSLocationManager;
import com.smartadserver.android.coresdk.util.location.SCSLocationManagerDataSource;
import com.smartadserver.android.library.util.SASConfiguration;

/**
 * SASLocationManager is a location updates helper, backed by the shared {@link SASConfiguration}.
 */
public class SASLocationManager extends SCSLocationManager {

    @Nullable
    private static SASLocationManager sharedInstance;

    /**
     * Retrieves the shared {@link SASLocationManager} instance.
     * @return A static {@link SASLocationManager} instance.
     */
    @NonNull
    public static synchronized SASLocationManager getSharedInstance() {
        // Created lazily on first call; the method lock ensures that concurrent first callers
        // still end up sharing a single instance built from the shared SASConfiguration.
        if (sharedInstance == null) {
            sharedInstance = new SASLocationManager(SASConfiguration.getSharedInstance());
        }
        return sharedInstance;
    }

    /**
     * Private, so getSharedInstance() is the only way to obtain a SASLocationManager.
     */
    private SASLocationManager(@NonNull SCSLocationManagerDataSource locationManagerDataSource) {
        super(locationManagerDataSource);
    }
}
