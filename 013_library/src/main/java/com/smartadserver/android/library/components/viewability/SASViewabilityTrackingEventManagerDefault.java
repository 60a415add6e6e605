package com.smartadserver.android.library.components.viewability;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEventFactory;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEvent;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEventManager;
import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.library.ui.SASNativeVideoLayer;
import com.smartadserver.android.library.util.SASUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link SCSViewabilityTrackingEventManager} that takes the playback of an optional {@link SASNativeVideoLayer} into account.
 * <p>
 * When a video layer is set, viewable and view count events get the current playback position (in seconds)
 * for the <code>num1</code> macro, and the timestamp interval is computed from the video playback time.
 */
public class SASViewabilityTrackingEventManagerDefault extends SCSViewabilityTrackingEventManager implements SASViewabilityTrackingEventManager {

    /**
     * Video layer. {@link SASNativeVideoLayer} of current ad displayed.
     * It is used to get the currentPosition of the playback.
     * It will allow to compute delta between two playback timestamp.
     */
    @Nullable
    private SASNativeVideoLayer nativeVideoLayer;
    /**
     * Guards nativeVideoLayer and the previous playback time that is computed from it in the
     * setter and in getTimestampInterval.
     */
    @NonNull
    private Object nativeVideoLayerLock = new Object();

    /**
     * Creates a new {@link SASViewabilityTrackingEventManagerDefault}.
     *
     * @param nativeVideoLayer {@link SASNativeVideoLayer} of displayed ad
     */
    public SASViewabilityTrackingEventManagerDefault(@NonNull SCSTrackingEventFactory eventFactory, @Nullable SASNativeVideoLayer nativeVideoLayer) {
        super(eventFactory, new HashMap<>());

        setNativeVideoLayer(nativeVideoLayer);
    }

    public void setNativeVideoLayer(@Nullable SASNativeVideoLayer nativeVideoLayer) {
        synchronized (nativeVideoLayerLock) {
            // The previous time is reset only when the layer actually changes. A new layer's
            // position can't be compared with the old one's, so its first interval is reported as
            // unknown.
            if (this.nativeVideoLayer != nativeVideoLayer) {
                previousPlaybackTime = -1;
                this.nativeVideoLayer = nativeVideoLayer;
            }
        }
    }

    @Override
    public void startViewabilityTracking() {
        // The reset makes the first interval after a restart unknown, instead of spanning the time
        // the tracking was stopped.
        previousPlaybackTime = -1;
        super.startViewabilityTracking();
    }

    @Override
    public void stopViewabilityTracking() {
        super.stopViewabilityTracking();
    }

    @Override
    public void viewabilityUpdated(@NonNull SCSViewabilityStatus viewabilityStatus) {
        super.viewabilityUpdated(viewabilityStatus);
    }

    /**
     * Returns the variables for the given {@link SCSViewabilityTrackingEvent}.
     * <p>
     * For viewable and view count events, when a video layer is set, the current playback position
     * (in seconds) is added as value of the <code>num1={0}&</code> macro.
     *
     * @param event {@link SCSViewabilityTrackingEvent} to get the variables for
     * @return {@link Map} of the variables for this event
     */
    @NonNull
    @Override
    public Map<String, String> getVariablesForEvent(@NonNull SCSViewabilityTrackingEvent event) {
        Map<String, String> variables = super.getVariablesForEvent(event);

        synchronized (nativeVideoLayerLock) {
            if (nativeVideoLayer != null &&
                    (SCSConstants.ViewabilityEvent.VIEWABLE.toString().equals(event.getEventName()) ||
                    SCSConstants.SmartMetric.VIEWCOUNT.toString().equals(event.getEventName()))) {

                // get player playback position in seconds
                String currentPositionString = String.valueOf(Math.max(nativeVideoLayer.getCurrentPosition(), 0) / 1000.0);

                // replace existing {0} by the position in second of the player
                variables.put("num1={0}&", currentPositionString);
            }
        }

        return variables;
    }

    @Override
    public void triggerAllViewabilityEvents() {

        Runnable trackViewabilityEventsRunnable = new Runnable() {
            @Override
            public void run() {

                // The event list is tracked and then cleared while this manager's monitor is held,
                // so each pending event is sent once and the list ends empty.
                synchronized (SASViewabilityTrackingEventManagerDefault.this) {
                    ArrayList<EventProgression> viewabilityEvents = getViewabilityEvents();
                    for (EventProgression eventProgression : viewabilityEvents) {
                        // trigger each event with its variables and additional macros
                        trackEvent(eventProgression.getEvent(),
                                getVariablesForEvent(eventProgression.getEvent()),
                                getAdditionalMacrosForEvent(eventProgression.getEvent()));
                    }

                    // now, remove all the elements
                    viewabilityEvents.clear();
                }
            }
        };

        // tracking triggers network calls, so it is launched off the UI thread

        if (SASUtil.isUIThread()) {
            // Called on the UI thread, tracking runs on a new thread. Otherwise it runs
            // synchronously on the caller's thread.
            new Thread(trackViewabilityEventsRunnable).start();
        } else {
            trackViewabilityEventsRunnable.run();
        }
    }

    /**
     * A long representing the previous playback time of the video. Default value is -1.
     */
    private long previousPlaybackTime = -1;

    /**
     * A long representing the interval between two playback times.
     */
    @Override
    protected long getTimestampInterval() {
        synchronized (nativeVideoLayerLock) {
            // fall back to the default interval if there is no native video layer
            if (nativeVideoLayer == null) {
                return super.getTimestampInterval();
            }

            // -1 means the interval is unknown. It is returned on the first call after a reset and
            // when playback did not move forward.
            long timeStampInterval = -1;
            long currentPlaybackTime = nativeVideoLayer.getCurrentPosition();

            // the interval is only known if playback moved forward since the previous call
            if (previousPlaybackTime != -1 && currentPlaybackTime > previousPlaybackTime) {
                // For example, a previous time of 2000 ms and a current time of 2500 ms give 500.
                timeStampInterval = currentPlaybackTime - previousPlaybackTime;
            }
            // Always updated, even when playback paused or went back. The next interval is then
            // measured from the new position.
            previousPlaybackTime = currentPlaybackTime;
            return timeStampInterval;
        }
    }
}
