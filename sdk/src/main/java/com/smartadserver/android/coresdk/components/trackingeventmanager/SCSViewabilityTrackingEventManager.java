package com.smartadserver.android.coresdk.components.trackingeventmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.viewabilitymanager.SCSViewabilityStatus;
import com.smartadserver.android.coresdk.network.SCSPixelManagerInterface;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Viewability specialized TrackingEventManager.
 * Holds list of viewability tracking events and tracks each of them once the view has been visible
 * on at least the event area for the event exposition time.
 */
public class SCSViewabilityTrackingEventManager extends SCSTrackingEventManager {

    /**
     * The Tag used for log entries.
     */
    private static final String TAG = SCSViewabilityTrackingEventManager.class.getSimpleName();

    /**
     * The timer interval, in milliseconds.
     */
    private static final int TIMER_INTERVAL_MS = 250;

    /**
     * The viewability events still to be tracked, with their progression.
     */
    @NonNull
    private ArrayList<EventProgression> viewabilityEvents = new ArrayList<>();

    /**
     * Records the timestamp for viewability progressions
     */
    private long previousTimestamp;


    /**
     * Reference to the latest viewability status received.
     */
    @Nullable
    private SCSViewabilityStatus currentViewabilityStatus;

    /**
     * The timer used to regularly check the viewability.
     */
    @Nullable
    private Timer timer;

    /**
     * Holds the exposition progression of a viewability event.
     **/
    protected class EventProgression {

        private long id;

        @NonNull
        private SCSViewabilityTrackingEvent event;

        private long currentDuration;

        public EventProgression(@NonNull SCSViewabilityTrackingEvent event) {
            // Equality rests on this random id, not on the wrapped event, so two progressions for
            // equal events stay distinct and removeAll drops only the ones that completed.
            id = new Random().nextLong();
            this.event = event;

            resetCurrentDuration();
        }

        public void increaseCurrentDuration(long toAdd) {
            currentDuration += toAdd;
        }

        public void resetCurrentDuration() {
            currentDuration = 0;
        }

        public boolean isDurationReached() {
            return currentDuration >= getDuration();
        }

        public long getCurrentDuration() {
            return currentDuration;
        }

        @NonNull
        public String getName() {
            return event.getEventName();
        }

        public long getDuration() {
            return event.getEventExpositionTime();
        }

        public double getArea() {
            return event.getEventArea();
        }

        @NonNull
        public String getUrl() {
            return event.getEventUrl();
        }

        @NonNull
        public SCSViewabilityTrackingEvent getEvent() {
            return event;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof EventProgression)) return false;

            EventProgression that = (EventProgression) o;

