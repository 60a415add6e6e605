/*
 * Connects ad views to the Open Measurement SDK. initialize posts SDK activation and partner
 * creation to the main looper, and only after that runnable has run does startSession create
 * sessions. startSession first warms the static JavaScript library cache, then builds one
 * AdViewSessionImpl per view on the main thread, blocking a background caller until it exists, and
 * stores it in adViewSessionMap keyed by the view. Each session turns the caller's ad and video
 * callbacks into OM SDK events, posting them to the main looper and skipping them once the needed
 * SDK object is null. Verifications whose resources are only of unsupported types are reported
 * through their not-executed tracking pixels.
 */
package com.smartadserver.android.coresdk.components.openmeasurement;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.smartadserver1.Omid;
import com.iab.omid.library.smartadserver1.adsession.AdEvents;
import com.iab.omid.library.smartadserver1.adsession.AdSession;
import com.iab.omid.library.smartadserver1.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver1.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver1.adsession.CreativeType;
import com.iab.omid.library.smartadserver1.adsession.ImpressionType;
import com.iab.omid.library.smartadserver1.adsession.Owner;
import com.iab.omid.library.smartadserver1.adsession.Partner;
import com.iab.omid.library.smartadserver1.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver1.adsession.media.InteractionType;
import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;
import com.iab.omid.library.smartadserver1.adsession.media.PlayerState;
import com.iab.omid.library.smartadserver1.adsession.media.Position;
import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;
import com.smartadserver.android.coresdk.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogOpenMeasurementNode;
import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.util.SCSConstants;
import com.smartadserver.android.coresdk.util.SCSFileUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerification;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerificationEvent;
import com.smartadserver.android.coresdk.vast.SCSVastAdVerificationResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCSOpenMeasurementManagerImpl extends SCSOpenMeasurementManager {
    private static final String TAG = SCSOpenMeasurementManagerImpl.class.getSimpleName();

    /**
     * Partner name used by the deprecated two-argument initialize; callers of the three-argument
     * form supply their own.
     */
    private static final String OM_PARTNER_NAME = "Smartadserver";
    /**
     * Injected into HTML creatives by injectJavascriptTag and downloaded into
     * OMLibraryScriptContent for native sessions; injectJavascriptTag looks for this exact string,
     * so changing it changes which HTML counts as already tagged.
     */
    public static final String OM_LIBRARY_SCRIPT_URL = "https://ns.sascdn.com/js/omsdk/1.3.10/omsdk-v1.js";


    /**
     * Placeholder searched for verbatim in VERIFICATION_NOT_EXECUTED tracking URLs;
     * callVerificationNotSupportedTrackingEvent replaces it with one of the reason codes below.
     */
    private static final String TRACKING_NOT_EXECUTED_MACRO = "%5BREASON%5D";
    /**
     * Reason codes substituted for the macro; of these, only the not-supported code is sent by
     * this class.
     */
    private static final String TRACKING_NOT_EXECUTED_VERIFICATION_RESOURCE_REJECTED = "1";
    private static final String TRACKING_NOT_EXECUTED_VERIFICATION_NOT_SUPPORTED = "2";
    private static final String TRACKING_NOT_EXECUTED_ERROR_DURING_RESOURCE_LOAD = "3";

    /**
     * Single HTML string representing the OM Javascript library.
     */
    @Nullable
    private static String OMLibraryScriptContent = null;

    /**
     * Partner object used by Open Measurement SDK
     */
    private Partner partner = null;

    /**
     * Indicates if the OM SDK has been successfully activated
     */
    private boolean activated = false;

    /**
     * Set from the shared SCSPixelManager in initialize; while it is null, not-supported tracking
     * pixels are skipped.
     */
    @Nullable
    private SCSPixelManager pixelManager;


    /////////////////////
    // INITIALIZATION
    /////////////////////


    @Override
    public void initialize(@NonNull final Context context, @NonNull final String sdkVersion, @NonNull final String partnerName) {
        // Assigned synchronously, unlike the OM fields set in the posted runnable, so pixel
        // tracking works as soon as initialize returns.
        pixelManager = SCSPixelManager.getSharedInstance(context);
        // Activation is posted rather than run inline, so activated and partner change only after
        // the main looper reaches this runnable; a startSession call before then returns null.
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Omid.activate(context);
                    // activated takes what the SDK reports instead of assuming success, and gates
                    // both updateLastActivity and startSession.
                    activated = Omid.isActive();
                    // An IllegalArgumentException from any call in this block is logged and
                    // swallowed; when it comes from createPartner, activated has already been
                    // updated.
                    partner = Partner.createPartner(partnerName, sdkVersion);
                } catch (IllegalArgumentException e) {
                    SCSLog.getSharedInstance().logDebug(TAG, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Kept for older callers; delegates with the default partner name.
     */
    @Deprecated
    @Override
    public void initialize(@NonNull Context context, @NonNull String sdkVersion) {
        initialize(context, sdkVersion, OM_PARTNER_NAME);
    }

    @Override
    public void updateLastActivity() {
        // Like every OM SDK call, this runs on the main looper; before activation there is nothing to update.
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activated) {
                    Omid.updateLastActivity();
                }
            }
        });
    }

    /**
     * Inserts a script tag for the OM library just before the closing head tag, unless the HTML
     * already contains the library URL anywhere, so a second call adds nothing. String.replace
     * changes every occurrence, so HTML with two closing head tags gets two script tags, and HTML
     * without one comes back unchanged. Example: "<head></head>" becomes "<head><script
     * src=...></script></head>".
     */
    @Override
    @NonNull
    public String injectJavascriptTag(@NonNull String htmlContent) {
        if (!htmlContent.contains(OM_LIBRARY_SCRIPT_URL)) {
            String openMeasurementScriptTag = "<script src=\"" + OM_LIBRARY_SCRIPT_URL + "\"></script>";
            return htmlContent.replace("</head>", openMeasurementScriptTag + "</head>");
        }
        return htmlContent;

    }

    /**
     * Returns the cached library script, filling the cache on first use. On the main thread the
     * download runs on a new thread and this call returns the current value, which stays null
     * until that thread stores its result; on any other thread the download runs inline while the
     * class lock is held, so concurrent callers wait and then see the stored value.
     */
    private static synchronized String getOMLibraryScriptContent() {
        if (OMLibraryScriptContent == null) {
            Runnable fileDownloadRunnable = new Runnable() {
                @Override
                public void run() {
                    // The URL is a constant, so the malformed case is not expected; if
                    // getFileContentsFromURL returns null, the cache stays empty and the next call
                    // downloads again.
                    try {
                        URL libraryUrl = new URL(OM_LIBRARY_SCRIPT_URL);
                        String scriptContent = SCSFileUtil.getFileContentsFromURL(libraryUrl);
                        // Writes under the class monitor so the write pairs with the synchronized
                        // getter; when run inline this reenters a lock the thread already holds.
                        synchronized (SCSOpenMeasurementManagerImpl.class) {
                            OMLibraryScriptContent = scriptContent;
                        }
                    } catch (MalformedURLException e) {
                        // shouldn't happen.
                    }
                }
            };

            // Network I/O must stay off the main looper, hence the separate thread there and the
            // inline run elsewhere.
            if (isMainThread()) {
                Thread t = new Thread(fileDownloadRunnable);
                t.start();
            } else {
                fileDownloadRunnable.run();
            }
        }

        return OMLibraryScriptContent;
    }



    /////////////////////
    // SESSIONS MANAGEMENT
    /////////////////////

    @Nullable
    @Override
    public AdViewSession getSession(@NonNull View adView) {
        // Looks up the shared map by view object; returns null for a view with no session,
        // including one passed to stopSession.
        return adViewSessionMap.get(adView);
    }

    /**
     * Returns the existing session for adView if there is one, otherwise creates it on the main
     * thread. From a background thread the caller posts the creation runnable and waits on it
     * until the runnable's final notify; on the main thread it runs inline. Returns null when the
     * SDK is not activated, or when construction threw and nothing was stored.
     */
    @Nullable
    @Override
    public AdViewSession startSession(@NonNull final View adView,
                                      @Nullable final List<SCSVastAdVerification> adVerifications, final boolean isVideo,
                                      final boolean isImpressionPixelInAdMarkup, @Nullable final SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger) {

        // Before initialize's posted runnable has run, or after activation failed, no session is
        // created and nothing is logged.
        if (!activated) {
            return null;
        }

        // We force the download of the OMID library Script content in advance so it's already here when we need it
        // in the main thread for the AdSessionContext creation
        getOMLibraryScriptContent();

        // An existing session is reused, so verifications and flags passed on a later call for the
        // same view are ignored.
        AdViewSession adViewSession = getSession(adView);
        if (adViewSession == null) {
            Runnable createSessionRunnable = new Runnable() {

                @Override
                public void run() {

                    // find a verification script to use for logging
                    SCSVastAdVerification chosenVerification = null;

                    // Only one verification is sampled, and only for remote logging; the session
                    // itself receives the whole list.
                    if (adVerifications != null && adVerifications.size() > 0) {
                        // choose a script at random

                        int randomIndex = (int)(Math.random() * adVerifications.size());
                        // Math.random() lies in [0,1), so the index stays below size; with 3
                        // verifications a draw of 0.7 gives 2.1, truncated to index 2.
                        chosenVerification = adVerifications.get(randomIndex);
                    }

                    try {
                        // The constructor creates and starts the OM session and may throw
                        // IllegalArgumentException from the SDK; the map is updated only when it
                        // completes.
                        AdViewSessionImpl newSession = new AdViewSessionImpl(partner, adView, adVerifications, isVideo, isImpressionPixelInAdMarkup);
                        // Keyed by the view so later event calls, getSession and stopSession find
                        // this session.
                        adViewSessionMap.put(adView, newSession);

                        SCSLog.getSharedInstance().logDebug(TAG, "Start session for Open Measurement SDK");

                        // log the start of the open measurement session
                        if (openMeasurementRemoteLogger != null && chosenVerification != null) {
                            // Logs the sampled verification's first resource URL, so that
                            // verification needs at least one resource here.
                            openMeasurementRemoteLogger.logOMInfo(chosenVerification.getVendor(), chosenVerification.getResources().get(0).getUrl(), SCSLogOpenMeasurementNode.ImplementationType.NATIVE);
                        }

                    } catch (IllegalArgumentException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not start session for Open Measurement SDK : " + e.getMessage());

                        // log the error during start of open measurement session
                        if (openMeasurementRemoteLogger != null) {
                            // The implementation type for errors follows the view class, whereas
                            // the success log above reports NATIVE in every case.
                            SCSLogOpenMeasurementNode.ImplementationType implementationType;

                            if (adView instanceof WebView) {
                                implementationType = SCSLogOpenMeasurementNode.ImplementationType.WEBVIEW;
                            } else {
                                implementationType = SCSLogOpenMeasurementNode.ImplementationType.NATIVE;
                            }

                            if (chosenVerification != null) {
                                openMeasurementRemoteLogger.logOMAPIError(e, chosenVerification.getVendor(), chosenVerification.getResources().get(0).getUrl(), implementationType);
                            } else {
                                // With no verifications the error is still logged, with null
                                // vendor and URL.
                                openMeasurementRemoteLogger.logOMAPIError(e, null, null, implementationType);
                            }

                        }
                    }

                    // we're done, notify the potentially waiting calling thread that it can continue, if needed
                    synchronized (this) {
                       // notify uses the runnable's own monitor, the one the background caller
                       // waits on. Because the caller holds that monitor from before post until
                       // wait releases it, this block cannot run before the caller is waiting, so
                       // the signal is not lost.
                       notify();
                    }
                }
            };

            // On the main thread the runnable runs inline, blocking would deadlock the looper, and
            // the final notify wakes nobody.
            if (isMainThread()) {
                createSessionRunnable.run();

            } else {
                // Holding the runnable's monitor across post and wait is what orders this
                // handshake with the notify at the end of run.
                synchronized (createSessionRunnable) {
                    SCSUtil.getMainLooperHandler().post(createSessionRunnable);
                    try {
                        // Returns after notify, or early when interrupted, in which case
                        // getSession below may still return null.
                        createSessionRunnable.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // return the newly created session (or the pre-existing session if already created)
        return getSession(adView);
    }

    /**
     * Compares the calling thread's looper with the main looper; a thread without a looper gets
     * null and therefore counts as a background thread.
     */
    private static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
  }


    //////////////////////
    // IMPLEMENTATION
    //////////////////////


    /**
     * Private implementation class for a session of an Ad view.
     */
    private class AdViewSessionImpl implements AdViewSession{
        /**
         * Current Ad Session
         */
        AdSession currentAdSession;

        /**
         * Current Ad Session Configuration
         */
        AdSessionConfiguration adSessionConfiguration;

        /**
         * Context of the current Ad Session
         */
        AdSessionContext adSessionContext;

        /**
         * Current Ad Events currently running (linked to currentAdSession defined above)
         */
        AdEvents currentAdEvents;

        /**
         * Current Media Events currently running (linked to currentAdSession defined above)
         */
        MediaEvents currentMediaEvents;

        /**
         * View being measured
         */
        View adView;

        /**
         * Ad verification scripts to be used
         */
        List<VerificationScriptResource> adVerificationScriptResources = new ArrayList<>();


        /**
         * Builds and starts an OM session for adView: converts each JavaScript verification
         * resource into a VerificationScriptResource, derives impression and media-event owners
         * from the two flags, creates an HTML context for WebViews or a native context otherwise,
         * then registers the view and starts the session. startSession runs it on the main looper.
         */
        public AdViewSessionImpl(@NonNull Partner partner, @NonNull View adView, @Nullable List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup) throws IllegalArgumentException {
            this.adView = adView;

            // Add scripts to adVerificationScriptResources
            if (adVerifications != null && adVerifications.size() > 0) {
                for (SCSVastAdVerification adVerification : adVerifications) {
                    // Each verification can be valid, we add all of them

                    String verificationParameters = adVerification.getVerificationParameters();
                    String verificationVendor = adVerification.getVendor();
                    boolean supportedResourceFound = false;
                    boolean invalidResourceFound = false;
                    // A verification counts as supported once any JavaScript resource yields a
                    // valid URL; a malformed JavaScript URL counts as neither supported nor
                    // unsupported.
                    for (SCSVastAdVerificationResource resource : adVerification.getResources()) {
                        if (resource.getType() == SCSVastAdVerificationResource.Type.JAVASCRIPT) {
                            try {
                                VerificationScriptResource verificationScriptResource;
                                // Vendor and parameters are attached only when both are non-null
                                // and non-empty; otherwise the script is registered by URL alone.
                                if (verificationVendor != null && verificationVendor.length() != 0 && verificationParameters != null && verificationParameters.length() != 0) {
                                    verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(verificationVendor, new URL(resource.getUrl()), verificationParameters);
                                } else {
                                    verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(resource.getUrl()));
                                }
                                adVerificationScriptResources.add(verificationScriptResource);
                                supportedResourceFound = true;
                            } catch (MalformedURLException e) {
                                // Don't treat this URL that is malformed
                                // Do nothing
                            }
                        } else { // UNKNOWN
                            // another Resource type than the ones we support
                            invalidResourceFound = true;
                        }
                    }

                    // no supported resource found but another type of resource found: track the verification as not supported
                    if (!supportedResourceFound && invalidResourceFound) {
                        // Example: resources [UNKNOWN] fire the pixel; [UNKNOWN, JAVASCRIPT with a
                        // valid URL] do not; [JAVASCRIPT with a malformed URL] fire nothing,
                        // because no unsupported type was seen.
                        callVerificationNotSupportedTrackingEvent(adVerification);
                    }
                }
            }

            // With the impression pixel in the ad markup, JavaScript owns the impression with type
            // LOADED; otherwise native code owns it with BEGIN_TO_RENDER.
            ImpressionType impressionType = isImpressionPixelInAdMarkup
                    ? ImpressionType.LOADED : ImpressionType.BEGIN_TO_RENDER;
            Owner impressionOwner = isImpressionPixelInAdMarkup ? Owner.JAVASCRIPT : Owner.NATIVE;


            // Media events get a native owner only for video; for everything else the owner is
            // NONE, matching currentMediaEvents staying null.
            Owner mediaEventOwner = isVideo ? Owner.NATIVE : Owner.NONE;

            CreativeType creativeType;


            // Create the adSessionContext  (Native and WebView differs)
            if (adView instanceof WebView) {
                // A WebView is treated as HTML display even when isVideo is true, so it gets no
                // MediaEvents and its video callbacks are dropped; the verification script list is
                // not passed to this context.
                creativeType = CreativeType.HTML_DISPLAY;
                adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView)adView, null, "");
            } else {
                creativeType = isVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY;
                // Native contexts take the OM library script as a string from the static cache,
                // which startSession prefetched but which can still be null if that prefetch began
                // on the main thread and has not finished.
                adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, getOMLibraryScriptContent(), adVerificationScriptResources, null, "");
            }

            adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventOwner, false);

            // The session and its event objects are all created before registerAdView and start,
            // so an exception anywhere above leaves no started session and no map entry.
            currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
            currentAdEvents = AdEvents.createAdEvents(currentAdSession);

            if (creativeType == CreativeType.VIDEO) {
                currentMediaEvents = MediaEvents.createMediaEvents(currentAdSession);
            }
            currentAdSession.registerAdView(adView);
            currentAdSession.start();

        }

        /**
         * Removes the view from the map at once, so getSession and startSession stop seeing it,
         * and posts finish to the main looper. The posted runnable re-checks and clears
         * currentAdSession, so a second stopSession does not finish it twice. The caller then
         * sleeps 100 ms while holding this session's monitor, which also holds back the
         * friendly-obstruction runnables that synchronize on it.
         */
        @Override
        public synchronized void stopSession() {
            adViewSessionMap.remove(adView);
            if (currentAdSession != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentAdSession != null) {
                            currentAdSession.finish();
                            currentAdSession = null;
                        }

                    }
                });

            }
            // When called on the main thread, the posted finish runs only after this method
            // returns; from another thread it may run during the sleep.
            try {
                // Wait a little to let other threads finish their calls to the Open Measurement library
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        /**
         * A negative skipOffset means the video is not skippable: 5.0 yields skippable properties
         * with that offset, -1 yields non-skippable ones. Position is STANDALONE in both cases.
         */
        @Override
        public void onVideoAdLoaded(final float skipOffset, final boolean isAutoplay) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentAdEvents != null) {
                            VastProperties vProps;
                            if (skipOffset >= 0) {
                                vProps = VastProperties.createVastPropertiesForSkippableMedia(skipOffset, isAutoplay,Position.STANDALONE);
                            } else {
                                vProps = VastProperties.createVastPropertiesForNonSkippableMedia(isAutoplay,Position.STANDALONE);
                            }

                            currentAdEvents.loaded(vProps);
                            SCSLog.getSharedInstance().logDebug(TAG, "trigger onVideoAdLoaded for Open Measurement SDK");
                        }

                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of video ad loaded event: " + e.getMessage());
                    }
                }
            });

        }

        /**
         * Non-video loaded event; as with every AdEvents call here, IllegalArgumentException and
         * IllegalStateException from the SDK are logged instead of propagated.
         */
        @Override
        public void onAdLoaded() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentAdEvents != null) {
                            currentAdEvents.loaded();
                            SCSLog.getSharedInstance().logDebug(TAG, "trigger onAdLoaded for Open Measurement SDK");
                        }

                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of ad loaded event: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * Posted like the other events, so it reaches the SDK in posting order relative to
         * onAdLoaded and onVideoAdLoaded calls made on the same thread.
         */
        @Override
        public void onImpression() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentAdEvents != null) {
                            currentAdEvents.impressionOccurred();
                            SCSLog.getSharedInstance().logDebug(TAG, "trigger impression for Open Measurement SDK");
                        }

                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * Maps this SDK's purpose enum to the OM enum by constant name, so both enums need
         * matching constant names.
         */
        @Override
        public void addFriendlyObstruction(@NonNull final View obstructingView, @NonNull final FriendlyObstructionPurpose purpose) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    // Synchronizing on the session serializes this with stopSession and with
                    // removeFriendlyObstruction, which hold the same monitor.
                    synchronized (AdViewSessionImpl.this) {
                        com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose obstructionPurpose =
                                com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose.valueOf(purpose.toString());

                        try {
                            if (currentAdSession != null) {
                                currentAdSession.addFriendlyObstruction(obstructingView, obstructionPurpose, null);
                            }
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            SCSLog.getSharedInstance().logDebug(TAG, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
                        }
                    }
                }
            });

        }

        @Override
        public void removeFriendlyObstruction(@NonNull final View obstructingView) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    synchronized (AdViewSessionImpl.this) {
                        try {
                            if (currentAdSession != null) {
                                currentAdSession.removeFriendlyObstruction(obstructingView);
                            }
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            SCSLog.getSharedInstance().logDebug(TAG, "Can not remove Open Measurement SDK friendly obstruction: " + e.getMessage());
                        }
                    }
                }
            });

        }


        /**
         * Media
         */

        @Override
        public void onVideoStart(final float duration, final float volume) {
            // Media callbacks reach the SDK only for sessions that created MediaEvents, that is
            // non-WebView video sessions; for others they do nothing. IllegalStateException from
            // the SDK is printed rather than propagated.
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.start(duration, volume);
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * Quartile callbacks are forwarded in the order they are posted; this class keeps no
         * progress state of its own.
         */
        @Override
        public void onVideoFirstQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.firstQuartile();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoMidPoint() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.midpoint();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoThirdQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.thirdQuartile();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Like the other media events, completion does not stop the session; stopSession remains
         * the caller's job.
         */
        @Override
        public void onVideoComplete() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.complete();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoPaused() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.pause();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoResumed() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.resume();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoSkipped() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.skipped();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * The volume value is passed through unchanged.
         */
        @Override
        public void onVolumeChange(final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.volumeChange(volume);
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * true maps to FULLSCREEN and false to NORMAL. The outer null check avoids posting for
         * sessions without media events; the field is checked again because the runnable reads it
         * later on the main thread.
         */
        @Override
        public void onVideoFullScreen(final boolean fullscreen){
            if (currentMediaEvents != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    public void run() {
                        try {
                            if (currentMediaEvents != null) {
                                PlayerState state = fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL;
                                currentMediaEvents.playerStateChange(state);
                            }

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Every interaction is reported with InteractionType.CLICK.
         */
        @Override
        public void onVideoUserInteraction(){
            if (currentMediaEvents != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    public void run() {
                        try {
                            if (currentMediaEvents != null) {
                                currentMediaEvents.adUserInteraction(InteractionType.CLICK);
                            }

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * HashMap containing the AdViewSession currently running, associated to their view.
     */
    @NonNull
    HashMap<View, AdViewSessionImpl> adViewSessionMap = new HashMap<>();


    /**
     * Method used to trigger the VerificationNotExecuted tracking event at initialization time, if none of the verification resources has a supported type
     * @param adVerification the SCSVastAdVerification that is not supported and thus should be tracked
     */
    private void callVerificationNotSupportedTrackingEvent(@NonNull SCSVastAdVerification adVerification) {
        // We found a verification but in a non supported type (only "javascript" is supported)
        // VERIFICATION_NOT_SUPPORTED Event tracking.
        for (SCSVastAdVerificationEvent trackingEvent : adVerification.getTrackingEvents()) {
            // Only events named VERIFICATION_NOT_EXECUTED, compared by the enum's string form, are
            // fired; each matching event fires its own pixel, so a verification listing it twice
            // sends two calls.
            if ((pixelManager != null) && trackingEvent.getEventName().equals(SCSConstants.AdVerificationEvent.VERIFICATION_NOT_EXECUTED.toString())) {
                // For example, an event URL ending in "?r=%5BREASON%5D" is called as "?r=2".
                String event = trackingEvent.getEventUrl().replace(TRACKING_NOT_EXECUTED_MACRO, TRACKING_NOT_EXECUTED_VERIFICATION_NOT_SUPPORTED);
                pixelManager.callPixel(event, true);
            }
        }
    }
}
