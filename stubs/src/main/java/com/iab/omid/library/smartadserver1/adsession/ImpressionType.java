/*
 * Stand-in for the Open Measurement partner SDK (no registry here serves it): only the members the
 * core's Open Measurement manager calls, keeping the SDK's session rules. It measures nothing;
 * it logs each session event under the tag "OMID".
 */
package com.iab.omid.library.smartadserver1.adsession;

public enum ImpressionType {
    /**
     * The SDK has further values, such as DEFINED_BY_JAVASCRIPT, UNSPECIFIED, ONE_PIXEL, VIEWABLE,
     * AUDIBLE and OTHER.
     */
    LOADED, BEGIN_TO_RENDER
}
