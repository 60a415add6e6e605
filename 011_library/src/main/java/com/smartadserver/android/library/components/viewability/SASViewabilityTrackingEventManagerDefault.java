package com.smartadserver.android.library.components.viewability;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEventFactory;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEvent;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEventManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.library.ui.SASNativeVideoLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for tracking viewability-related tracking events. It manages a set of viewability tracking events configured with the {@link SCSViewabilityTrackingEvent} model class.
 *
 * @suppress
 */
public class SASViewabilityTrackingEventManagerDefault extends SCSViewabilityTrackingEventManager
                                                        implements SASViewabilityTrackingEventManager {

    /**
     * The native video layer this manager is associated with
     */
    @Nullable
    private SASNativeVideoLayer nativeVideoLayer;

    /**
     * Main constructor of the viewability tracking manager
     *
     * @param trackingEventFactory The event factory to build events
     * @param sasNativeVideoLayer The native video layer this manager is associated with
     */
    public SASViewabilityTrackingEventManagerDefault(@NonNull SCSTrackingEventFactory trackingEventFactory, @Nullable SASNativeVideoLayer sasNativeVideoLayer) {
        super(trackingEventFactory, new HashMap<>());
        setNativeVideoLayer(sasNativeVideoLayer);
    }

    /**
     * Set the native video layer for this manager
     *
     * @param sasNativeVideoLayer The native video layer to set
     */
    public synchronized void setNativeVideoLayer(@Nullable SASNativeVideoLayer sasNativeVideoLayer) {
        // The previous playback time is reset only when the layer actually changes. The next
        // interval is then not measured against the old layer's position.
        if (nativeVideoLayer != sasNativeVideoLayer) {
            previousPlaybackTime = -1L;
            nativeVideoLayer = sasNativeVideoLayer;
        }
    }

    /**
     * Start the viewability tracking.
     */
    @Override
    public void startViewabilityTracking() {
        // Reset before the superclass starts tracking, so the first interval after a start is -1.
        previousPlaybackTime = -1L;
        super.startViewabilityTracking();
    }

    /**
     * Stops the viewability tracking.
     */
    @Override
    public void stopViewabilityTracking() {
        super.stopViewabilityTracking();
    }

    @Override
    public void viewabilityUpdated(@NonNull SCSViewabilityStatus viewabilityStatus) {
        super.viewabilityUpdated(viewabilityStatus);
    }

    @NonNull
    @Override
    public synchronized Map<String, String> getVariablesForEvent(@NonNull SCSViewabilityTrackingEvent trackingEvent) {

        Map<String, String> vars = super.getVariablesForEvent(trackingEvent);

        if (nativeVideoLayer != null) {
            // The playback position is added only for VIEWABLE and VIEWCOUNT events.
            if (SCSConstants.ViewabilityEvent.VIEWABLE.toString().equals(trackingEvent.getEventName()) || SCSConstants.SmartMetric.VIEWCOUNT.toString().equals(trackingEvent.getEventName())) {
                // A negative position is clamped to 0, then milliseconds become seconds, e.g. 2500
                // gives "2.5".
                String currentPosition = String.valueOf((double) (Math.max(nativeVideoLayer.getCurrentPosition(), 0L) / 1000.0));
                vars.put("num1={0}&", currentPosition);
            }
        }

        return vars;
    }

    @Override
    public synchronized void triggerAllViewabilityEvents() {
        // Sent events are collected and removed after the loop, because removing them inside the
        // for-each loop would throw ConcurrentModificationException.
        List<EventProgression> sentEventProgressions = new ArrayList<>();
        List<EventProgression> activeEvents = getViewabilityEvents();
        for (EventProgression eventProgression : activeEvents) {
            // Every active event fires once, whatever its progress.
            trackEvent(eventProgression.getEvent(), getVariablesForEvent(eventProgression.getEvent()), getAdditionalMacrosForEvent(eventProgression.getEvent()));
            sentEventProgressions.add(eventProgression);
        }

        activeEvents.removeAll(sentEventProgressions);
    }

    /**
     * -1 means no playback position has been sampled yet.
     */
    private long previousPlaybackTime = -1L;

    /**
     * With a video layer, the interval is the playback time elapsed since the last call. It is -1
     * on the first call and when playback did not move forward, e.g. 1000 then 1500 gives 500, and
     * 1500 then 1200 gives -1.
     */
    @Override
    protected synchronized long getTimestampInterval() {
        if (nativeVideoLayer == null) {
            return super.getTimestampInterval();
        }

        long timeInterval = -1L;

        // interval is only known once a previous playback time exists and playback moved forward
        long currentPlaybackTime = nativeVideoLayer.getCurrentPosition();
        if (previousPlaybackTime != -1L && currentPlaybackTime > previousPlaybackTime) {
            timeInterval = currentPlaybackTime - previousPlaybackTime;
        }

        // Updated on every call, even when playback went backward, so the next interval is
        // measured from the latest position.
        previousPlaybackTime = currentPlaybackTime;

        return timeInterval;
    }
}
