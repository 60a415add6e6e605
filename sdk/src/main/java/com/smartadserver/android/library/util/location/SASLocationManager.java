package com.smartadserver.android.library.util.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.location.SCSLocationManager;
import com.smartadserver.android.coresdk.util.location.SCSLocationManagerDataSource;
import com.smartadserver.android.library.util.SASConfiguration;

/**
 * This class is a singleton, available through {@link SASLocationManager#getSharedInstance()} shared instance.
 * It is a {@link SCSLocationManager} configured by the shared {@link SASConfiguration}.
 */
public class SASLocationManager extends SCSLocationManager {
    /**
     * Static SASLocationManager instance. Will be valid once {@link #getSharedInstance()} has been called at least once to instantiate the shared SASLocationManager.
     */
    @Nullable
    private static SASLocationManager sharedInstance;

    /**
     * Returns the shared SASLocationManager instance
     *
     * @return the shared SASLocationManager instance
     */
    @NonNull
    public synchronized static SASLocationManager getSharedInstance() {
        // The null check runs under the class lock of this synchronized method, so concurrent
        // first calls build only one instance.
        if (sharedInstance == null) {
            // The constructor is private, so this is the only place an instance is made; it always
            // uses the shared configuration as data source.
            sharedInstance = new SASLocationManager(SASConfiguration.getSharedInstance());
        }
        return sharedInstance;
    }


    /**
     * Class constructor
     *
     * @param dataSource A {@link SCSLocationManagerDataSource} object to provide this SCSLocationManager with configuration data
     */
    private SASLocationManager(@NonNull SCSLocationManagerDataSource dataSource) {
        super(dataSource);
    }
}
