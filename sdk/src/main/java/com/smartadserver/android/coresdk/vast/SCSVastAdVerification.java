/*
 * Reads one Verification element into its vendor, verification parameters, resources and tracking
 * events, all fixed in the constructor; the lists are returned as they are, not copied.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A VAST Verification element: the vendor, its resources, parameters and tracking events.
 */
public class SCSVastAdVerification {

    @Nullable
    private final String vendor;

    @Nullable
    private final String verificationParameters;

    @NonNull
    private final List<SCSVastAdVerificationResource> resources = new ArrayList<>();

    @NonNull
    private final List<SCSVastAdVerificationEvent> trackingEvents = new ArrayList<>();

    public SCSVastAdVerification(@NonNull Node verificationNode) throws XPathExpressionException {
        // Null when the element has no vendor attribute.
        vendor = SCSXmlUtils.getStringAttribute(verificationNode, "vendor");
        // Searched at any depth; the first match's trimmed text, or null.
        verificationParameters = SCSXmlUtils.getStringValue(verificationNode, "VerificationParameters");

        // The union keeps document order, so resources stay in the order written, whatever their
        // kind.
        NodeList resourceNodes = SCSXmlUtils.evaluateXPathExpression(verificationNode, "./JavaScriptResource | ./ExecutableResource");
        for (int i = 0; i < resourceNodes.getLength(); i++) {
            Node resourceNode = resourceNodes.item(i);
            // Only a JavaScriptResource element is JAVASCRIPT; an ExecutableResource always
            // becomes UNKNOWN.
            SCSVastAdVerificationResource.Type type = "JavaScriptResource".equals(resourceNode.getNodeName())
                    ? SCSVastAdVerificationResource.Type.JAVASCRIPT : SCSVastAdVerificationResource.Type.UNKNOWN;
            // The trimmed text is kept even when empty.
            resources.add(new SCSVastAdVerificationResource(type, resourceNode.getTextContent().trim()));
        }

        NodeList trackingNodes = SCSXmlUtils.evaluateXPathExpression(verificationNode, "./TrackingEvents/Tracking");
        for (int i = 0; i < trackingNodes.getLength(); i++) {
            String eventName = SCSXmlUtils.getStringAttribute(trackingNodes.item(i), "event");
            // A Tracking element without an event attribute is dropped; one with an empty URL is
            // kept.
            if (eventName != null) {
                trackingEvents.add(new SCSVastAdVerificationEvent(eventName, trackingNodes.item(i).getTextContent().trim()));
            }
        }
    }

    @Nullable
    public String getVendor() {
        return vendor;
    }

    @Nullable
    public String getVerificationParameters() {
        return verificationParameters;
    }

    @NonNull
    public List<SCSVastAdVerificationResource> getResources() {
        return resources;
    }

    @NonNull
    public List<SCSVastAdVerificationEvent> getTrackingEvents() {
        return trackingEvents;
    }
}
