/*
 * Builds one ad from an InLine or Wrapper element by running fixed XPath queries under it, once,
 * in the constructor. Impression and error URLs, linear and companion creatives, verifications,
 * extension metrics and viewability events each fill their own list. The lists stay mutable
 * afterwards. mergeWrapper appends a wrapper's entries to them, and every getter hands out the
 * list itself, so later changes show through. SCSVastManager builds each document's ad this way
 * and merges the wrappers into the inline ad it returns.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ad read from the InLine (or, for SCSVastAdWrapper, the Wrapper) element of a VAST Ad: its
 * creatives, impression and error pixels, verifications, metrics and viewability events.
 */
public class SCSVastAd {

    @Nullable
    private final String id;
    @Nullable
    private final String adSystem;

    @NonNull
    private final ArrayList<String> impressionUrlList = new ArrayList<>();
    @NonNull
    private final ArrayList<String> errorUrlList = new ArrayList<>();
    @NonNull
    private final ArrayList<SCSVastLinearCreative> linearCreatives = new ArrayList<>();
    @NonNull
    private final ArrayList<SCSVastCompanionAdCreative> companionCreatives = new ArrayList<>();
    @NonNull
    private final ArrayList<SCSVastAdVerification> adVerifications = new ArrayList<>();
    @NonNull
    private final ArrayList<SCSVastTrackingEvent> metricEvents = new ArrayList<>();
    @NonNull
    private final ArrayList<SCSVastViewabilityEvent> viewabilityEvents = new ArrayList<>();

    /**
     * @param adNode the InLine or Wrapper element.
     */
    public SCSVastAd(@NonNull Node adNode) throws XPathExpressionException {
        Node parent = adNode.getParentNode();
        // The id lives on the enclosing Ad element, not on InLine or Wrapper; a node without a
        // parent, or an Ad without the attribute, gives null.
        id = parent != null ? SCSXmlUtils.getStringAttribute(parent, "id") : null;
        // AdSystem is searched at any depth and the first match in document order wins, trimmed;
        // null when there is none.
        adSystem = SCSXmlUtils.getStringValue(adNode, "AdSystem");

        // Only direct children count here, and blank pixels are dropped: an Impression holding
        // only whitespace adds nothing.
        addTexts(adNode, "./Impression", impressionUrlList);
        addTexts(adNode, "./Error", errorUrlList);

        // One creative per Linear element in document order; a Creative holding no Linear adds
        // none.
        NodeList nodes = SCSXmlUtils.evaluateXPathExpression(adNode, "./Creatives/Creative/Linear");
        for (int i = 0; i < nodes.getLength(); i++) {
            linearCreatives.add(new SCSVastLinearCreative(nodes.item(i)));
        }
        nodes = SCSXmlUtils.evaluateXPathExpression(adNode, "./Creatives/Creative/CompanionAds/Companion");
        for (int i = 0; i < nodes.getLength(); i++) {
            companionCreatives.add(new SCSVastCompanionAdCreative(nodes.item(i)));
        }
        // VAST 4.1 puts AdVerifications in the ad, older versions in an extension
        nodes = SCSXmlUtils.evaluateXPathExpression(adNode, ".//AdVerifications/Verification");
        // The descendant axis reaches both placements, so an ad carrying both gets every
        // Verification from each.
        for (int i = 0; i < nodes.getLength(); i++) {
            adVerifications.add(new SCSVastAdVerification(nodes.item(i)));
        }
        // Matching on local name in either case also finds prefixed metric elements, at any depth
        // inside any extension.
        nodes = SCSXmlUtils.evaluateXPathExpression(adNode, "./Extensions/Extension//*[local-name()='Metric' or local-name()='metric']");
        for (int i = 0; i < nodes.getLength(); i++) {
            SCSVastTrackingEvent metric = SCSVastTrackingEvent.parseExtensionMetric(nodes.item(i));
            if (metric != null) {
                metricEvents.add(metric);
                // A metric that also parses as a viewability event is kept in both lists.
                SCSVastViewabilityEvent viewabilityEvent = SCSVastViewabilityEvent.parseViewabilityEventFromVastTrackingEvent(metric);
                if (viewabilityEvent != null) {
                    viewabilityEvents.add(viewabilityEvent);
                }
            }
        }
        // Each direct child of ViewableImpression is tried, and ones the parser rejects are
        // skipped; these come after the events taken from metrics.
        nodes = SCSXmlUtils.evaluateXPathExpression(adNode, "./ViewableImpression/*");
        for (int i = 0; i < nodes.getLength(); i++) {
            SCSVastViewabilityEvent viewabilityEvent = SCSVastViewabilityEvent.parseViewabilityEventFromNode(nodes.item(i));
            if (viewabilityEvent != null) {
                viewabilityEvents.add(viewabilityEvent);
            }
        }
    }

    /**
     * Appends the trimmed, non-empty text of every node matched by the expression to the list,
     * keeping document order.
     */
    private static void addTexts(@NonNull Node node, @NonNull String xpath, @NonNull ArrayList<String> list) throws XPathExpressionException {
        NodeList nodes = SCSXmlUtils.evaluateXPathExpression(node, xpath);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (text.length() > 0) {
                list.add(text);
            }
        }
    }

    /**
     * Adds a wrapper's pixels, verifications and events to this ad, as a wrapper's tracking
     * happens along with the ad it wraps. Its linear tracking goes to each linear creative.
     */
    void mergeWrapper(@NonNull SCSVastAdWrapper wrapper) {
        // Entries are appended after this ad's own with no duplicate check, so merging the same
        // wrapper twice doubles its pixels.
        impressionUrlList.addAll(wrapper.getImpressionUrlList());
        errorUrlList.addAll(wrapper.getErrorUrlList());
        adVerifications.addAll(wrapper.getAdVerifications());
        metricEvents.addAll(wrapper.getMetricEvents());
        viewabilityEvents.addAll(wrapper.getViewabilityEvents());
        // Every linear creative of this ad receives the tracking of every wrapper linear: a
        // wrapper with 2 linears and an ad with 3 gives each of the 3 both wrapper lists. An ad
        // without linear creatives drops the wrapper's linear tracking.
        for (SCSVastLinearCreative wrapperCreative : wrapper.getLinearCreatives()) {
            for (SCSVastLinearCreative creative : linearCreatives) {
                creative.getTrackingEventList().addAll(wrapperCreative.getTrackingEventList());
                creative.getClickTrackingUrlList().addAll(wrapperCreative.getClickTrackingUrlList());
            }
        }
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getAdSystem() {
        return adSystem;
    }

    /**
     * Returns the list itself, not a copy; adding to it changes this ad.
     */
    @NonNull
    public ArrayList<String> getImpressionUrlList() {
        return impressionUrlList;
    }

    @NonNull
    public ArrayList<String> getErrorUrlList() {
        return errorUrlList;
    }

    @NonNull
    public ArrayList<SCSVastLinearCreative> getLinearCreatives() {
        return linearCreatives;
    }

    @NonNull
    public ArrayList<SCSVastCompanionAdCreative> getCompanionCreatives() {
        return companionCreatives;
    }

    @NonNull
    public ArrayList<SCSVastAdVerification> getAdVerifications() {
        return adVerifications;
    }

    /**
     * @return the Smart metrics of the extensions, such as viewcount.
     */
    @NonNull
    public ArrayList<SCSVastTrackingEvent> getMetricEvents() {
        return metricEvents;
    }

    @NonNull
    public ArrayList<SCSVastViewabilityEvent> getViewabilityEvents() {
        return viewabilityEvents;
    }
}
