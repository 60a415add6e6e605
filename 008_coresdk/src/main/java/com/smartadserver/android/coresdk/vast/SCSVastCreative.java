package com.smartadserver.android.coresdk.vast;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Built from a VAST creative DOM node. creativeId stays -1 when the id attribute is absent or not
 * an integer.
 */
class SCSVastCreative implements SCSVastConstants {
    private int creativeId = -1;

    private ArrayList<SCSVastTrackingEvent> trackingEventList = new ArrayList<>(); // contains the tracking events reported for the VAST ad process
    private ArrayList<String> clickTrackingUrlList = new ArrayList<>(); // the URLs called on click
    private String clickThroughUrl; // the click through URL for the VAST ad.

    public SCSVastCreative(Node creativeNode) throws XPathExpressionException {
        // creative ID
        Node creativeIdNode = creativeNode.getAttributes().getNamedItem("id");
        if (creativeIdNode != null) {
            try {
                creativeId = Integer.parseInt(creativeIdNode.getNodeValue());
            } catch (Exception ignored) { // in malformed XML, the ID could be incorrect => just forget about it.
            }
        }

        // clickThrough URL
        String[] values = SCSXmlUtils.getStringValues(creativeNode, "ClickThrough");
        // Only the first ClickThrough value is kept. With none, clickThroughUrl stays null.
        if (values != null && values.length > 0) {
            clickThroughUrl = values[0];
        }

        // clickTracking URLs
        String[] clickTrackingUrls = SCSXmlUtils.getStringValues(creativeNode, "ClickTracking");
        if (clickTrackingUrls != null) {
            clickTrackingUrlList.addAll(Arrays.asList(clickTrackingUrls));
        }

        // get all tracking event URLs
        NodeList nodes = SCSXmlUtils.evaluateXPathExpression(creativeNode, ".//Tracking");

        // iterate on the selected nodes and create a tracking event for each.
        int size = nodes.getLength();
        // The ".//Tracking" path matches Tracking elements at any depth below this node, not only
        // direct children.
        for (int i=0; i<size; i++){
            trackingEventList.add(new SCSVastTrackingEvent(nodes.item(i)));
        }
    }

    /**
     * Leaves the id at -1, both lists empty and the click through URL null.
     */
    SCSVastCreative() {
    }

    public int getCreativeId() {
        return creativeId;
    }

    /**
     * The live list is returned, so changes made by the caller alter this creative.
     */
    public ArrayList<SCSVastTrackingEvent> getTrackingEventList() {
        return trackingEventList;
    }

    public ArrayList<String> getClickTrackingUrlList() {
        return clickTrackingUrlList;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
