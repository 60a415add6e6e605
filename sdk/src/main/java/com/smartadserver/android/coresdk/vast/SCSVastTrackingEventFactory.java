package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEvent;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEventFactory;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.SCSTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the Vast implementation of SCSTrackingEventFactory.
 */
public class SCSVastTrackingEventFactory implements SCSTrackingEventFactory {

    // ********************************** Private members **********************************

    @NonNull private ArrayList<SCSTrackingEvent> events;

    // ********************************** Constructors **********************************

    public SCSVastTrackingEventFactory(@NonNull List<SCSVastTrackingEvent> vastEvents, long videoTotalDuration) {
        // Offsets are computed once, from the duration given here; a later duration change is not
        // reflected.
        this.events = trackingEventsFromVastEvents(vastEvents, videoTotalDuration);
    }

    // ********************************** SCSTrackingEventFactory implementation **********************************

    @NonNull
    @Override
    public ArrayList<SCSTrackingEvent> getTrackingEvents() {
        // Returns the internal list itself, so callers' changes are seen by later calls.
        return this.events;
    }

    // ********************************** Other private methods **********************************

    /**
     * Create a list of SCSTrackingEvent from the given vast events
     *
     * @param vastEvents          the vast events to process
     * @param videoTotalDuration  the video total duration
     * @return the list of tracking events
     */
    @NonNull private ArrayList<SCSTrackingEvent> trackingEventsFromVastEvents(List<SCSVastTrackingEvent> vastEvents, long videoTotalDuration) {
        // Mutates the given events in place and returns those same objects in input order.
        ArrayList<SCSTrackingEvent> scsTrackingEvents = new ArrayList<>();

        for (SCSVastTrackingEvent vastEvent : vastEvents) {
            // -1 marks an event with no time position. It is reset first so an event reused with
            // another duration keeps no stale offset.
            vastEvent.setEventOffset(-1);
            // set event offset when it's a boundary event like start, firstquartile etc
            SCSConstants.VideoEvent videoEvent = SCSConstants.VideoEvent.enumValueFromEventName(vastEvent.getEventName());
            if (videoEvent != null) {
                // Boundary events map to fixed shares of videoTotalDuration: START 0%,
                // FIRST_QUARTILE 25%, MIDPOINT 50%, THIRD_QUARTILE 75%, COMPLETE 100%.
                switch (videoEvent) {
                    case START: {
                        long startoffset = SCSTimeUtil.parsePercentageTimeOffset("0%", videoTotalDuration);
                        vastEvent.setEventOffset(startoffset);
                        break;
                    }
                    case FIRST_QUARTILE:
                        vastEvent.setEventOffset(SCSTimeUtil.parsePercentageTimeOffset("25%", videoTotalDuration));
                        break;
                    case MIDPOINT:
                        vastEvent.setEventOffset(SCSTimeUtil.parsePercentageTimeOffset("50%", videoTotalDuration));
                        break;

                    case THIRD_QUARTILE:
                        vastEvent.setEventOffset(SCSTimeUtil.parsePercentageTimeOffset("75%", videoTotalDuration));
                        break;
                    case COMPLETE:
                        vastEvent.setEventOffset(SCSTimeUtil.parsePercentageTimeOffset("100%", videoTotalDuration));
                        break;
                    // Other video events keep -1 unless an explicit offset follows.
                    default:
                        break;
                }
            }

            // Runs after the switch so an explicit offset attribute overrides the boundary
            // percentage.
            if (vastEvent.getOffset() != null) {
                // update event offset if a custom one has been provided (offset is not null)
                vastEvent.setEventOffset(SCSTimeUtil.parseTimeOffset(vastEvent.getOffset(), videoTotalDuration));
            }

            scsTrackingEvents.add(vastEvent);
        }

        return scsTrackingEvents;
    }
}
