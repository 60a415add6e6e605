package com.smartadserver.android.coresdk.components.openmeasurement;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerification;

import java.util.List;

/**
 * Abstraction of the Open Measurement integration managing the Open Measurement SDK.
 */
public abstract class SCSOpenMeasurementManager {

    // region Constants

    /**
     * Path in the JSON VAST ad_verification response linked to the OM verification tag
     */
    public static final String OM_SDK_VERIFICATIONS_KEY = "omSDKAdVerifications";

    /**
     * Path in the JSON VAST ad_verification tag linked to the vendor's key.
     */
    public static final String OM_SDK_VENDOR_KEY = "vendor";

    /**
     * Path in the JSON VAST ad_verification tag linked to the Javascript resource url.
     */
    public static final String OM_SDK_JS_RESOURCE_URL_KEY = "javascriptResourceUrl";

    /**
     * Path in the JSON VAST ad_verification tag linked to the vendor's parameters.
     */
    public static final String OM_SDK_VERIFICATION_PARAMETERS_KEY = "verificationParameters";

    // endregion

    // region Attributes

    /**
     * Shared instance of the OM manager.
     */
    @Nullable
    private static SCSOpenMeasurementManager sharedInstance;

    // endregion

    // region Public API

    /**
     * Static method to access the OM shared instance.
     *
     * @return the OM manager, or a "do nothing" manager if the implementation could not be instantiated.
     */
    @NonNull
    public static SCSOpenMeasurementManager getInstance() {
        // The instance is built on the first call and kept. The no-op fallback is cached too, so
        // once loading fails, every later call returns the no-op manager without retrying the
        // lookup.
        if (sharedInstance == null) {
            // Any Exception from the lookup, construction or cast ends in the fallback.
            // ClassNotFoundException is the expected one when the implementation is absent.
            try {
                // the implementation is loaded by reflection as it may be absent from the app classpath
                Class<?> omManagerClass = Class.forName("com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManagerImpl");
                // Class.newInstance needs an accessible no-argument constructor on the
                // implementation. If that class is not a subclass of this one, the cast throws
                // ClassCastException, which the catch below also turns into the no-op manager.
                sharedInstance = (SCSOpenMeasurementManager) omManagerClass.newInstance();
            } catch (Exception e) {
                // if the implementation cannot be instantiated, use an "empty" manager

                // create an anonymous "do nothing" version of SCSOpenMeasurementManager and return it
                sharedInstance = new SCSOpenMeasurementManager() {
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion) {
                        // do nothing
                    }

                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion, @NonNull String partnerName) {
                        // do nothing
                    }

                    // The ad is returned unchanged rather than null, so callers can always render
                    // whatever this method returns, whether or not the implementation is present.
                    @Override
                    @NonNull
                    public String injectJavascriptTag(@NonNull String htmlAd) {
                        // do not inject any JS library and return ad as is
                        return htmlAd;
                    }

                    // Returning null matches the @Nullable contract of startSession, so callers
                    // must already null-check every session. With this manager, no Open
                    // Measurement events are ever sent.
                    @Override
                    public AdViewSession startSession(@NonNull View adView, @Nullable List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger) {
                        // no-op: return null session
                        return null;
                    }

                    // The no-op manager never starts sessions, so there is never one to find for
                    // any view.
                    @Override
                    public AdViewSession getSession(@NonNull View adView) {
                        // no-op: return null session
                        return null;
                    }
                };
            }
        }

        // Never null here: either the loaded implementation or the no-op manager has been assigned
        // above.
        return sharedInstance;
    }

    /**
     * This overload has no partner name. The three-argument initialize is the documented one, and
     * the no-op manager ignores both.
     */
    @Deprecated
    public abstract void initialize(@NonNull Context applicationContext, @NonNull String sdkVersion);

    /**
     * Performs the static initialization the Open Measurement SDK.
     *
     * @param applicationContext Application Context
     * @param sdkVersion         SDK version
     * @param partnerName        Open Measurement partner name
     */
    public abstract void initialize(@NonNull Context applicationContext, @NonNull String sdkVersion, @NonNull String partnerName);

    /**
     * Inject OM SDK JS tag into the html content passed in parameter.
     *
     * @param adContent Ad content in which the OM SDK JS tag is to be injected
     * @return the HTML content with the OM SDK script tag injected.
     */
    @NonNull
    public abstract String injectJavascriptTag(@NonNull String adContent);

    /**
     * Starts an OMSDK ad view session.
     *
     * @param adView                      the view that has been rendered
     * @param adVerifications             an optional list of {@link SCSVastAdVerification} containing third party verification info. Pass <code>null</code> if no verification info is available.
     * @param isVideo                     a boolean denoting if the ad is a video ad or not.
     * @param isImpressionPixelInAdMarkup a boolean denoting if the impression pixel is in the ad markup.
     * @param openMeasurementRemoteLogger optional remote logger for Open Measurement errors.
     * @return Nullable OMSDK ad view session, or <code>null</code> if no session was started.
     */
    @Nullable
    public abstract AdViewSession startSession(@NonNull View adView, @Nullable List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger);

    /**
     * Retrieves an existing OMSDK ad view session for the view given in parameter if exists.
     *
     * @param adView View for which a session must exists.
     * @return Current OMSDK ad view session for the view given in parameter, or <code>null</code> if no session has been started for this view.
     */
    @Nullable
    public abstract AdViewSession getSession(@NonNull View adView);

    // endregion

    // region Ad view session

    /**
     * Interface exposing the available calls to send events on an Open Measurement ad view session.
     */
    public interface AdViewSession {

        /**
         * Indicates the ad has loaded.
         */
        void onAdLoaded();

        /**
         * Handles the ad impression occurrence.
         */
        void onImpression();

        /**
         * Registers a friendly obstruction to the ad view.
         *
         * @param obstructionView View that is obstructing the ad view
         * @param purpose Purpose of this obstruction
         */
        void addFriendlyObstruction(@NonNull View obstructionView, @NonNull FriendlyObstructionPurpose purpose);

        /**
         * Removes any registered friendly obstruction from the ad view.
         *
         * @param obstructionView View that is obstructing the ad view (previously registered using addFriendlyObstruction)
         */
        void removeFriendlyObstruction(@NonNull View obstructionView);

        /**
         * Indicates video playback has started.
         *
         * @param videoDurationSeconds The media's total length in seconds.
         * @param videoVolume The current volume of the video.
         */
        void onVideoStart(float videoDurationSeconds, float videoVolume);

        /**
         * Indicates that the media has reached its playhead position at 25% of the creative duration.
         */
        void onVideoFirstQuartile();

        /**
         * Indicates that the media has reached its playhead position at 50% of the creative duration.
         */
        void onVideoMidPoint();

        /**
         * Indicates that the media has reached its playhead position at 75% of the creative duration.
         */
        void onVideoThirdQuartile();

        /**
         * Indicates that the media has reached its playhead position at 100% of the creative duration.
         */
        void onVideoComplete();

        /**
         * Indicates the video has been paused.
         */
        void onVideoPaused();

        /**
         * Indicates the video has been resumed.
         */
        void onVideoResumed();

        /**
         * Indicates the video has been skipped.
         */
        void onVideoSkipped();

        /**
         * Indicates the volume of Video has been modified.
         *
         * @param volume New volume of the Video
         */
        void onVolumeChange(float volume);

        /**
         * Stops an OMSDK ad view session.
         */
        void stopSession();

        /**
         * Indicates whether video playback is being viewed in full screen mode.
         *
         * @param isFullScreen <code>true</code> if full screen, <code>false</code> if not
         */
        void onVideoFullScreen(boolean isFullScreen);

        /**
         * Indicates that video ad metadata has loaded.
         *
         * @param videoDuration The duration of the media clip in seconds.
         * @param isAutoPlay <code>true</code> if autoPlay is allowed, <code>false</code> if not
         */
        void onVideoAdLoaded(float videoDuration, boolean isAutoPlay);

        /**
         * Indicates a user interaction with the video player.
         */
        void onVideoUserInteraction();

        /**
         * Ad view session friendly obstruction purpose.
         */
        enum FriendlyObstructionPurpose {
            VIDEO_CONTROLS,
            CLOSE_AD,
            NOT_VISIBLE,
            OTHER
        }
    }

    // endregion

}
