package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSVideoTrackingEvent;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import org.w3c.dom.Node;

/**
 * One tracking event: its name, optional offset text, URL and consumable flag, plus a numeric
 * offset assigned later.
 */
public class SCSVastTrackingEvent implements SCSVastConstants, SCSVideoTrackingEvent {

    private static final String TAG = SCSVastTrackingEvent.class.getSimpleName();

    /**
     * Stays 0 until setEventOffset is called; the factory sets -1 or a computed offset.
     */
    private long eventOffset;

    @NonNull private String name;
    @Nullable private String offset;
    @NonNull private String url;

    private boolean isConsumable;

    /**
     * Construct a new SCSVastTrackingEvent based on the given XML {@link Node}
     *
     * @param trackingEventNode the {@link Node} representing the trackingEvent xml tag
     */
    public SCSVastTrackingEvent(@NonNull Node trackingEventNode) {
        // The event attribute is required. DOM getNamedItem returns null when it is missing, so
        // getNodeValue then throws NullPointerException.
        this.name = trackingEventNode.getAttributes().getNamedItem("event").getNodeValue();

        Node offsetAttribute = trackingEventNode.getAttributes().getNamedItem("offset");
        if (offsetAttribute != null) {
            this.offset = trackingEventNode.getAttributes().getNamedItem("offset").getNodeValue();
        }

        // The URL is the trimmed text content, so XML indentation is dropped; it may end up empty.
        this.url = trackingEventNode.getTextContent().trim();

        this.isConsumable = consumableStatusFromName(this.name);
    }

    /**
     * Creates a new {@link SCSVastTrackingEvent} with the given parameters
     *
     * @param name   the name of the tracking event
     * @param offset the offset of the tracking event (may be null)
     * @param url    the url of the tracking event
     */
    public SCSVastTrackingEvent(@NonNull String name, @Nullable String offset, @NonNull String url) {
        this.name = name;
        this.offset = offset;
        this.url = url;

        this.isConsumable = consumableStatusFromName(this.name);
    }

    /**
     * Constructs a SCSVastTrackingEvent from given extension {@link Node}, if it represents a valid
     * smart metric.
     *
     * @param metricNode the {@link Node} to parse. It must be the &lt;metric&gt; extension node.
     * @return the corresponding SCSVastTrackingEvent if the extension node represents a
     * valid Smart metric, null otherwise.
     */
    @Nullable
    static SCSVastTrackingEvent parseExtensionMetric(@NonNull Node metricNode) {
        // A metric without a name attribute yields null.
        Node eventNameAttribute = metricNode.getAttributes().getNamedItem("name");

        if (eventNameAttribute != null) {
            String name = eventNameAttribute.getNodeValue();
            String url = metricNode.getTextContent().trim();

            // Only the name is checked; an empty URL is still accepted.
            if (isValidSmartMetric(name)) {
                return new SCSVastTrackingEvent(name, null, url);
            }
        }

        return null;
    }

    /**
     * Returns if the given eventName is a Smart Metric or not.
     *
     * @param eventName the name of the event to test
     * @return true if the eventName is a valid Smart metric, false otherwise.
     */
    private static boolean isValidSmartMetric(@NonNull String eventName) {
        SCSConstants.SmartMetric smartMetric = SCSConstants.SmartMetric.enumValueFromMetricName(eventName);
        return SCSConstants.SmartMetric.SUPPORTED_EVENTS.contains(smartMetric);
    }

    /**
     * A name may be either a video event or a Smart metric, so both are looked up. Consumable
     * lists are checked first and win if a name appears in both. Names found in neither list are
     * logged and treated as non-consumable.
     */
    private boolean consumableStatusFromName(String name) {
        SCSConstants.VideoEvent videoEvent = SCSConstants.VideoEvent.enumValueFromEventName(name);
        SCSConstants.SmartMetric smartEvent = SCSConstants.SmartMetric.enumValueFromMetricName(name);

        if (SCSConstants.VideoEvent.CONSUMABLE_EVENTS.contains(videoEvent) ||
                SCSConstants.SmartMetric.CONSUMABLE_EVENTS.contains(smartEvent)) {
            return true;
        } else if (SCSConstants.VideoEvent.NON_CONSUMABLE_EVENTS.contains(videoEvent) ||
                SCSConstants.SmartMetric.NON_CONSUMABLE_EVENTS.contains(smartEvent)) {
            return false;
        } else {
            SCSLog.getSharedInstance().logDebug(TAG, "Event " + name + " is neither consumable nor nonconsumable! It has been assumed as non consumable.");
            return false;
        }
    }

    @NonNull
    @Override
    public String getEventName() {
        return this.name;
    }

    @Nullable
    public String getOffset() {
        return this.offset;
    }

    @NonNull
    @Override
    public String getEventUrl() {
        return this.url;
    }

    @Override
    public boolean isEventConsumable() {
        return this.isConsumable;
    }

    @Override
    public long getEventOffset() {
        return this.eventOffset;
    }

    /**
     * Overwrites any earlier value; the factory can set it twice for one event.
     */
    public void setEventOffset(long eventOffset) {
        this.eventOffset = eventOffset;
    }

}
