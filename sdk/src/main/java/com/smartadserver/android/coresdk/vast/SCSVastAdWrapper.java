/*
 * Parses a VAST Wrapper ad node: everything SCSVastAd reads, plus the VASTAdTagURI value and a
 * depth number that callers set after construction. Depth stays 0 until setDepth is called.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class SCSVastAdWrapper extends SCSVastAd {

    @Nullable
    private final String vastWrapperUri;

    /**
     * Depth of the AdWrapper in the Wrapper stack
     */
    private int depth=0;


    public SCSVastAdWrapper(@NonNull Node wrapperNode) throws XPathExpressionException {
        super(wrapperNode);
        // VASTAdTagURI is read from the same node handed to the parent constructor.
        this.vastWrapperUri = SCSXmlUtils.getStringValue(wrapperNode, "VASTAdTagURI");
    }

    @Nullable
    public String getVastWrapperUri() {
        return vastWrapperUri;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }
}
