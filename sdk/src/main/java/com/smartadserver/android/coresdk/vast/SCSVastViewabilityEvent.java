package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSViewabilityTrackingEvent;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import org.w3c.dom.Node;

/**
 * Viewability event as exposed by Vast, tracked once the ad has shown at least half its area for 2 s
 * ({@link SCSConstants.EventTracking}).
 *
 */
public class SCSVastViewabilityEvent implements SCSViewabilityTrackingEvent {

    private static final String TAG = SCSVastViewabilityEvent.class.getSimpleName();

    /**
     * Set once in the private constructor; instances come only from the two static parsers.
     */
    private String name;
    private String url;
    private boolean isConsumable;


    /**
     * Parses a {@link Node} describing a Viewability Event (with the event name as tag name and the
     * event url as node content) and converts it to a {@link SCSVastViewabilityEvent}
     *
     * @param viewableEventNode Node to parse. Must contains a valid viewability event tag as Node name.
     * @return the corresponding SCSVastViewabilityEvent or null if this node is not a valid viewability event
     * */
    @Nullable
    static SCSVastViewabilityEvent parseViewabilityEventFromNode(Node viewableEventNode) {
        // The tag name itself is the event name, so the tag must match a known viewability event
        // name.
        String eventName = viewableEventNode.getNodeName();
        SCSConstants.ViewabilityEvent viewabilityEvent = SCSConstants.ViewabilityEvent.enumValueFromEventName(eventName);

        // Unsupported tags yield null. The URL is trimmed text content and is not checked for
        // emptiness.
        if (SCSConstants.ViewabilityEvent.SUPPORTED_EVENTS.contains(viewabilityEvent)) {
            return new SCSVastViewabilityEvent(eventName, viewableEventNode.getTextContent().trim());
        }

        return null;
    }

    /**
     * Converts a {@link SCSVastTrackingEvent} representing a Viewable Smart metric to an {@link SCSVastViewabilityEvent}
     *
     * @param vastTrackingEvent the SCSVastTrackingEvent to convert
     * @return the corresponding SCSVastViewabilityEvent or null if the given tracking event isn't a viewable smart metric.
     * */
    @Nullable
    static SCSVastViewabilityEvent parseViewabilityEventFromVastTrackingEvent(SCSVastTrackingEvent vastTrackingEvent) {
        String metricName = vastTrackingEvent.getEventName();
        SCSConstants.SmartMetric smartMetric = SCSConstants.SmartMetric.enumValueFromMetricName(metricName);

        // Every viewability metric is renamed to VIEWABLE, so the original metric name is lost and
        // only the URL carries over.
        if (SCSConstants.SmartMetric.VIEWABILITY_METRICS.contains(smartMetric)) {
            return new SCSVastViewabilityEvent(SCSConstants.ViewabilityEvent.VIEWABLE.toString(), vastTrackingEvent.getEventUrl());
        }

        return null;
    }

    private SCSVastViewabilityEvent(String name, String url) {
        this.name = name;
        this.url = url;
        this.isConsumable = consumableStatusFromName(this.name);
    }

    /**
     * The consumable list is checked first. Names found in neither list are logged and treated as
     * non-consumable.
     */
    private boolean consumableStatusFromName(String name) {
        SCSConstants.ViewabilityEvent viewabilityEvent = SCSConstants.ViewabilityEvent.enumValueFromEventName(name);

        if (SCSConstants.ViewabilityEvent.CONSUMABLE_EVENTS.contains(viewabilityEvent)) {
            return true;
        } else if (SCSConstants.ViewabilityEvent.NON_CONSUMABLE_EVENTS.contains(viewabilityEvent)) {
            return false;
        } else {
            SCSLog.getSharedInstance().logDebug(TAG, "Event " + name + " is neither consumable nor nonconsumable! It has been assumed as non consumable.");
            return false;
        }
    }

    @NonNull
    @Override
    public String getEventName() {
        return name;
    }

    @NonNull
    @Override
    public String getEventUrl() {
        return url;
    }

    @Override
    public boolean isEventConsumable() {
        return isConsumable;
    }

    @Override
    public long getEventExpositionTime() {
        return SCSConstants.EventTracking.VIEWABILITY_METRICS_EXPOSITION_TIME;
    }

    @Override
    public double getEventArea() {
        return SCSConstants.EventTracking.VIEWABILITY_METRICS_DEFAULT_AREA;
    }


}
