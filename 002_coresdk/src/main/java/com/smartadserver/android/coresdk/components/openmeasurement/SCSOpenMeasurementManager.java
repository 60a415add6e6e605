package com.smartadserver.android.coresdk.components.openmeasurement;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerification;

import java.util.List;

/**
 * This class is in charge of initializing the Open Measurement SDK (OM SDK), and start/stop OM SDK session.
 * It is a singleton class that must not be instantiated directly.
 * Use the static getInstance method instead.
 */
public abstract class SCSOpenMeasurementManager {

    // Keys for the VAST AdVerifications data model
    public static final String OM_SDK_VERIFICATIONS_KEY = "omSDKAdVerifications";
    /**
     * These keys name fields of each verification entry. The strings must stay identical to the
     * keys used where that data model is built or read.
     */
    public static final String OM_SDK_VENDOR_KEY = "vendor";
    public static final String OM_SDK_JS_RESOURCE_URL_KEY = "javascriptResourceUrl";
    public static final String OM_SDK_VERIFICATION_PARAMETERS_KEY = "verificationParameters";
    /**
     * The unique static instance of the class
     */
    @Nullable
    private static SCSOpenMeasurementManager sharedInstance = null;

    /**
     * Method returning the unique instance of the class.
     * Falls back to a no-op implementation when the implementation class cannot be instantiated.
     */
    @NonNull
    public static synchronized SCSOpenMeasurementManager getInstance() {

        // getInstance is synchronized, so this check and the assignment below run atomically.
        // Concurrent first calls therefore cannot create two instances.
        if (sharedInstance == null) {

            try {
                // The implementation is loaded by name through reflection, so this string must
                // match its fully qualified class name. If that class is renamed, moved or absent,
                // the lookup fails and the no-op fallback below is used without any error.
                Class omManagerClass = Class.forName("com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManagerImpl");
                // newInstance needs an accessible no-argument constructor. Any failure here,
                // including a failed cast, is caught below.
                sharedInstance = (SCSOpenMeasurementManager) omManagerClass.newInstance();
            } catch (Exception e) {
                // The fallback is cached in sharedInstance, so a failed lookup is never retried.
                // Every later call gets this no-op object.
                sharedInstance = new SCSOpenMeasurementManager() {

                    // Both initialize overloads do nothing in the fallback, so calling them
                    // without the implementation has no effect.
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion) {
                    }

                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion, @NonNull String partnerName) {
                    }

                    @NonNull
                    @Override
                    public String injectJavascriptTag(@NonNull String htmlContent) {
                        // The markup is returned unchanged, so callers can always use the result
                        // in place of the original markup.
                        return htmlContent;
                    }

                    @Override
                    public AdViewSession startSession(@NonNull View adView, List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger) {
                        // No session is created without the implementation. Callers must handle a
                        // null session, as the @Nullable contract of startSession allows.
                        return null;
                    }

                    @Override
                    public AdViewSession getSession(@NonNull View adView) {
                        // This is null because the fallback never starts a session.
                        return null;
                    }
                };
            }

        }
        // This is never null, because either the reflected implementation or the fallback has been
        // assigned by this point.
        return sharedInstance;
    }

    /**
     * Initialize the manager.
     *
     * @param context    any context (via getApplicationContext() from an Activity for example)
     * @param sdkVersion version of the Smart SDK.
     */
    @Deprecated
    public abstract void initialize(@NonNull Context context, @NonNull String sdkVersion);

    /**
     * Initialize the manager.
     *
     * @param context    any context (via getApplicationContext() from an Activity for example)
     * @param sdkVersion    version of the Smart SDK.
     * @param partnerName name of the Open Measurement partner.
     */
    public abstract void initialize(@NonNull Context context, @NonNull String sdkVersion, @NonNull String partnerName);

    /**
     * Injects the OMSDK javascript version into ad html markup, for compatiblity with OMSDK
     *
     * @param htmlContent ad markup that lacks Open Measurement steps
     */
    @NonNull
    public abstract String injectJavascriptTag(@NonNull String htmlContent);

    /**
     * Starts an impression session.
     *
     * @param adView           the view that contains the ad and on which the session is based
     * @param adVerifications  list of {@link SCSVastAdVerification} that may be included within VAST markup.
     * @param isVideo          true if the ad is a video ad, false if rich media.
     * @param isImpressionPixelInAdMarkup indicates if the ad markup contains the impression pixel
     * @param logger           remote logger for Open Measurement events.
     */
    @Nullable
    public abstract AdViewSession startSession(@NonNull View adView, @Nullable List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger logger);

    /**
     * Get an impression session that was started with {@link #startSession(View, List, boolean, boolean, SCSOpenMeasurementRemoteLogger)}.
     */
    @Nullable
    public abstract AdViewSession getSession(@NonNull View adView);

    /**
     * Interface to the different Open Measurement session event tracking operations that are available to track ad events and
     * signal viewability of the view associated to the session.
     * Ad user interactions such as media player volume change, click on controls, etc... can also be tracked
     * by calling the relevant method after the native media player event is detected.
     */
    public interface AdViewSession {

        void onVideoFullScreen(boolean fullScreen);

        enum FriendlyObstructionPurpose {

            VIDEO_CONTROLS, // The purpose of the friendly obstruction is to allow user interaction with video controls.
            CLOSE_AD, // The purpose of the friendly obstruction is to allow the user to close the ad.
            NOT_VISIBLE, // The purpose of the friendly obstruction is to not be visible.
            OTHER // The purpose of the friendly obstruction does not match any other sessionPurpose value.
        }
        /* *************************************
         * Ad lifecycle events tracking methods
         * *************************************/

        void addFriendlyObstruction(@NonNull View view,
                                    @NonNull FriendlyObstructionPurpose purpose);

        /**
         * This is the counterpart of addFriendlyObstruction. It takes only the view, because the
         * purpose is given when the obstruction is added.
         */
        void removeFriendlyObstruction(@NonNull View view);

        /**
         * Signals that the ad is loaded.
         * Call any events such as {@link #onImpression()} after calling this method.
         */
        void onAdLoaded();

        /**
         * Signals that an impression has been detected on the ad view, which is why this method is called after {@link #onAdLoaded()}.
         */
        void onImpression();

        /**
         * Mark the end of the ad session and stop OMID events measurement linked to the associated ad view.
         */
        void stopSession();

        /* *************************************
         * Video ad lifecycle events tracking methods
         * *************************************/

        /**
         * Signals that the video ad session has start
         *
         * @param duration video duration
         * @param volume   initial volume value
         */
        void onVideoStart(float duration, float volume);

        /**
         * Signals that the first quartile of a video ad has been reached
         */
        void onVideoFirstQuartile();

        /**
         * Signals that the midpoint of a video ad has been reached
         */
        void onVideoMidPoint();

        /**
         * Signals that the thirdQuartile of a video ad has been reached
         */
        void onVideoThirdQuartile();

        /**
         * Signals that the video ad has been completely viewed
         */
        void onVideoComplete();

        /**
         * Signals that a video player pause event has occurred
         */
        void onVideoPaused();

        /**
         * Signals that a video player resume event has occurred
         */
        void onVideoResumed();

        /**
         * Signals that a skip event has occurred
         */
        void onVideoSkipped();

        /**
         * Signals that a the video player volume has changed
         *
         * @param volume float value
         */
        void onVolumeChange(float volume);

        /**
         * Signals that a video loaded.
         *
         * @param autoplay true if the video start without user interaction, false otherwise
         */
        void onVideoAdLoaded(float duration, boolean autoplay);

        /**
         * Signals that a video generated some user interaction.
         */
        void onVideoUserInteraction();
    }
}
