package com.smartadserver.android.coresdk.components.openmeasurement;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerification;

import java.util.List;

/**
 * Main entry point for Smart OpenMeasurement.
 * The {@link #getInstance()} method tries to instantiate the SCSOpenMeasurementManagerImpl sub class by reflection,
 * otherwise instantiates its own empty implementation of the class.
 */
public abstract class SCSOpenMeasurementManager{

    /**
     * Key for retrieving Open Measurement ad verifications.
     */
    public static final String OM_SDK_VERIFICATIONS_KEY = "omSDKAdVerifications";

    /**
     * Key for retrieving Open Measurement Vendor from PAC (vast).
     */
    public static final String OM_SDK_VENDOR_KEY = "vendor";

    /**
     * Key for JS resource URL from PAC.(vast)
     */
    public static final String OM_SDK_JS_RESOURCE_URL_KEY = "javascriptResourceUrl";

    /**
     * key for verification PArameters
     */
    public static final String OM_SDK_VERIFICATION_PARAMETERS_KEY = "verificationParameters";

    /**
     * Gives access to the unique instance of type {@link SCSOpenMeasurementManager}, which is either an instance of
     * SCSOpenMeasurementManagerImpl (for app with enabled Open Measurement),
     * or an empty implementation (for app without Open Measurement enabled) : it basically does nothing.
     *
     * @return {@link SCSOpenMeasurementManager} instance for this session.
     */
    @NonNull
    public synchronized static SCSOpenMeasurementManager getInstance() {
        // The method is static synchronized, so concurrent first calls create only one instance.
        // Once assigned, sharedInstance is never reset. If the fallback is chosen, it is kept for
        // the rest of the process and the reflective lookup is never retried.
        if (sharedInstance == null) {
            try {
                // The implementation is looked up by its fully qualified name as a string.
                // Renaming or moving that class is not checked at compile time. The lookup then
                // fails, and the no-op fallback below is used without any error being reported.
                Class<?> openMeasurementManagerClass =
                        Class.forName("com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManagerImpl");
                // This needs an accessible no-argument constructor, and the class must extend
                // SCSOpenMeasurementManager. A failed lookup, a failed constructor or a failed
                // cast raises an Exception, which leads to the fallback. Errors such as linkage
                // errors are not Exceptions and propagate to the caller.
                sharedInstance = (SCSOpenMeasurementManager) openMeasurementManagerClass.newInstance();
            } catch (Exception ignored) {
                // Instantiation of SCSOpenMeasurementManagerImpl fail: create the empty one directly.
                sharedInstance = new SCSOpenMeasurementManager() {
                    // This implements the deprecated two-argument overload. It has no effect,
                    // because no Open Measurement SDK is there to initialize.
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkDisplayVersion) {
                        // do nothing
                    }

                    // This implements the three-argument overload. It has no effect, for the same
                    // reason.
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkDisplayVersion, @NonNull String partnerName) {
                    }

                    @NonNull
                    @Override
                    public String injectJavascriptTag(@NonNull String htmlContent) {
                        // The markup is returned unchanged. Callers can always load the result
                        // into the WebView, whether or not Open Measurement is present.
                        return htmlContent;
                    }

                    // The same no-op applies to every call, whatever the view, verification list,
                    // video flag or logger.
                    @Override
                    public AdViewSession startSession(@NonNull View adView, List<SCSVastAdVerification> adVerificationList, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger) {
                        // No measurement happens without the implementation, so there is no
                        // session. Callers must handle null, as startSession is declared
                        // @Nullable.
                        return null;
                    }

                    @Override
                    public AdViewSession getSession(@NonNull View adView) {
                        // No session is ever started here, so there is never one to find.
                        return null;
                    }

                    // There is no session to report activity to, so this has no effect.
                    @Override
                    public void updateLastActivity() {
                        //do nothing
                    }
                };

            }
        }

        // This is never null. Every call returns the same object: either the reflective
        // implementation or the no-op fallback.
        return sharedInstance;
    }

    // Singleton instance
    @Nullable
    private static SCSOpenMeasurementManager sharedInstance;

    /**
     * Initialize open measurement.
     * @param context Activity context
     * @param sdkDisplayVersion Smart Display SDK version
     * @param partnerName the Open Measurement partner name. Must not be null.
     */
    public abstract void initialize(@NonNull Context context, @NonNull String sdkDisplayVersion, @NonNull String partnerName);

    /**
     * (Deprecated) Initialize open measurement.
     * @param context Activity context
     * @param sdkDisplayVersion Smart Display SDK version
     */
    @Deprecated
    public abstract void initialize(@NonNull Context context, @NonNull String sdkDisplayVersion);

    /**
     * Inject the Open Measurement Javascript tag into the given html content.
     * This method must be called before loading html content into {@link android.webkit.WebView}.
     *
     * @param htmlContent html content where the tag will be injected.
     * @return Html content with potential first javascript tag injected.
     */
    @NonNull
    public abstract String injectJavascriptTag(@NonNull String htmlContent);


    /**
     * Open Measurement session started for each created AdView.
     * Please ensure you keep a strong reference to this {@link AdViewSession} and call its {@link AdViewSession#stopSession()} method in the onDestroy() of the associated AdView.
     *
     * @param adView                  View displaying ad content.
     * @param adVerificationList      Verification procedures to conduct for Open Measurement.
     * @param isVideo                 Is open measurement should be session for video.
     * @param isImpressionPixelInAdMarkup Whether the impression pixel is in the ad markup.
     * @param openMeasurementRemoteLogger OM remote logs sender
     * @return an instance of OMSDKAdSession for this native ad.
     */
    @Nullable
    public abstract AdViewSession startSession(@NonNull View adView,
                                               @Nullable List<SCSVastAdVerification> adVerificationList,
                                               boolean isVideo,
                                               boolean isImpressionPixelInAdMarkup,
                                               @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger);

    /**
     * Get the Open Measurement session of this view.
     * @param adView View displaying ad content.
     * @return an instance of OMSDKAdSession for this native ad if session has started, null otherwise.
     */
    @Nullable
    public abstract AdViewSession getSession(@NonNull View adView);

    /**
     * Update the date of last activity and report it as session data to measurement iFrame.
     */
    public abstract void updateLastActivity();

    /**
     * Interface definition that wraps the Open Measurement's ad session.
     */
    public interface AdViewSession {

        /**
         * Inform Open Measurement SDK wrapper that ad has been loaded.
         */
        void onAdLoaded();

        /**
         * Inform Open Measurement SDK wrapper that ad has been impressed.
         */
        void onImpression();


        /**
         * Add a friendly obstruction to be excluded in viewability calculation for this ad.
         *
         * @param friendlyObstruction {@link View} to be considered as friendly (will be ignored from viewability calculation).
         * @param friendlyObstructionPurpose Friendly obstruction reason.
         */
        void addFriendlyObstruction(@NonNull View friendlyObstruction,
                                    @NonNull AdViewSession.FriendlyObstructionPurpose friendlyObstructionPurpose);

        /**
         * Remove a friendly obstruction from viewability ignore list.
         * @param friendlyObstruction Previsouly set friendly obstruction, will be removed.
         */
        void removeFriendlyObstruction(@NonNull View friendlyObstruction);

        /**
         * Inform OMSDK SDK immediately that a video event should start.
         * @param duration video duration
         * @param volume video volume
         */
        void onVideoStart(float duration, float volume);

        /**
         * Inform OMSDK SDK immediately that a video event (quartile reached) should happen.
         */
        void onVideoFirstQuartile();

        /**
         * Inform OMSDK SDK immediately that a video event  (quartile reached) should happen.
         */
        void onVideoMidPoint();

        /**
         * Inform OMSDK SDK immediately that a video event (quartile reached) should happen.
         */
        void onVideoThirdQuartile();

        /**
         * Inform OMSDK SDK immediately that a video event  (video completion) should happen.
         */
        void onVideoComplete();

        /**
         * Inform OMSDK SDK immediately that a video event (video paused) should happen.
         */
        void onVideoPaused();

        /**
         * Inform OMSDK SDK immediately that a video event (video resumed) should happen.
         */
        void onVideoResumed();

        /**
         * Inform OMSDK SDK immediately that a video event  (video skipped) should happen.
         */
        void onVideoSkipped();

        /**
         * Inform OMSDK SDK immediately that a video event  (volume changed) should happen.
         * @param volume new volume value
         */
        void onVolumeChange(float volume);

        /**
         * Stops any current viewability and verification measurement for this ad session.
         */
        void stopSession();

        /**
         * Inform OMSDK SDK that the video mode has changed
         * @param inFullscreenMode current fullscreen state
         */
        void onVideoFullScreen(boolean inFullscreenMode);

        /**
         * Inform OMSDK SDK that a video has loaded, with its skip offset and whether it plays on its own
         * @param skipOffset the skip offset in seconds, negative when the video can't be skipped
         * @param isAutoplay whether the video starts without a user action
         */
        void onVideoAdLoaded(float skipOffset, boolean isAutoplay);

        /**
         * Inform OMSDK SDK that an user interaction event occured
         */
        void onVideoUserInteraction();

        /**
         * This is the reason passed to addFriendlyObstruction for a view that viewability
         * calculation should ignore.
         */
        enum FriendlyObstructionPurpose {
            /**
             * The obstruction is related to any kind of video controls on the player.
             */
            VIDEO_CONTROLS,

            /**
             * The obstruction is related to the selection and potentially the activation of a skip button so a
             * video ad can be closed.
             */
            CLOSE_AD,

            /**
             * The obstruction is not normally visible to the user.
             */
            NOT_VISIBLE,

            /**
             * Any other purpose.
             */
            OTHER
        }

    }
}
