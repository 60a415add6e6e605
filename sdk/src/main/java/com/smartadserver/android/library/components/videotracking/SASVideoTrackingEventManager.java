package com.smartadserver.android.library.components.videotracking;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.util.SCSConstants;

/**
 * Interface for video tracking event manager.
 */
public interface SASVideoTrackingEventManager {

    /**
     * Track a special event.
     *
     * @param event The {@link SCSConstants.VideoEvent} to track.
     */
    void trackVideoEvent(@NonNull SCSConstants.VideoEvent event);

    /**
     * Notify this {@link SASVideoTrackingEventManager} object that the video playback progressed to the given position.
     *
     * This will send new progressed tracking calls if any.
     *
     * @param milliseconds The new playback position in milliseconds.
     */
    void playbackProgressedToTime(long milliseconds);
}
