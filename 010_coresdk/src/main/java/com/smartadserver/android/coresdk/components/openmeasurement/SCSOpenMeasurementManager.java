package com.smartadserver.android.coresdk.components.openmeasurement;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerification;

import java.util.List;

/**
 * This abstract class allows openMeasurement integration in several modules via this implementation.
 */

public abstract class SCSOpenMeasurementManager {

    //region constants

    /**
     * OMSDK Key in VAST extensions to find in SASData.
     */
    public static final String OM_SDK_VERIFICATIONS_KEY = "omSDKAdVerifications";
    /**
     * OMSDK Key in vendor field.
     */
    public static final String OM_SDK_VENDOR_KEY = "vendor";
    /**
     * OMSDK Key in OMResource to find field for URL.
     */
    public static final String OM_SDK_JS_RESOURCE_URL_KEY = "javascriptResourceUrl";
    /**
     * OMSDK Key in vendor field to find verificationParameters.
     */
    public static final String OM_SDK_VERIFICATION_PARAMETERS_KEY = "verificationParameters";

    //endregion

    //region static shared instance

    @Nullable
    private static SCSOpenMeasurementManager sharedInstance = null;

    /**
     * Returns the shared instance of the class, synchronized. Creates a new instance if needed
     *
     * @return the shared instance
     */
    @NonNull
    public static synchronized SCSOpenMeasurementManager getInstance() {
        // Only the first call resolves the instance. Whichever object is stored here, real or
        // no-op, is kept for the life of the process, and there is no retry. The method is
        // synchronized so concurrent first calls cannot create two instances.
        if (sharedInstance == null) {
            // The implementation is looked up by name rather than referenced directly, so this
            // class compiles and runs even when the implementation class is not on the classpath.
            Class<?> omManagerClass;
            try {
                // This string must match the implementation's fully qualified name exactly. If
                // that class is renamed or moved, the lookup fails without any visible error and
                // the no-op fallback below is used instead.
                omManagerClass = Class.forName("com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManagerImpl");
                // newInstance needs an accessible no-argument constructor on the implementation. A
                // missing class, a failed construction, or a class that does not extend this one
                // each raise an Exception, and all of them lead to the fallback.
                sharedInstance = (SCSOpenMeasurementManager) omManagerClass.newInstance();
            } catch (Exception e) {
                // OpenMeasurement is not supported
                sharedInstance = new SCSOpenMeasurementManager() {
                    // Does nothing, because there is no SDK to initialize.
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion) {
                    }

                    // Does nothing, for the same reason as the two-argument overload.
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion, @NonNull String partnerName) {
                    }

                    // Callers can always use the returned markup, whether or not measurement is
                    // available.
                    @NonNull
                    @Override
                    public String injectJavascriptTag(@NonNull String htmlContent) {
                        // The HTML is returned unchanged, so ads still render with no measurement
                        // tag injected.
                        return htmlContent;
                    }

                    // Callers must handle a null session, since this variant never creates one.
                    @Nullable
                    @Override
                    public AdViewSession startSession(@NonNull View adView, List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger) {
                        // Null follows the contract for "no session could be created". Every
                        // session-dependent call has to be guarded by a null check.
                        return null;
                    }

                    // This is consistent with startSession, because no session is ever registered.
                    @Nullable
                    @Override
                    public AdViewSession getSession(@NonNull View adView) {
                        // This is always null, since startSession here never stores anything.
                        return null;
                    }

                    // With no SDK there is no activity time to reset.
                    @Override
                    public void updateLastActivity() {
                    }
                };
            }
        }
        // Never null. It is either the reflected implementation or the no-op fallback, which
        // matches the @NonNull contract.
        return sharedInstance;
    }
    //endregion

    // region abstract methods and data types

    /**
     * Init the OpenMeasurement SDK
     *
     * @param context:       APP context to initialize SDK
     * @param versionNumber: OpenMeasurement version number
     * @deprecated Use {@link #initialize(Context, String, String)} instead
     */
    @Deprecated
    public abstract void initialize(@NonNull Context context, @NonNull String versionNumber);

    /**
     * Init the OpenMeasurement SDK
     *
     * @param context:          APP context to initialize SDK
     * @param versionNumber:    OpenMeasurement version number
     * @param omPartnersBgValue OpenMeasurement partner name
     */
    public abstract void initialize(@NonNull Context context, @NonNull String versionNumber, @NonNull String omPartnersBgValue);

    /**
     * Inject event for measure user interactions
     *
     * @param htmlContent content html in which we want to inject js for open measurement
     */
    @NonNull
    public abstract String injectJavascriptTag(@NonNull String htmlContent);

    /**
     * Start a session of measurements for the new ad loaded.
     *
     * @param adView                        The ad view for which to manage a session
     * @param adVerifications               A list of {@link SCSVastAdVerification} that will be used to perform VAST Media Verification
     * @param isVideo                       Tells if managed ad is a video or not.
     * @param isImpressionPixelInAdMarkup   Tells if ad impression pixel has been injected in ad markup
     * @param openMeasurementRemoteLogger   The remote logger in charge of network request
     * @return An {@link com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager.AdViewSession} instance or null if no session could be created.
     */
    @Nullable
    public abstract AdViewSession startSession(@NonNull View adView, @Nullable List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger);

    /**
     * Returns the AdViewSession for the given {@code adView}.
     *
     * @param adView The view for which to retrieve the AdViewSession
     * @return An {@link com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager.AdViewSession} instance or null if none exists.
     */
    @Nullable
    public abstract AdViewSession getSession(@NonNull View adView);

    /**
     * Resets the sdk's last activity time.
     */
    public abstract void updateLastActivity();

    // endregion

    /**
     * Interface that manages advertisement session.
     */
    public interface AdViewSession {

        // region session management

        /**
         * Called when active view and ad is actually loaded
         */
        void onAdLoaded();

        /**
         * Called when ad impression occurs. Can also be called manually if given {@code isImpressionPixelInAdMarkup} in {@see startSession} was false.
         */
        void onImpression();

        /**
         * Adds a friendly obstruction for viewability measurement.
         *
         * @param view          The view that will be declared as a friendly obstruction
         * @param purpose       The purpose of the friendly obstruction
         **/
        void addFriendlyObstruction(@NonNull View view, @NonNull FriendlyObstructionPurpose purpose);

        /**
         * Removes a friendly obstruction for viewability measurement.
         *
         * @param view          The view that used to be declared as a friendly obstruction
         **/
        void removeFriendlyObstruction(@NonNull View view);

        /**
         * Stops the measurement session
         */
        void stopSession();
        // endregion

        // region video events for video session

        /**
         * Called when video full screen mode changes
         *
         * @param isFullScreen Boolean value representing the full screen mode status.
         */
        void onVideoFullScreen(boolean isFullScreen);

        /**
         * Called when video ad is loaded in video player
         *
         * @param playerVolume Float value representing the player volume
         * @param autoPlay     Boolean value representing autoplay capability.
         */
        void onVideoAdLoaded(float playerVolume, boolean autoPlay);

        /**
         * Called when video Ad start to be played
         *
         * @param totalDuration  Duration of Ad
         * @param playerVolume   Player volume at start
         */
        void onVideoStart(float totalDuration, float playerVolume);

        /**
         * Called when First video quartile is reached
         */
        void onVideoFirstQuartile();

        /**
         * Called when MidPoint video quartile is reached
         */
        void onVideoMidPoint();

        /**
         * Called when Third video quartile is reached
         */
        void onVideoThirdQuartile();

        /**
         * Called when video is complete
         */
        void onVideoComplete();

        /**
         * Called when video is Paused
         */
        void onVideoPaused();

        /**
         * Called when video Resume
         */
        void onVideoResumed();

        /**
         * Called when video is skip
         */
        void onVideoSkipped();

        /**
         * Called when we did an interaction inside video view
         */
        void onVideoUserInteraction();

        /**
         * Called when we change the player volume
         */
        void onVolumeChange(float playerVolume);
        // endregion

        /**
         * Enum that describes the different obstruction for a friendly obstruction
         */
        enum FriendlyObstructionPurpose {
            /**
             * The obstructivity is linked to video controls
             */
            VIDEO_CONTROLS,
            /**
             * The obstructivity is linked to the usage of a close button that closed the ad
             */
            CLOSE_AD,
            /**
             * The obstructivity is linked to the fact the view is not visible
             */
            NOT_VISIBLE,
            /**
             * The obstructivity is linked to another reason
             */
            OTHER;
        }

    }

}
