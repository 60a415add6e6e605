/*
 * Stand-in for the Open Measurement partner SDK (no registry here serves it): only the members the
 * core's Open Measurement manager calls, keeping the SDK's session rules. It measures nothing;
 * it logs each session event under the tag "OMID".
 */
package com.iab.omid.library.smartadserver1.adsession;

public final class AdSessionConfiguration {
    final CreativeType creativeType;
    final ImpressionType impressionType;
    final Owner impressionOwner;
    final Owner mediaEventsOwner;

    private AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
    }

    /**
     * isolateVerificationScripts is dropped in this stub, whereas the SDK keeps it in the
     * configuration.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
                                                                      Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null || mediaEventsOwner == null) {
            throw new IllegalArgumentException("Creative type, impression type and owners are required");
        }
        if (impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner);
    }
}
