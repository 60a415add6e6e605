/*
 * Stand-in for the Open Measurement partner SDK (no registry here serves it): only the members the
 * core's Open Measurement manager calls, keeping the SDK's session rules. It measures nothing;
 * it logs each session event under the tag "OMID".
 */
package com.iab.omid.library.smartadserver1.adsession;

import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;

/**
 * Ad events of a session: loaded and impression, each once.
 */
public final class AdEvents {
    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        adSession.checkNotFinished();
        if (adSession.hasAdEvents) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        adSession.hasAdEvents = true;
        return new AdEvents(adSession);
    }

    public void loaded() {
        if (adSession.configuration.creativeType == CreativeType.VIDEO) {
            throw new IllegalStateException("A video ad is loaded with its VastProperties");
        }
        markLoaded("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        markLoaded("loaded " + vastProperties);
    }

    private void markLoaded(String event) {
        adSession.checkCanSendEvents();
        if (adSession.configuration.impressionOwner != Owner.NATIVE) {
            throw new IllegalStateException("Loaded event is not owned by native");
        }
        if (adSession.loaded) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
        adSession.loaded = true;
        adSession.log(event);
    }

    public void impressionOccurred() {
        adSession.checkCanSendEvents();
        if (adSession.configuration.impressionOwner != Owner.NATIVE) {
            throw new IllegalStateException("Impression event is not owned by native");
        }
        if (adSession.impressionOccurred) {
            throw new IllegalStateException("Impression event can only be sent once");
        }
        adSession.impressionOccurred = true;
        adSession.log("impression");
    }
}
