/*
 * Builds a linear VAST creative from a Linear XML node. The constructor reads the click-through
 * URL, tracking events, click-tracking URLs, duration, ad parameters and the skipoffset attribute,
 * leaving each string field null when its source is absent. It then filters the media files into
 * one array: supported media files with a non-empty URL first, then VPAID interactive creative
 * files with a non-empty URL. getMostSuitableMediaFile hands that filtered array to
 * SCSMediaFileSelector.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCSVastLinearCreative extends SCSVastCreative {

    @Nullable private String duration;
    @Nullable private String skipOffset;
    @Nullable private String adParameters;

    @NonNull
    SCSVastMediaFile[] mediaFiles = {};

    SCSVastLinearCreative() {
    }

    public SCSVastLinearCreative(@NonNull Node linearNode) throws XPathExpressionException {
        // The base class parses from the Linear node's parent, the enclosing creative element, not
        // from the Linear node itself.
        super(linearNode.getParentNode());

        // Clickthrough
        String[] stringValues = SCSXmlUtils.getStringValues(linearNode, "ClickThrough");
        // Only the first ClickThrough value is kept; any later ones are ignored.
        if (stringValues.length > 0) {
            this.clickThroughUrl = stringValues[0];
        }

        // Tracking events
        NodeList evt = SCSXmlUtils.evaluateXPathExpression(linearNode, ".//Tracking");
        // The ".//Tracking" expression matches Tracking elements at any depth below the Linear
        // node, not only its direct children.
        for (int i = 0; i < evt.getLength(); i++) {
            this.trackingEventList.add(new SCSVastTrackingEvent(evt.item(i)));
        }


        // Click Tracking
        String[] stringArray = SCSXmlUtils.getStringValues(linearNode, "ClickTracking");
        // Every ClickTracking value is appended, duplicates included, after whatever the base
        // class already put in the list.
        clickTrackingUrlList.addAll(Arrays.asList(stringArray));

        // Duration
        stringValues = SCSXmlUtils.getStringValues(linearNode, "Duration");
        if (stringValues.length > 0) {
            this.duration = stringValues[0];
        }

        // AdParameters
        stringValues = SCSXmlUtils.getStringValues(linearNode, "AdParameters");
        if (stringValues.length > 0) {
            this.adParameters = stringValues[0];
        }

        // SkipOffset
        Node skipOffsetItem = linearNode.getAttributes().getNamedItem("skipoffset");
        if (skipOffsetItem != null) {
            // The offset is kept as the raw attribute text, unparsed.
            this.skipOffset = skipOffsetItem.getNodeValue();
        }

        // Media files
        NodeList mediaFileNodes = SCSXmlUtils.evaluateXPathExpression(linearNode, "./MediaFiles/MediaFile");
        ArrayList<SCSVastMediaFile> mediaFilesLst = new ArrayList<>();
        SCSVastMediaFile currentMediaFile;

        // Filter mediaFiles: remove mediafiles with no url or that are not supported
        for (int i = 0; i < mediaFileNodes.getLength(); i++) {
            currentMediaFile = new SCSVastMediaFile(mediaFileNodes.item(i));

            // A media file with a null or empty URL, or one that isSupported rejects, is dropped.
            if (currentMediaFile.getUrl() != null && currentMediaFile.getUrl().length() > 0 && currentMediaFile.isSupported()) {
                mediaFilesLst.add(currentMediaFile);
            }
        }

        // Interactive Creative Files
        mediaFileNodes = SCSXmlUtils.evaluateXPathExpression(linearNode, "./MediaFiles/InteractiveCreativeFile");

        // Keep InteractiveCreativeFiles which are URL VPAID
        for (int i = 0; i < mediaFileNodes.getLength(); i++) {
            currentMediaFile = new SCSVastMediaFile(mediaFileNodes.item(i));

            // Interactive files are kept only when VPAID, so they always follow the regular media
            // files in the list.
            if (currentMediaFile.getUrl() != null && currentMediaFile.getUrl().length() > 0 && currentMediaFile.isVpaid()) {
                mediaFilesLst.add(currentMediaFile);
            }
        }

        // If no file passes the filters, mediaFiles is an empty array, not null.
        this.mediaFiles = mediaFilesLst.toArray(new SCSVastMediaFile[0]);
    }

    /**
     * @return the most appropriate MediaFile, or null if no corresponding MediaFile was found.
     */
    @Nullable
    public SCSVastMediaFile getMostSuitableMediaFile() {
        SCSMediaFileSelector mediaFileSelector = new SCSMediaFileSelector(Arrays.asList(this.mediaFiles));
        return mediaFileSelector.getMostSuitableMediaFile();
    }

    /**
     * @return the Creative's Duration value
     */
    @Nullable
    public String getDuration() {
        return duration;
    }

    /**
     * @return the Creative's SkipOffset value
     */
    @Nullable
    public String getSkipOffset() {
        return skipOffset;
    }

    /**
     * @return the Creative's Adparameters value
     */
    @Nullable
    public String getAdParameters() {
        return adParameters;
    }

}
