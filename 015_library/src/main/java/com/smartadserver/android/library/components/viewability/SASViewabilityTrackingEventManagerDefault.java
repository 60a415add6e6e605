package com.smartadserver.android.library.components.viewability;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEventFactory;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEvent;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEventManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.library.ui.SASNativeVideoLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The class responsible for the viewability tracking of an {@link SASAdView}.
 * This class observes the application's window visibility and the corresponding {@link SASAdElement#onVisibilityChanged(boolean)}
 * to trigger various corresponding tracking events. It also triggers the tracker provided by the ad.
 */
public class SASViewabilityTrackingEventManagerDefault extends SCSViewabilityTrackingEventManager implements SASViewabilityTrackingEventManager {

    /**
     * The video layer to track the video progression when available.
     */
    private SASNativeVideoLayer nativeVideoLayer;

    /**
     * The SASViewabilityTrackingEventManagerDefault constructor.
     *
     * @param viewabilityTrackingEventFactory The {@link SCSTrackingEventFactory} containing all the necessary information to create tracking events.
     * @param nativeVideoLayer an optional SASNativeVideoLayer to track video progression
     */
    public SASViewabilityTrackingEventManagerDefault(@NonNull SCSTrackingEventFactory viewabilityTrackingEventFactory, SASNativeVideoLayer nativeVideoLayer) {
        super(viewabilityTrackingEventFactory, new HashMap<String, String>());
        setNativeVideoLayer(nativeVideoLayer);
    }

    /**
     * Sets an video layer to track the video progression when an video ad has to be tracked.
     *
     * @param nativeVideoLayer The {@link SASNativeVideoLayer} used to show the video ad.
     */
    public synchronized void setNativeVideoLayer(SASNativeVideoLayer nativeVideoLayer) {
        // The baseline resets only when the layer really changes. Passing the same layer again
        // keeps the current playback baseline, so the next interval is not lost.
        if (this.nativeVideoLayer != nativeVideoLayer) {
            // reset previous playback time because the same VAST ad is now tracked for viewability with the new native video layer
            previousPlaybackTime = -1;

            this.nativeVideoLayer = nativeVideoLayer;
        }
    }


    /* SCSViewabilityTrackingEventManager Methods Implementation */


    /**
     * Starts viewability tracking. Tracking events will then be sent according to the viewability events defined in the vast tag.
     */
    @Override
    public void startViewabilityTracking() {
        // reset previous timestamp
        previousPlaybackTime = -1;
        // call super
        super.startViewabilityTracking();
    }

    /**
     * Stops viewability tracking if it was enabled with {@link #startViewabilityTracking()}.
     */
    @Override
    public void stopViewabilityTracking() {
        // call super
        super.stopViewabilityTracking();
    }

    /**
     * Updates the viewability calculation.
     * @param viewabilityStatus an {@link SCSViewabilityStatus} containing all the necessary information to calculate if an ad element is considered viewable
     */
    @Override
    public void viewabilityUpdated(@NonNull SCSViewabilityStatus viewabilityStatus) {
        // call super
        super.viewabilityUpdated(viewabilityStatus);
    }


    /**
     * Returns the additional variables to add to a String tracking URL when calling a tracking event.
     *
     * @param scsViewabilityTrackingEvent the {@link SCSViewabilityTrackingEvent} to track.
     * @return a Map object containing the variable names and values.
     */
    @NonNull
    @Override
    public synchronized Map<String, String> getVariablesForEvent(SCSViewabilityTrackingEvent scsViewabilityTrackingEvent) {
        Map<String, String> variables = super.getVariablesForEvent(scsViewabilityTrackingEvent);

        // Only VIEWABLE and VIEWCOUNT events get the video position, and only when a layer is set.
        // All other events keep the variables from super unchanged.
        if (nativeVideoLayer != null && (SCSConstants.ViewabilityEvent.VIEWABLE.toString().equals(scsViewabilityTrackingEvent.getEventName()) ||
                SCSConstants.SmartMetric.VIEWCOUNT.toString().equals(scsViewabilityTrackingEvent.getEventName()))) {
            // video position in seconds
            String strPosition = String.valueOf(Math.max(nativeVideoLayer.getCurrentPosition(), 0L) / 1000.0);
            // The position is clamped at 0 and converted from ms to seconds. For example, 2500 ms
            // gives "2.5" and a negative position gives "0.0". The key string is used exactly as
            // written.
            variables.put("num1={0}&", strPosition);
        }

        return variables;
    }

    /*////////////////////////////////////
    //            INTERFACES           //
    //////////////////////////////////*/

    /* SASViewabilityTrackingEventManager Methods Implementation */

    /**
     * Triggers immediately all the events found in the vast tag regardless of the ad element rendering.
     * Even if an event has not been triggered, it will be considered as triggered after this call.
     * Note that only the viewable and viewcount events will be triggered. This method is mainly aimed at its
     * usage with an interstitial ad to ensure that the user has had enough time to view it if it's subjected to CPV billing.
     */
    @Override
    public synchronized void triggerAllViewabilityEvents() {

        // Prepare list to remove tracking after processing might have occured
        ArrayList<SCSViewabilityTrackingEventManager.EventProgression> triggeredEvents = new ArrayList<>();

        // get all remaining events to track and fire them
        ArrayList<SCSViewabilityTrackingEventManager.EventProgression> remainingEvents = getViewabilityEvents();
        // Every remaining event fires at once, whatever its progression, each with its own
        // variables and macros. Removal waits until after the loop, because removing from the list
        // while iterating it would throw ConcurrentModificationException.
        for (EventProgression eventProgression : remainingEvents) {
            trackEvent(eventProgression.getEvent(), getVariablesForEvent(eventProgression.getEvent()), getAdditionalMacrosForEvent(eventProgression.getEvent()));
            // add it to the list of events to remove
            triggeredEvents.add(eventProgression);
        }

        // remove all events that were tracked
        remainingEvents.removeAll(triggeredEvents);
    }

    /**
     * A value of -1 means there is no playback baseline yet. It is reset on start and whenever the
     * video layer changes.
     */
    private long previousPlaybackTime = -1;

    /**
     * Returns the integer value representing the time between two ad running state check in the ad placeholder.
     *
     * @return Time between two ad running state check in ms.
     */
    @Override
    protected synchronized long getTimestampInterval() {
        // Without a video layer, the interval comes from super instead of from playback progress.
        if (nativeVideoLayer == null) {
            return super.getTimestampInterval();
        }
        // The result is -1 on the first sample after a reset, and whenever playback has not moved
        // forward, such as a pause or a backward seek. For example, positions of 3000 then 3250 ms
        // give 250.
        long altTimestamp = -1;
        long currentPlaybackTime = nativeVideoLayer.getCurrentPosition();
        if (previousPlaybackTime != -1) {
            if (currentPlaybackTime > previousPlaybackTime) {
                altTimestamp = currentPlaybackTime - previousPlaybackTime;
            }
        }
        // The baseline moves to the current position on every call, even after a backward seek.
        // The next interval is therefore measured from the new position, not from the old maximum.
        previousPlaybackTime = currentPlaybackTime;
        return altTimestamp;
    }


}
