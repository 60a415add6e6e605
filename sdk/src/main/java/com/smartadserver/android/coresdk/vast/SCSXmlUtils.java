/*
 * Wraps the DOM and XPath lookups used across the VAST model: attribute reads, trimmed text of
 * named descendants, and raw XPath node sets.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML helpers for the VAST model.
 */
public class SCSXmlUtils {

    /**
     * @return the value of the node's attribute, or null when it has none.
     */
    @Nullable
    public static String getStringAttribute(@NonNull Node node, @NonNull String attributeName) {
        // Non-element nodes have no attribute map, which also gives null.
        Node attribute = node.getAttributes() != null ? node.getAttributes().getNamedItem(attributeName) : null;
        return attribute != null ? attribute.getNodeValue() : null;
    }

    /**
     * @return the trimmed text of the first element of this name under the node, or null.
     */
    @Nullable
    public static String getStringValue(@NonNull Node node, @NonNull String elementName) {
        // Searches at any depth, so the first match in document order wins, even one nested deep
        // inside another element.
        String[] values = getStringValues(node, elementName);
        return values.length > 0 ? values[0] : null;
    }

    /**
     * @return the trimmed texts of the elements of this name under the node, at any depth, in
     * document order; empty, never null.
     */
    @NonNull
    public static String[] getStringValues(@NonNull Node node, @NonNull String elementName) {
        try {
            // The name goes straight into the expression; a name that makes it invalid gives an
            // empty array instead of an exception.
            NodeList nodes = evaluateXPathExpression(node, ".//" + elementName);
            String[] values = new String[nodes.getLength()];
            for (int i = 0; i < values.length; i++) {
                values[i] = nodes.item(i).getTextContent().trim();
            }
            return values;
        } catch (XPathExpressionException e) {
            return new String[0];
        }
    }

    @NonNull
    public static NodeList evaluateXPathExpression(@NonNull Node node, @NonNull String xpath) throws XPathExpressionException {
        // A fresh XPath object is made per call; the node set keeps document order, and a result
        // that is no node set throws XPathExpressionException.
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
    }
}
