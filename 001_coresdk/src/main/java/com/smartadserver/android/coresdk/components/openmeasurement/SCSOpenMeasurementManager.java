package com.smartadserver.android.coresdk.components.openmeasurement;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerification;

import java.util.List;

/**
 * Class in charge of managing the OpenMeasurement SDK and OpenMeasurement AdSessions for Open Measurement tracking.
 */
public abstract class SCSOpenMeasurementManager {

    /**
     * Key used by the OMSDK vast tag to identify the list of verifications
     */
    public static final String OM_SDK_VERIFICATIONS_KEY = "omSDKAdVerifications";

    /**
     * Key used by the OMSDK vast tag to identify the vendor in a verification
     */
    public static final String OM_SDK_VENDOR_KEY = "vendor";

    /**
     * Key used by the OMSDK vast tag to identify the url of JS ressource in a verification
     */
    public static final String OM_SDK_JS_RESOURCE_URL_KEY = "javascriptResourceUrl";

    /**
     * Key used by the OMSDK vast tag to identify verification parameters in a verification
     */
    public static final String OM_SDK_VERIFICATION_PARAMETERS_KEY = "verificationParameters";

    /**
     * Shared instance of the SCSOMManager object.
     */
    @Nullable
    private static SCSOpenMeasurementManager sharedInstance;

    /**
     * Returns the shared open measurement manager instance
     *
     * @return an {@link SCSOpenMeasurementManager} instance.
     */
    @NonNull
    public static SCSOpenMeasurementManager getInstance() {
        // The manager is created on the first call and then reused. The no-op fallback is cached
        // too, so the reflective lookup is attempted only once per process.
        if (sharedInstance == null) {
            try {
                // first, try to get the implementation class if the OM SDK jar has been imported in the app
                final Class<?> omManagerClass = Class.forName("com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManagerImpl");
                // The implementation is looked up by its fully qualified name, so it must keep
                // this exact package and class name and a public no-argument constructor. Any
                // exception here, such as the class being absent, having no usable constructor, or
                // not extending this type, falls back to the no-op manager below.
                sharedInstance = (SCSOpenMeasurementManager) omManagerClass.newInstance();

            } catch (Exception e) {

                // implementation class has not been found, probably the OM SDK jar has not been imported by the app, so we construct a dummy implementation
                sharedInstance = new SCSOpenMeasurementManager() {
                    // In the no-op fallback every method has no side effect, so callers can use
                    // the manager the same way whether or not the implementation class is present.
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion) {
                        // nothing
                    }

                    // The markup is returned unchanged, so no OM script is added.
                    @Override
                    public String injectJavascriptTag(@NonNull String htmlAdString) {
                        // no injection at all
                        return htmlAdString;
                    }

                    // The no-op manager always returns null here, so callers must treat a null
                    // session as "no tracking" rather than as an error.
                    @Nullable
                    @Override
                    public AdViewSession startSession(View adView,
                                                      @Nullable List<SCSVastAdVerification> vastAdVerifications,
                                                      boolean isVideoAd,
                                                      boolean isImpressionPixelInAdMarkup,
                                                      @Nullable SCSOpenMeasurementRemoteLogger omRemoteLogger) {
                        // no session
                        return null;
                    }

                    @Nullable
                    @Override
                    public AdViewSession getSession(@NonNull View adView) {
                        // no Session
                        return null;
                    }
                };
            }
        }

        // Never null: either the loaded implementation or the no-op fallback is returned.
        return sharedInstance;
    }

    /**
     * Initializes the manager.
     *
     * @param context    application context
     * @param sdkVersion version of the Smart CoreSDK library
     */
    public abstract void initialize(@NonNull Context context, @NonNull String sdkVersion);

    /**
     * Injects OM javascript tag in the given html string
     *
     * @param htmlAdString html ad string to inject OM JS tag
     * @return the updated html ad string with OM JS tag
     */
    public abstract String injectJavascriptTag(@NonNull String htmlAdString);


    /**
     * Starts (activates) a new Ad Session.
     * <p>
     * This method should NOT be called more than once without signaling the previous session is stopped, by using {@link AdViewSession#stopSession()} method, or unpredictable behaviors may occur.
     *
     * @param adView                     the view holding the Ad
     * @param vastAdVerifications        the list of verification scripts  (only in case of video ad)
     * @param isVideoAd                  whether it is a video ad or not (display ad)
     * @param isImpressionPixelInAdMarkup a boolean indicating if vast impression pixels are in <Impression> tags inside the Ad markup. Pixels are in <Impression> tags of the Ad markup if true, are not otherwise.
     * @param omRemoteLogger             A remote logger for error feedback from the OM SDK
     * @return a {@link AdViewSession} object if an ad session has been started, null otherwise
     */
    @Nullable
    public abstract AdViewSession startSession(@NonNull View adView,
                                               @Nullable List<SCSVastAdVerification> vastAdVerifications,
                                               boolean isVideoAd,
                                               boolean isImpressionPixelInAdMarkup,
                                               @Nullable SCSOpenMeasurementRemoteLogger omRemoteLogger
    );

    /**
     * get the current Ad Session for the given adContainer
     *
     * @param adView container view of the session
     * @return the current {@link AdViewSession} object, or null if no session is found
     */
    @Nullable
    public abstract AdViewSession getSession(@NonNull View adView);


    /**
     * Event sink for one started session. After stopSession() the session should not be reused,
     * and a new startSession() call should only follow it.
     */
    public interface AdViewSession {
        void onAdLoaded();
        void onImpression();
        void addFriendlyObstruction(@NonNull View friendlyObstruction, @NonNull AdViewSession.FriendlyObstructionPurpose purpose);
        void removeFriendlyObstruction(@NonNull View friendlyObstruction);
        void onVideoStart(float videoDuration, float videoVolume);
        void onVideoFirstQuartile();
        void onVideoMidPoint();
        void onVideoThirdQuartile();
        void onVideoComplete();
        void onVideoPaused();
        void onVideoResumed();
        void onVideoSkipped();
        void onVolumeChange(float videoVolume);
        void stopSession();
        void onVideoFullScreen(boolean isFullScreen);
        void onVideoAdLoaded(float videoDuration, boolean isAutoplay);
        void onVideoUserInteraction();

        /**
         * Reason reported to the session for a view that overlaps the ad, passed with
         * addFriendlyObstruction().
         */
        enum FriendlyObstructionPurpose {
            VIDEO_CONTROLS,
            CLOSE_AD,
            NOT_VISIBLE,
            OTHER
        }
    }


}
