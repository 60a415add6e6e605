/*
 * Extends the core viewability tracking manager so that, while a native video layer is attached,
 * tracking follows the video's playback. VIEWABLE and VIEWCOUNT events get the current position in
 * seconds as a variable. The timestamp interval is measured from playback progress rather than
 * taken from the superclass. The layer and the last read playback time are both guarded by one
 * lock. Swapping the layer or restarting tracking resets that time to -1, so an interval never
 * spans two layers or two sessions. Extra macros come from the default VAST macro map.
 */
package com.smartadserver.android.library.components.viewability;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEventFactory;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEvent;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEventManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.vast.SCSVastManager;
import com.smartadserver.android.library.ui.SASNativeVideoLayer;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of viewability tracking events manager.
 */
public class SASViewabilityTrackingEventManagerDefault extends SCSViewabilityTrackingEventManager implements SASViewabilityTrackingEventManager {

    /**
     * Java runs field initializers right after super(), so the lock and the -1 playback time
     * already exist when setNativeVideoLayer runs here.
     */
    public SASViewabilityTrackingEventManagerDefault(@NonNull SCSTrackingEventFactory trackingEventFactory, @Nullable SASNativeVideoLayer nativeVideoLayer) {
        super(trackingEventFactory, new HashMap<>());
        setNativeVideoLayer(nativeVideoLayer);
    }

    /**
     * The {@link SASNativeVideoLayer} that this viewability observer is attached to.
     * <p>
     * Used to add the playback position to the VIEWABLE and VIEWCOUNT events and to compute the timestamp interval.
     */
    @Nullable
    private SASNativeVideoLayer nativeVideoLayer;

    /**
     * Guards nativeVideoLayer and previousPlaybackTime so that the interval computation and the
     * position lookup always read a consistent pair.
     */
    @NonNull
    private Object nativeVideoLayerLock = new Object();

    /**
     * Set the {@link SASViewabilityTrackingEventManagerDefault#nativeVideoLayer}.
     *
     * @param nativeVideoLayer The new {@link SASNativeVideoLayer}.
     */
    public void setNativeVideoLayer(@Nullable SASNativeVideoLayer nativeVideoLayer) {
        synchronized (nativeVideoLayerLock) {
            // Resets only on a real change; setting the same layer again keeps the stored time, so
            // interval tracking continues.
            if (this.nativeVideoLayer != nativeVideoLayer) {
                previousPlaybackTime = -1;
                this.nativeVideoLayer = nativeVideoLayer;
            }
        }
    }

    /************************************************************************************
     ******************************** SASViewabilityTrackingEventManager ***************
     ***********************************************************************************/

    @Override
    public void startViewabilityTracking() {
        // Cleared before restarting, so the first interval after a restart returns -1 instead of a
        // delta spanning the stopped period.
        previousPlaybackTime = -1;
        super.startViewabilityTracking();
    }

    @Override
    public void stopViewabilityTracking() {
        super.stopViewabilityTracking();
    }

    @Override
    public void viewabilityUpdated(@NonNull SCSViewabilityStatus currentViewabilityStatus) {
        super.viewabilityUpdated(currentViewabilityStatus);
    }

    @Override
    @NonNull
    public Map<String, String> getVariablesForEvent(@NonNull SCSViewabilityTrackingEvent event) {
        Map<String, String> dynamicVariables = super.getVariablesForEvent(event);

        synchronized (nativeVideoLayerLock) {
            if (nativeVideoLayer != null) {
                if (SCSConstants.ViewabilityEvent.VIEWABLE.toString().equals(event.getEventName())
                        || SCSConstants.SmartMetric.VIEWCOUNT.toString().equals(event.getEventName())) {
                    // For {VIEWABLE} Viewcount event, we need to add the currentPosition
                    long currentPosition = nativeVideoLayer.getCurrentPosition();

                    // Clamps negative positions to 0 and converts milliseconds to seconds: 12500
                    // becomes "12.5", and -300 becomes "0.0".
                    String videoCurrentPosition = String.valueOf(Math.max(currentPosition, 0) / 1000d);

                    // Add currentPosition variable to the map.
                    dynamicVariables.put("num1={0}&", videoCurrentPosition);
                }
            }
        }

        return dynamicVariables;
    }

    // Playback position read at the previous timestamp interval computation, -1 if none.
    private long previousPlaybackTime = -1;

    @Override
    protected long getTimestampInterval() {
        long deltaTimestamp;

        synchronized (nativeVideoLayerLock) {
            if (nativeVideoLayer == null) {
                return super.getTimestampInterval();
            }

            // -1 signals that no usable playback delta exists.
            deltaTimestamp = -1;
            long currentPlaybackTime = nativeVideoLayer.getCurrentPosition();
            // A delta is produced only when a previous reading exists and playback moved forward.
            // For example, 4000 then 5000 gives 1000. The first call gives -1, as does a pause or
            // a backward seek (current <= previous).
            if (previousPlaybackTime != -1 && currentPlaybackTime > previousPlaybackTime) {
                deltaTimestamp = currentPlaybackTime - previousPlaybackTime;
            }
            // Stored on every call, even when no delta was produced, so the next interval is
            // measured from this reading.
            previousPlaybackTime = currentPlaybackTime;
        }

        return deltaTimestamp;
    }

    /************************************************************************************
     ************************* SCSViewabilityTrackingEventManager *********************************
     ***********************************************************************************/

    /**
     * {@inheritDoc}
     * <p>
     * This is the default implementation of {@link SCSViewabilityTrackingEventManager} that uses the default iab frameworks macros.
     */
    @NonNull
    @Override
    public Map<String, String> getAdditionalMacrosForEvent(@NonNull SCSViewabilityTrackingEvent trackingEvent) {
        // Stays null when no application context is known yet, and is passed to the macro map as
        // null.
        String packageName = null;
        Context applicationContext = SCSUtil.getLastKnownApplicationContext();

        if (applicationContext != null) {
            packageName = SCSAppUtil.getSharedInstance(applicationContext).getPackageName();
        }

        // A fixed app name is passed to the macro map, not the host application's name.
        String appName = "Smartadserver";
        String sdkVersion = SASLibraryInfo.getSharedInstance().getVersion();

        return SCSVastManager.generateDefaultVastMacrosMap(packageName, appName, sdkVersion,
                SASConfiguration.getSharedInstance().getIabFrameworksIfAny());
    }
}
