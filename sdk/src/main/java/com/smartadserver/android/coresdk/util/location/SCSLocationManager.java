package com.smartadserver.android.coresdk.util.location;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;

/**
 * Class responsible for managing the different locations available in the SDK and more precisely in SDK Extensions.
 * It acts as a bridge between the different possible sources of location and observable of the location.
 */
public class SCSLocationManager {

    /**
     * The data source of this location manager
     */
    @NonNull
    private SCSLocationManagerDataSource dataSource;

    /**
     * Automatic location, not used by this class.
     */
    private Location automaticLocation = null;

    // -------------------------------------------------- //
    // region Public static lifecycle
    // -------------------------------------------------- //

    /**
     * Creates a new location manager.
     *
     * @param dataSource The data source to be used
     */
    protected SCSLocationManager(@NonNull SCSLocationManagerDataSource dataSource) {
        // The data source is asked again on every getLocation call, so its answers may change
        // between calls.
        this.dataSource = dataSource;
    }

    // endregion




    // -------------------------------------------------- //
    // region Public interface
    // -------------------------------------------------- //

    /**
     * Returns the location, ether a forced location, or if not available the automatic location.
     *
     * @return an instance of {@link Location} representing the location.
     */
    @Nullable
    public Location getLocation() {
        // A forced location wins even when automatic detection is disallowed.
        Location forcedLocation = getForcedLocation();
        if (forcedLocation != null) {
            return forcedLocation;
        } else {
            // Without permission from the data source and without a forced location, the result is
            // null.
            if (dataSource.isAutomaticLocationDetectionAllowed()) {
                return SCSUtil.getAutomaticLocation();
            }
        }

        return null;
    }

    // endregion




    // -------------------------------------------------- //
    // region Private methods
    // -------------------------------------------------- //

    @Nullable
    private Location getForcedLocation() {
        return dataSource.getForcedLocation();
    }

    // endregion
}