            return id == that.id;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }
    }


    /**
     * Constructor.
     */
    public SCSViewabilityTrackingEventManager(@NonNull SCSTrackingEventFactory eventFactory, @NonNull Map<String, String> macros) {
        super(eventFactory, macros);

        initializeViewabilityEventsTable();
    }

    /**
     * Constructor, with specific SCSPixelManager.
     */
    SCSViewabilityTrackingEventManager(@NonNull SCSTrackingEventFactory eventFactory, @NonNull Map<String, String> macros, @NonNull SCSPixelManagerInterface pixelManager) {
        super(eventFactory, macros, pixelManager);

        initializeViewabilityEventsTable();
    }

    /**
     * Constructor. The context is not used.
     */
    public SCSViewabilityTrackingEventManager(@NonNull Context context, @NonNull SCSTrackingEventFactory eventFactory, @NonNull HashMap<String, String> macros) {
        this(eventFactory, macros);
    }

    /**
     * initialize viewability event table with a progression for each viewability event
     */
    private synchronized void initializeViewabilityEventsTable() {
        // Each viewability event gets its own progression, built once at construction with a zero
        // duration.
        for (SCSTrackingEvent event : getEvents()) {
            if (event instanceof SCSViewabilityTrackingEvent) {
                SCSViewabilityTrackingEvent viewabilityEvent = (SCSViewabilityTrackingEvent) event;
                viewabilityEvents.add(new EventProgression(viewabilityEvent));
            }
        }
    }

    /**
     * Call this method to start the viewability tracking mechanism, for view progressions in particular.
     */
    public void startViewabilityTracking() {
        // Until viewabilityUpdated is called again after start, timer ticks do nothing.
        currentViewabilityStatus = null;
        // -1 marks "no previous tick", so time spent while stopped is never counted after a
        // restart.
        previousTimestamp = -1;
        startTrackingTimer();
    }

    /**
     * Call this method to stop the viewability tracking mechanism.
     */
    public void stopViewabilityTracking() {
        stopTrackingTimer();
    }

    /**
     * Indicates that the view viewability status was updated.<br>
     * Call this method when integrating this custom view into another view that is monitoring
     * the viewability of its subviews.<br>
     * In particular, you MUST call this method when you wish to notify the viewability manager
     * that the current view has been scrolled.
     *
     * @param viewabilityStatus the new viewability status.
     */
    public void viewabilityUpdated(@NonNull SCSViewabilityStatus viewabilityStatus) {
        currentViewabilityStatus = viewabilityStatus;
    }

    /**
     * Returns the dynamic variables map associated with a given viewability event, used to substitute their values in the
     * corresponding tracking event pixel URL.<br>View subclasses should override this method to set the value for the dynamic variables
     * used in the URL, if any.
     *
     * @param viewabilityEvent the viewability event associated with the variable map to create / populate.
     * @return the dynamic variables map associated with the given event.
     */
    @NonNull
    public Map<String, String> getVariablesForEvent(@NonNull SCSViewabilityTrackingEvent viewabilityEvent) {
        return new HashMap<>();
    }

    /**
     * Returns the additional static macros map associated with a given viewability event, used to substitute their values in the
     * corresponding tracking event pixel URL.<br>View subclasses should override this method to set the value for the additional static
     * macros used in the URL, if any.
     *
     * @param viewabilityEvent the viewability event associated with the macros map to create / populate.
     * @return the additional static macros map associated with the given event.
     */
    @NonNull
    public Map<String, String> getAdditionalMacrosForEvent(@NonNull SCSViewabilityTrackingEvent viewabilityEvent) {
        return new HashMap<>();
    }

    // accessors

    @NonNull
    public ArrayList<EventProgression> getViewabilityEvents() {
        // Live list, not a copy; completed progressions are removed from it.
        return viewabilityEvents;
    }

    /**
     * Starts the viewability tracking timer.
     */
    private void startTrackingTimer() {
        // A second start keeps the running timer but still resets the status and timestamp.
        if(timer == null) {

            timer = new Timer();

            // Runs on the Timer thread, first immediately, then every 250 ms; events are therefore
            // monitored off the main thread, under this instance's lock.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerFired();
                }
            }, 0, TIMER_INTERVAL_MS);
        }
    }

    /**
     * Stops the viewability tracking timer.
     */
    private void stopTrackingTimer() {
        if(timer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and the next start
            // creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Invoked when the timer fires, to handle the latest viewability status.
     */
    private void timerFired() {
        // make a local copy of currentViewabilityStatus, to avoid out of sync actions.
        SCSViewabilityStatus viewabilityStatusCopy = currentViewabilityStatus;

        // only handle actions if a viewability status was received
        if (viewabilityStatusCopy == null) {
            return;
        }

        // monitor events for the current info
        monitorViewabilityEvents(viewabilityStatusCopy.isViewable(), viewabilityStatusCopy.getPercentage());
    }

    /**
     * Monitors the currently tracked viewability events, based on the last received viewability status
     *
     * @param viewable   if the view is currently reported as viewable.
     * @param percentage the visible view area percentage.
     */
    private synchronized void monitorViewabilityEvents(boolean viewable, double percentage) {
        // Take into account viewability in the area percentage.
        if (!viewable) {
            // A non-viewable status counts as 0 visible, so every event with a positive area
            // resets.
            percentage = 0;
        }

        if (viewabilityEvents.size() > 0) {
            // Read once per tick so every event gets the same interval; it is only read while
            // events remain, so previousTimestamp stops advancing once all have fired.
            long timeInterval = getTimestampInterval();

            // collect tracked events, to remove them once the iteration is done
            ArrayList<EventProgression> eventsToRemove = new ArrayList<>();
            for (EventProgression eventProgression : viewabilityEvents) {
                if (updateViewabilityStatusForEvent(eventProgression, percentage, timeInterval)) {
                    eventsToRemove.add(eventProgression);
                }
            }
            // Removal waits until after the loop, because removing from the list during the
            // for-each would throw ConcurrentModificationException.
            viewabilityEvents.removeAll(eventsToRemove);
        }
    }

    /**
     * Updates the viewability state for a given event progression
     *
     * @param eventProgression Event to update
     * @param percentage       Visible area percentage (0 means View not on screen or not viewable, 1 means View fully visible)
     * @param timeInterval     Interval since the previous update, or -1 if unknown
     * @return true if the progression is complete and the event has been tracked
     */
    private boolean updateViewabilityStatusForEvent(EventProgression eventProgression, double percentage, long timeInterval) {
        // A negative interval, as on the first tick after start, falls into the reset branch
        // rather than adding time.
        if (percentage >= eventProgression.getArea() && timeInterval >= 0) {
            eventProgression.increaseCurrentDuration(timeInterval);

            // Exposure must be continuous: with area 0.5 and duration 1000 ms, four ticks of about
            // 250 ms at 0.5 or more fire the pixel, while a single tick below 0.5 resets the count
            // to 0.
            if (eventProgression.isDurationReached()) {
                SCSLog.getSharedInstance().logDebug(TAG, "Viewability criteria reached for pixel '" + eventProgression.getName() + "' after " + eventProgression.getCurrentDuration() + " ms");

                trackEvent(eventProgression.getEvent(), getVariablesForEvent(eventProgression.getEvent()), getAdditionalMacrosForEvent(eventProgression.getEvent()));
                // The caller removes the progression when this returns true, so each event is
                // tracked at most once.
                return true;
            }
        } else {
            // either the view isn't visible enough, or the app isn't viewable:
            // reset the elapsed time.
            eventProgression.resetCurrentDuration();
        }
        return false;
    }

    /**
     * Get the time elapsed since the previous call.
     *
     * @return the time interval, or -1 if there was no previous call since tracking started.
     */
    protected long getTimestampInterval() {
        // Wall-clock time: a backward clock change gives a negative interval, which is handled
        // like an unknown one and resets progress.
        long now = System.currentTimeMillis();
        long diff = previousTimestamp != -1 ? (now - previousTimestamp) : -1;
        previousTimestamp = now;
        return diff;
    }

}
