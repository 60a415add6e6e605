package com.smartadserver.android.coresdk.components.trackingeventmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.network.SCSPixelManagerInterface;
import com.smartadserver.android.coresdk.util.SCSConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Video specialized TrackingEventManager.
 * Holds the list of time based video events, ordered by offset, and tracks them as the playback progresses.
 * Provides an API to track video events manually.
 */
public class SCSVideoTrackingEventManager extends SCSTrackingEventManager {

    @NonNull
    private final ArrayList<SCSVideoTrackingEvent> videoEvents = new ArrayList<>();

    /**
     *  Constructor.
     */
    public SCSVideoTrackingEventManager(@NonNull SCSTrackingEventFactory eventFactory, @NonNull Map<String, String> macros) {
        super(eventFactory, macros);

        // The table is built once here, from the events the base class holds after its
        // constructor.
        initializeVideoEventsTable();
    }

    /**
     *  Constructor, with specific SCSPixelManager.
     */
    SCSVideoTrackingEventManager(@NonNull SCSTrackingEventFactory eventFactory, @NonNull Map<String, String> macros, @NonNull SCSPixelManagerInterface pixelManager) {
        super(eventFactory, macros, pixelManager);

        initializeVideoEventsTable();
    }

    /**
     *  Constructor. The context is not used.
     */
    public SCSVideoTrackingEventManager(@NonNull Context context, @NonNull SCSTrackingEventFactory eventFactory, @NonNull HashMap<String, String> macros) {
        this(eventFactory, macros);
    }

    /**
     * Track manually a video event.<br>
     *
     * @param videoEvent video event to be tracked manually.
     * @param variables  dynamic values for macros.
     */
    public synchronized void trackVideoEvent(@NonNull SCSConstants.VideoEvent videoEvent, @NonNull Map<String, String> variables) {
        // getAdditionalMacros is empty here, so only the variables take effect unless a subclass
        // overrides it.
        trackEvent(videoEvent.toString(), variables, getAdditionalMacros());
    }

    /**
     * Track manually a video event.<br>
     *
     * @param videoEvent       video event to be tracked manually.
     * @param variables        dynamic values for macros.
     * @param additionalMacros additional static values for macros.
     * @deprecated Prefer using the version of the method without the "additionalMacros" parameter where possible
     */
    @Deprecated
    public synchronized void trackVideoEvent(@NonNull SCSConstants.VideoEvent videoEvent, @NonNull Map<String, String> variables, @NonNull Map<String, String> additionalMacros) {
        trackEvent(videoEvent.toString(), variables, additionalMacros);
    }

    /**
     * Notify progress of video playback progression time
     *
     * @param progressionTime progression time, in milliseconds
     * @param variables       dynamic values for macros.
     */
    public synchronized void playbackProgressedToTime(long progressionTime, @NonNull Map<String, String> variables) {

        // anything to track ?
        if (videoEvents.size() <= 0) {
            return;
        }

        // track and remove every event whose offset has been reached
        while (videoEvents.size() > 0 && progressionTime >= videoEvents.get(0).getEventOffset()) {
            // Events are kept sorted by offset, so the loop stops at the first offset still ahead.
            // One call can fire several events: with offsets 0, 5000 and 10000 ms, progressing to
            // 7000 tracks the first two and leaves 10000 pending.
            trackEvent(videoEvents.get(0), variables, getAdditionalMacros());
            // Removing after tracking makes each event fire at most once, so seeking backwards
            // never tracks it again.
            videoEvents.remove(videoEvents.get(0));
        }

    }

    /**
     * Notify progress of video playback progression time
     *
     * @param progressionTime  progression time, in milliseconds
     * @param variables        dynamic values for macros.
     * @param additionalMacros additional static values for macros.
     * @deprecated Prefer using the version of the method without the "additionalMacros" parameter where possible
     */
    @Deprecated
    public synchronized void playbackProgressedToTime(long progressionTime, @NonNull Map<String, String> variables, @NonNull Map<String, String> additionalMacros) {

        // anything to track ?
        if (videoEvents.size() <= 0) {
            return;
        }

        // track and remove every event whose offset has been reached
        while (videoEvents.size() > 0 && progressionTime >= videoEvents.get(0).getEventOffset()) {
            // Same head-of-list rule as the other overload, only with caller-provided static
            // macros.
            trackEvent(videoEvents.get(0), variables, additionalMacros);
            videoEvents.remove(videoEvents.get(0));
        }

    }

    /**
     * Additional macros, specific to videos
     *
     * @return always empty.
     */
    @NonNull
    public Map<String, String> getAdditionalMacros() {
        return new HashMap<>();
    }

    /**
     * Returns the live list, not a copy; removing from it changes what playback progression will
     * track.
     */
    @NonNull
    public ArrayList<SCSVideoTrackingEvent> getVideoEvents() {
        return videoEvents;
    }

    // fill the video events table, ordering them by event offset
    private synchronized void initializeVideoEventsTable() {

        // import time based video events
        for (SCSTrackingEvent event : getEvents()) {
            if (event instanceof SCSVideoTrackingEvent) {
                SCSVideoTrackingEvent videoEvent = (SCSVideoTrackingEvent) event;
                // Events with a negative offset stay out of the time table and never fire from
                // playbackProgressedToTime.
                if (videoEvent.getEventOffset() >= 0) {
                    videoEvents.add(videoEvent);
                }
            }
        }

        // sort events in ascending events offsets order
        Collections.sort(videoEvents, new Comparator<SCSVideoTrackingEvent>() {
            @Override
            public int compare(SCSVideoTrackingEvent videoEvent1, SCSVideoTrackingEvent videoEvent2) {
                // Comparing instead of subtracting keeps long offsets from overflowing the int
                // result. Collections.sort is stable, so events with equal offsets keep their
                // getEvents() order and fire in that order.
                if (videoEvent1.getEventOffset() < videoEvent2.getEventOffset()) {
                    return -1;
                } else if (videoEvent1.getEventOffset() > videoEvent2.getEventOffset()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

    }

}
