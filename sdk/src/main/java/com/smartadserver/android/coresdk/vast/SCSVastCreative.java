/*
 * Holds the data shared by VAST creatives: a numeric creative id, tracking events, click tracking
 * URLs, a click-through URL and UniversalAdId entries. The node constructor reads only the id
 * attribute and the direct UniversalAdId children. The other lists start empty, and
 * clickThroughUrl stays null until a subclass fills them.
 */
package com.smartadserver.android.coresdk.vast;

import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class SCSVastCreative implements SCSVastConstants {

    /*
     * The creative section describes the primary creative asset and assets associated with the creative (such as banners, thumbnails, and additional assets). It also contains the identifiers for the creative.
     */
    protected int creativeId = -1;
    protected ArrayList<SCSVastTrackingEvent> trackingEventList;
    protected ArrayList<String> clickTrackingUrlList;
    protected String clickThroughUrl;
    protected ArrayList<SCSVastUniversalAdId> universalAdIdList;

    /**
     * Only creates the empty lists, leaving creativeId at -1 and clickThroughUrl null.
     */
    SCSVastCreative() {
        trackingEventList = new ArrayList<>();
        clickTrackingUrlList = new ArrayList<>();
        universalAdIdList = new ArrayList<>();
    }

    public SCSVastCreative(Node iCreativeNode) throws XPathExpressionException {
        trackingEventList = new ArrayList<>();
        clickTrackingUrlList = new ArrayList<>();
        universalAdIdList = new ArrayList<>();
        // A missing or non-numeric id leaves creativeId at -1. For example, id="abc" makes
        // parseInt throw, and the exception is swallowed.
        try {
            String stringValue = SCSXmlUtils.getStringAttribute(iCreativeNode, "id");
            if (stringValue != null) {
                creativeId = Integer.parseInt(stringValue);
            }
        } catch (Exception e) {
        }
        // "./UniversalAdId" matches only direct children of the node, unlike the descendant
        // searches the companion subclass uses.
        NodeList universalAdIdNodes = SCSXmlUtils.evaluateXPathExpression(iCreativeNode, "./UniversalAdId");
        ArrayList<Node> companionNodeList = new ArrayList<>();
        for (int i = 0; i < universalAdIdNodes.getLength(); i++) {
            universalAdIdList.add(new SCSVastUniversalAdId(universalAdIdNodes.item(i)));
        }
    }

    public int getCreativeId() {
        return creativeId;
    }

    /**
     * Returns the field itself, so changes made by callers alter this creative's list.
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

    public ArrayList<SCSVastUniversalAdId> getUniversalAdIdList() {
        return universalAdIdList;
    }
}
