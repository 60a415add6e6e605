package com.smartadserver.android.library.components.videotracking;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEventFactory;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSVideoTrackingEventManager;
import com.smartadserver.android.coresdk.util.SCSConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for tracking video tracking events.
 *
 * @suppress
 */
public class SASVideoTrackingEventManagerDefault extends SCSVideoTrackingEventManager implements SASVideoTrackingEventManager {

    /**
     * The last time in milliseconds passed to playbackProgressedToTime. It starts at 0, so events
     * before any progress report "0.0".
     */
    private long latestPosition = 0;
    private final boolean isVPAID;

    /**
     * Main constructor of the video tracking manager
     *
     * @param trackingEventFactory Factory to build events
     * @param isVPAID Whether the video is VPAID
     */
    public SASVideoTrackingEventManagerDefault(@NonNull SCSTrackingEventFactory trackingEventFactory, boolean isVPAID) {
        super(trackingEventFactory, new HashMap<>());
        this.isVPAID = isVPAID;
    }

    /**
     * Emits a {@link SCSConstants.VideoEvent} to the trackers
     *
     * @param videoEvent The video event to be tracked
     */
    @Override
    public void trackVideoEvent(@NonNull SCSConstants.VideoEvent videoEvent) {
        trackVideoEvent(videoEvent, getVariables());
    }

    /**
     * Set the playback time of the video
     *
     * @param timeInMilliseconds The current time of the video
     */
    @Override
    public void playbackProgressedToTime(long timeInMilliseconds) {
        // Stored before forwarding, so the variables built for this call already carry the new
        // time.
        latestPosition = timeInMilliseconds;
        playbackProgressedToTime(timeInMilliseconds, getVariables());
    }

    /**
     * @return Extra variables to be used for macros replacement for video events
     */
    private Map<String, String> getVariables() {
        Map<String, String> variables = new HashMap<>();
        // VPAID always reports "-1". Otherwise milliseconds become seconds as a float string, e.g.
        // 12500 gives "12.5". A new map is built on every call.
        variables.put("num1={[eventValue]}", isVPAID ? "-1" : (latestPosition / 1000f) + "");
        return variables;
    }

}
