package com.smartadserver.android.library.components.videotracking;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSTrackingEventFactory;
import com.smartadserver.android.coresdk.components.trackingeventmanager.SCSVideoTrackingEventManager;
import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.vast.SCSVastManager;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation for video tracking events manager.
 */
public class SASVideoTrackingEventManagerDefault extends SCSVideoTrackingEventManager implements SASVideoTrackingEventManager {

    /**
     * Specify if the event manager will follow VPAID2 tracking requirements.
     *
     * If yes, "-1" is sent as the event value instead of the playback position.
     */
    private final boolean isVPAID;

    /**
     * The latest playback position linked to the video event tracking.
     *
     * Only used when {@link #isVPAID the video tracking manager is not used for VPAID}.
     */
    private long latestPosition = 0;

    /**
     * Class constructor.
     *
     * @param trackingEventFactory The {@link SCSTrackingEventFactory} that will be used to create the tracking events.
     * @param isVPAID <code>true</code> if the video player is used for a VPAID creative, <code>false</code> otherwise.
     */
    public SASVideoTrackingEventManagerDefault(@NonNull SCSTrackingEventFactory trackingEventFactory, boolean isVPAID) {
        super(trackingEventFactory, new HashMap<>());
        this.isVPAID = isVPAID;
    }

    /************************************************************************************
     ****************************** SASVideoTrackingEventManager ***********************
     ***********************************************************************************/

    @Override
    public void trackVideoEvent(@NonNull SCSConstants.VideoEvent videoEvent) {
        // Variables are rebuilt on each call so they reflect the latest reported position.
        trackVideoEvent(videoEvent, getVariables());
    }

    @Override
    public void playbackProgressedToTime(long milliseconds) {
        // Stored before building the variables, so these progress calls and later events carry
        // this position.
        latestPosition = milliseconds;
        playbackProgressedToTime(milliseconds, getVariables());
    }

    /**
     * @return the variable map for the tracking calls.
     */
    private Map<String, String> getVariables() {
        HashMap<String, String> variables = new HashMap<>();
        // The key is the literal text replaced in tracking URLs. The value is the position in
        // seconds: 12500 ms gives "12.5", and before any progress report it is "0.0". For VPAID it
        // is always "-1".
        variables.put("num1={[eventValue]}", isVPAID ? "-1" : (latestPosition / 1000f) + "");

        return variables;
    }

    /************************************************************************************
     ************************* SCSTrackingEventManager *********************************
     ***********************************************************************************/

    @NonNull
    @Override
    public Map<String, String> getAdditionalMacros() {
        // Stays null when no application context is known yet, and is then passed as null to the
        // macros map.
        String packageName = null;
        Context applicationContext = SCSUtil.getLastKnownApplicationContext();

        if (applicationContext != null) {
            packageName = SCSAppUtil.getSharedInstance(applicationContext).getPackageName();
        }

        // A fixed app name is sent, not the host application's name.
        String appName = "Smartadserver";
        String sdkVersion = SASLibraryInfo.getSharedInstance().getVersion();

        return SCSVastManager.generateDefaultVastMacrosMap(packageName, appName, sdkVersion,
                SASConfiguration.getSharedInstance().getIabFrameworksIfAny());
    }
}
