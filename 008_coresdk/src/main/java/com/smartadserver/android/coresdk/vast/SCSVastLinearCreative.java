package com.smartadserver.android.coresdk.vast;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCSVastLinearCreative extends SCSVastCreative {
    private String duration; // duration of the creative, or null if duration not set.

    SCSVastLinearCreative() {
    }

    private String skipOffset; // skip offset value ("HH:MM:SS", "HH:MM:SS.mmm" or "x%"), or null if not set
    private String adParameters; // value of the <AdParameters> for Linear creative

    /**
     * Id, click and tracking URLs come from the parent element. Duration, ad parameters, skip
     * offset and media files come from the Linear node itself.
     */
    public SCSVastLinearCreative(Node linearNode) throws XPathExpressionException { // creative data is read from the parent of the Linear node
        super(linearNode.getParentNode());

        // duration
        String[] values = SCSXmlUtils.getStringValues(linearNode, "Duration");
        // Only the first Duration value is kept. Without one, duration stays null.
        if (values.length > 0) {
            duration = values[0];
        }

        // ad params
        values = SCSXmlUtils.getStringValues(linearNode, "AdParameters");
        if (values.length > 0) {
            adParameters = values[0];
        }

        // skip offset (in XML, it's an attribute of the Linear element, not a sub element)
        Node skipOffsetNode = linearNode.getAttributes().getNamedItem("skipoffset");
        if (skipOffsetNode != null) {
            skipOffset = skipOffsetNode.getNodeValue();
        }

        // media files
        NodeList nodes = SCSXmlUtils.evaluateXPathExpression(linearNode, ".//MediaFile");

        // iterate on the selected nodes and create the media file objects list. Eliminate those with empty urls.
        int size = nodes.getLength();
        ArrayList<SCSVastMediaFile> validMediaFiles = new ArrayList<>();
        SCSVastMediaFile currentMediaFile = null;
        // Media files whose URL is null or empty are dropped. If none remain, mediaFiles is an
        // empty array.
        for (int i=0; i<size; i++){
            currentMediaFile = new SCSVastMediaFile(nodes.item(i));
            if (currentMediaFile.getUrl() != null && currentMediaFile.getUrl().length() > 0) {
                validMediaFiles.add(currentMediaFile);
            }
        }
        mediaFiles =  validMediaFiles.toArray(new SCSVastMediaFile[0]);
    }

    /**
     * A new selector is built on each call, so the result follows the current content of
     * mediaFiles.
     */
    public SCSVastMediaFile getMostSuitableMediaFile() {
        SCSMediaFileSelector fileSelector = new SCSMediaFileSelector(Arrays.asList(mediaFiles));
        return fileSelector.getMostSuitableMediaFile();
    }

    /**
     * When built from a node, this holds only media files with a non-empty URL, in document order.
     */
    SCSVastMediaFile[] mediaFiles; // array of files for the creative

    /**
     * The duration of this Linear creative. Format is "HH:mm:ss" or "HH:mm:ss.SSS", or null if not set.
     *
     * @return the duration of this Linear creative.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * The skip offset value, as found in the VAST document. Format is "HH:MM:SS", "HH:MM:SS.mmm" or "x%", or null if not set.
     *
     * @return the skip offset value
     */
    public String getSkipOffset() {
        return skipOffset;
    }

    /**
     * AdParameters used for this linear creative, or null if not set.
     *
     * @return ad parameters for this linear creative
     */
    public String getAdParameters() {
        return adParameters;
    }
}
