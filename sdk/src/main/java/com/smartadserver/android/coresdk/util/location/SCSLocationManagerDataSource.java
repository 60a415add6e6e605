package com.smartadserver.android.coresdk.util.location;

import android.location.Location;

import androidx.annotation.Nullable;

/**
 * Interface that defines the location manager's data source.
 * Allowing finer fetching of the location.
 *
 */
public interface SCSLocationManagerDataSource {
    /**
     * Asks the data source whether the location manager is allowed to automatically detect the location
     * @return True to allow automatic detection, false otherwise.
     */
    boolean isAutomaticLocationDetectionAllowed();

    /**
     * Asks the data source for a forced location.
     * May be used to propagate a hardcoded custom location to the ad call
     * @return A location forced by the data source, or null if there is none
     */
    @Nullable
    Location getForcedLocation();
}
