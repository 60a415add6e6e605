/*
 * Stand-in for the Open Measurement partner SDK (no registry here serves it): only the members the
 * core's Open Measurement manager calls, keeping the SDK's session rules. It measures nothing;
 * it logs each session event under the tag "OMID".
 */
package com.iab.omid.library.smartadserver1.adsession;

import android.util.Log;
import android.view.View;

import com.iab.omid.library.smartadserver1.Omid;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad session: registered, started once, then finished for good. Events need a started,
 * unfinished session.
 */
public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private WeakReference<View> adView = new WeakReference<>(null);
    private final List<View> friendlyObstructions = new ArrayList<>();
    private boolean started;
    private boolean finished;
    boolean hasAdEvents;
    boolean hasMediaEvents;
    boolean loaded;
    boolean impressionOccurred;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (finished) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        adView = new WeakReference<>(view);
    }

    public void start() {
        if (started || finished) {
            return;
        }
        started = true;
        log("start " + configuration.creativeType + " " + context.partner);
    }

    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        friendlyObstructions.clear();
        adView.clear();
        log("finish");
    }

    /**
     * detailedReason is ignored in this stub, whereas the SDK rejects a reason longer than 50
     * characters or holding anything but letters, digits and spaces.
     */
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished) {
            return;
        }
        if (view == null || purpose == null) {
            throw new IllegalArgumentException("Friendly obstruction view and purpose are required");
        }
        if (!friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
    }

    public void removeFriendlyObstruction(View view) {
        if (!finished) {
            friendlyObstructions.remove(view);
        }
    }

    /**
     * Checks that an event may be sent now.
     */
    void checkCanSendEvents() {
        if (!started) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }

    void checkNotFinished() {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }

    /**
     * For MediaEvents (another package): one per video session whose media events are native.
     */
    public void registerMediaEvents() {
        checkNotFinished();
        if (configuration.mediaEventsOwner != Owner.NATIVE || configuration.creativeType != CreativeType.VIDEO) {
            throw new IllegalStateException("Media events are not owned by native");
        }
        if (hasMediaEvents) {
            throw new IllegalStateException("MediaEvents already exists for AdSession");
        }
        hasMediaEvents = true;
    }

    /**
     * For MediaEvents (another package): sends a media event of this session.
     */
    public void sendMediaEvent(String event) {
        checkCanSendEvents();
        log(event);
    }

    void log(String event) {
        Log.d(Omid.LOG_TAG, event);
    }
}
