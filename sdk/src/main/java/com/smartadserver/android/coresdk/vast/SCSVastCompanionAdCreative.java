/*
 * Builds a companion creative from a VAST companion node in a single constructor pass. The
 * SCSVastCreative base is built from the companion's parent node. The companion's own attributes,
 * click URLs, ad parameters and resource URLs then fill fields that plain getters expose. Tracking
 * events and click tracking URLs are added to the lists inherited from the base class, which the
 * base constructor leaves empty. No method changes the fields after construction.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCSVastCompanionAdCreative extends SCSVastCreative {

    @Nullable
    private String staticResourceUrl;

    @Nullable
    private String staticCreativeType;

    @Nullable
    private String HTMLResourceUrl;

    @Nullable
    private String iframeResourceUrl;

    @Nullable
    private String id;

    @Nullable
    private String adSlotId;

    @Nullable
    private String adParameters;

    /**
     * -1 marks a size that is absent or not a plain integer. For example, width="300px" makes
     * parseInt throw, so width stays -1.
     */
    private int width = -1;
    private int height = -1;
    private int assetWidth = -1;
    private int assetHeight = -1;

    public SCSVastCompanionAdCreative(@NonNull Node companionAdCreativeNode) throws XPathExpressionException {
        // The base constructor reads the creative id and UniversalAdId children from the parent
        // node, so both come from the enclosing element rather than from this companion.
        super(companionAdCreativeNode.getParentNode());
        id = SCSXmlUtils.getStringAttribute(companionAdCreativeNode, "id");
        adSlotId = SCSXmlUtils.getStringAttribute(companionAdCreativeNode, "adSlotID");


        // companion ad tracking events are stored in the parent's tracking event list
        NodeList trakingNodes = SCSXmlUtils.evaluateXPathExpression(companionAdCreativeNode, ".//Tracking");
        // ".//Tracking" matches descendants at any depth, so every Tracking element under this
        // companion becomes an event in the inherited list.
        for (int i=0; i<trakingNodes.getLength(); i++) {
            trackingEventList.add(new SCSVastTrackingEvent(trakingNodes.item(i)));
        }

        // Each attribute is parsed in its own try block, so one malformed value does not stop the
        // remaining sizes from being read.
        try {
            String stringValue = SCSXmlUtils.getStringAttribute(companionAdCreativeNode, "width");
            if (stringValue != null) {
                width =  Integer.parseInt(stringValue);
            }
        } catch (Exception e) {
            // nothing to do
        }
        try {
            String stringValue = SCSXmlUtils.getStringAttribute(companionAdCreativeNode, "height");
            if (stringValue != null) {
                height = Integer.parseInt(stringValue);
            }
        } catch (Exception e) {
            // nothing to do
        }
        try {
            String stringValue = SCSXmlUtils.getStringAttribute(companionAdCreativeNode, "assetWidth");
            if (stringValue != null) {
                assetWidth = Integer.parseInt(stringValue);
            }
        } catch (Exception e) {
            // nothing to do
        }
        try {
            String stringValue = SCSXmlUtils.getStringAttribute(companionAdCreativeNode, "assetHeight");
            if (stringValue != null) {
                assetHeight = Integer.parseInt(stringValue);
            }
        } catch (Exception e) {
            // nothing to do
        }

        String[] companionClickThroughs = SCSXmlUtils.getStringValues(companionAdCreativeNode, "CompanionClickThrough");
        if (companionClickThroughs.length > 0) {
            // only the first click through url is used
            clickThroughUrl = companionClickThroughs[0];
        }

        // Every CompanionClickTracking value is kept, while only the first click-through URL is
        // used.
        clickTrackingUrlList.addAll(Arrays.asList(SCSXmlUtils.getStringValues(companionAdCreativeNode, "CompanionClickTracking")));


        // get only the first ad parameters
        String[] parameters = SCSXmlUtils.getStringValues(companionAdCreativeNode, "AdParameters");
        if (parameters.length > 0) {
            adParameters = parameters[0];
        }

        // Each resource query below searches all descendants of the companion node and keeps only
        // the first match.
        XPath xPath = XPathFactory.newInstance().newXPath();
        XPathExpression exp = xPath.compile(".//StaticResource");
        NodeList staticResourcesNodes = (NodeList) exp.evaluate(companionAdCreativeNode, XPathConstants.NODESET);


        // get only the first static resource (others are ignored)
        if (staticResourcesNodes.getLength()>0) {
            // Trimming strips whitespace around the element text, and creativeType comes from the
            // same first StaticResource node.
            staticResourceUrl = staticResourcesNodes.item(0).getTextContent().trim();
            staticCreativeType = SCSXmlUtils.getStringAttribute(staticResourcesNodes.item(0), "creativeType");
        }

        exp = xPath.compile(".//HTMLResource");
        NodeList htmlResourcesNodes = (NodeList) exp.evaluate(companionAdCreativeNode, XPathConstants.NODESET);


        // get only the first html resource (others are ignored)
        if (htmlResourcesNodes.getLength()>0) {
            // HTML and iframe resources are read regardless of whether a static resource was
            // found, so several resource fields can be set at once and callers must choose among
            // them.
            HTMLResourceUrl = htmlResourcesNodes.item(0).getTextContent().trim();
        }

        exp = xPath.compile(".//IframeResource");
        NodeList iframeResourcesNodes = (NodeList) exp.evaluate(companionAdCreativeNode, XPathConstants.NODESET);


        // get only the first iframe resource (others are ignored)
        if (iframeResourcesNodes.getLength()>0) {
            iframeResourceUrl = iframeResourcesNodes.item(0).getTextContent().trim();
        }

    }


    @Nullable
    public String getStaticResourceUrl() {
        return staticResourceUrl;
    }

    @Nullable
    public String getStaticCreativeType() {
        return staticCreativeType;
    }

    @Nullable
    public String getHTMLResourceUrl() {
        return HTMLResourceUrl;
    }

    @Nullable
    public String getIframeResourceUrl() {
        return iframeResourceUrl;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getAdSlotId() {
        return adSlotId;
    }

    @Nullable
    public String getAdParameters() {
        return adParameters;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAssetWidth() {
        return assetWidth;
    }

    public int getAssetHeight() {
        return assetHeight;
    }
}
