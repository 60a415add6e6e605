package com.smartadserver.android.library.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver.Omid;
import com.iab.omid.library.smartadserver.adsession.AdEvents;
import com.iab.omid.library.smartadserver.adsession.AdSession;
import com.iab.omid.library.smartadserver.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver.adsession.Owner;
import com.iab.omid.library.smartadserver.adsession.Partner;
import com.iab.omid.library.smartadserver.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver.adsession.video.PlayerState;
import com.iab.omid.library.smartadserver.adsession.video.Position;
import com.iab.omid.library.smartadserver.adsession.video.VastProperties;
import com.iab.omid.library.smartadserver.adsession.video.VideoEvents;
import com.smartadserver.android.coresdk.util.SCSFileUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.components.remotelogger.node.SASLogOpenMeasurementNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of {@link SASOpenMeasurementManager} based on Open Measurement SDK
 */
public class SASOpenMeasurementManagerImpl extends SASOpenMeasurementManager {


     //region Private members

    /**
     * Tag for logging.
     */
    private final static String TAG = SASOpenMeasurementManagerImpl.class.getSimpleName();

    /**
     * Om Partner name
     */
    private final static String OM_PARTNER_NAME = "Smartadserver";

    /**
     * Url of the Open Measurement library that we need to embed in the ad view for it to report correctly
     */
    public final static String OM_LIBRARY_SCRIPT_URL = "https://ns.sascdn.com/js/omsdk/1.3.1/omsdk-v1.js";

    /**
     * the content of the OM javascript library
     */
    private static String OMLibraryScriptContent = null;

    /**
     * Remote logger manager
     */
    private SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager();

    //endregion

    //region SASOpenMeasurementManager implementation

    /**
     * Activated state of the OMActivation call
     */
    private boolean activated = false;

    /**
     * Partner object used by the Open Measurement SDK to create {@link AdSession}s
     */
    private Partner partner = null;

    /**
     * The current {@link AdSession}s currently opened, mapped to their provided view.
     */
    HashMap<View, AdViewSessionImpl> adViewSessionMap = new HashMap<>();

    /**
     * Activation is only posted to the main thread. Until it runs, "activated" stays false, so a
     * startSession call made right after initialize returns null.
     */
    @Override
    public void initialize(final Context context) {

        // activate OM on main thread
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    activated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);

                    // The partner is created only when activation succeeds. Otherwise it stays
                    // null, and startSession refuses to run because activated is false.
                    if (activated) {
                        partner = Partner.createPartner(OM_PARTNER_NAME, SASLibraryInfo.getSharedInstance().getVersion());
                    }
                } catch (IllegalArgumentException e){
                    // On failure "activated" keeps its previous value and no partner is created.
                    SCSLog.getSharedInstance().logDebug(TAG, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Adds the Open Measurement library javascript tag to an input HTML content, by adding it just before the &lt;/head&gt; tag.
     * @param htmlAd the original HTML ad content
     * @return the input HTML ad content with OpenMeasurementSDK, or returns the input HTML content if it already references the Open Measurement library.
     */
    @Override
    public String injectJavascriptTag(String htmlAd) {
        // The contains check keeps the tag from being injected twice. If the ad has no "</head>",
        // replace changes nothing and the HTML comes back unmodified. For example, "<html><body>…"
        // gets no script tag.
        if (!htmlAd.contains(OM_LIBRARY_SCRIPT_URL)) {
            String openMeasurementScriptTag = "<script src=\"" + OM_LIBRARY_SCRIPT_URL + "\"></script>";
            htmlAd = htmlAd.replace("</head>", openMeasurementScriptTag + "</head>");
        }

        return htmlAd;
    }

    /**
     * Lazily gets the Open Measurement javascript library
     * @return the content of the javascript library
     */
    private synchronized String getOMLibraryScriptContent() {
        if (OMLibraryScriptContent == null) {
            Runnable fileDownloadRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL libraryUrl =  new URL(OM_LIBRARY_SCRIPT_URL);

                        // This locks the manager instance, the same lock the synchronized method
                        // holds. Java monitors are reentrant, so the inline path, which already
                        // owns the lock, does not block itself.
                        String scriptContent = SCSFileUtil.getFileContentsFromURL(libraryUrl);
                        synchronized (SASOpenMeasurementManagerImpl.this) {
                            OMLibraryScriptContent = scriptContent;
                        }
                    } catch (MalformedURLException e) {
                    }
                }
            };
            // On the main thread the download moves to a new thread and this method returns at
            // once. Until that thread stores the content, the return value is still null. Off the
            // main thread it blocks until the download finishes.
            if (isMainThread()) {
                // Force execution to another thread not to cause a NetworkOnMainThreadException
                Thread t = new Thread(fileDownloadRunnable);
                t.start();
            } else {
                // execute the above runnable
                fileDownloadRunnable.run();
            }
        }

        return OMLibraryScriptContent;
    }

    /**
     * Gets the currently existing {@link AdSession} for the provided {@link View}
     * @param adView the view that we want to get the {@link AdSession} for
     * @return the corresponding {@link AdSession} or null if none exists
     */
    @Override
    public AdViewSession getSession(View adView) {
        // Returns null for views that never had a session or whose session was stopped.
        return adViewSessionMap.get(adView);
    }

    /**
     * This methods scans if a {@link AdSession} already exists for the provided {@link View}.
     * If not, it creates a new one and registers it.
     * Thread safe.
     * @param adView the view that we want to run the {@link AdSession} on
     * @return the existing or newly-created {@link AdSession}
     */
    @Override
    public AdViewSession startSession(final View adView, final List<HashMap<String, String>> adVerifications) {
        // Without OM activation no session is created and callers receive null.
        if (!activated) {
            return null;
        }

        // lazily get the internal OM library content for future use.
        getOMLibraryScriptContent();

        // An existing session is returned as-is, and the verifications passed in are ignored for
        // it.
        AdViewSession adViewSession = getSession(adView);
        if (adViewSession == null) {
            // we need to start session on Main thread
            // run session start on main using a synchronized runnable
            Runnable startSessionRunnable = new Runnable() {
                @Override
                public void run() {

                    HashMap<String, String> choosenScript = null;

                    // get a random verification script to get info by remote logger
                    if (adVerifications != null && adVerifications.size() > 0) {
                        // Math.random() is in [0, 1), so the index is always a valid position.
                        // With 3 scripts, 0.99 * 3 = 2.97 truncates to 2.
                        int randomIndex = (int) (Math.random() * adVerifications.size());
                        choosenScript = adVerifications.get(randomIndex);
                    }

                    try {
                        AdViewSessionImpl newSession = new AdViewSessionImpl(partner, adView, adVerifications);
                        // The view is registered only after the constructor succeeds. An exception
                        // here leaves no map entry.
                        adViewSessionMap.put(adView, newSession);
                        SCSLog.getSharedInstance().logDebug(TAG, "Start session for Open Measurement SDK");

                        if (choosenScript != null) {
                            remoteLoggerManager.logOMInfo(choosenScript.get("vendor"),
                                    choosenScript.get("javascriptResourceUrl"),
                                    SASLogOpenMeasurementNode.ImplementationType.NATIVE);
                        }
                    } catch (IllegalArgumentException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can start session for Open Measurement SDK : " + e.getMessage());


                        // The logged implementation type follows the view class: WEBVIEW for a
                        // WebView, NATIVE for anything else.
                        SASLogOpenMeasurementNode.ImplementationType implementationType = (adView instanceof WebView) ? SASLogOpenMeasurementNode.ImplementationType.WEBVIEW : SASLogOpenMeasurementNode.ImplementationType.NATIVE;
                        if (choosenScript != null) {
                            remoteLoggerManager.logOMAPIError(e,
                                    choosenScript.get("vendor"),
                                    choosenScript.get("javascriptResourceUrl"),
                                    implementationType);
                        } else {
                            remoteLoggerManager.logOMAPIError(e, null, null, implementationType);
                        }
                    }

                    // "this" here is the runnable itself, the same object the caller waits on. It
                    // is reached after both success and IllegalArgumentException, so the waiting
                    // caller is released either way.
                    synchronized (this) {
                        notify();
                    }
                }
            };
            // On the main thread the runnable runs inline. Posting it and then waiting would block
            // the very thread that has to run it, and wait would never return.
            if (isMainThread()) {
                startSessionRunnable.run();
            } else {
                // The caller holds the runnable's monitor while posting. The main thread therefore
                // cannot reach notify until wait has released that monitor, so the notification
                // cannot fire before the caller is waiting.
                synchronized (startSessionRunnable) {
                    SCSUtil.getMainLooperHandler().post(startSessionRunnable);
                    try {
                        startSessionRunnable.wait();
                    } catch (InterruptedException e) {
                        // If interrupted, the caller stops waiting before the session may exist.
                        // The final getSession can then return null even though a session is
                        // created later.
                        e.printStackTrace();
                    }
                }
            }
        }

        // The result is read back from the map. The session is stored only when its constructor
        // did not throw, so a failed creation returns null.
        return getSession(adView);
    }
    //endregion

    /**
     * Check if current thread is the main one.
     * @return true if running on main thread
     */
    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The inner class which is basically a wrapper over the {@link AdSession} class.
     */
    private class AdViewSessionImpl implements SASOpenMeasurementManager.AdViewSession {

        /**
         * the {@link View} associated to the session
         */
        View adView;

        /**
         * The {@link AdSessionContext} scheduled to provide data to the current OM session
         */
        AdSessionContext adSessionContext;

        /**
         * The {@link AdSessionConfiguration} that fits in the {@link AdSession} scheduled to provide data
         * to the current OM session
         */
        AdSessionConfiguration adSessionConfiguration;

        /**
         * The OM {@link AdSession}
         */
        AdSession currentAdSession;

        /**
         * The OM {@link VideoEvents}
         */
        VideoEvents currentVideoEvents;

        /**
         * List of {@link VerificationScriptResource} that must be injected to the Ad View, and track viewability of the Ad View.
         */
        List<VerificationScriptResource> adVerificationScriptResources;

        /**
         * Internal constructor.
         * @param partner the current OM {@link Partner}
         * @param adView the {@link View} associated to the session
         * @param adVerifications a list of Map containing all verification scripts
         * @throws IllegalArgumentException if the Open Measurement session can not be created
         */
        public AdViewSessionImpl(Partner partner, View adView, List<HashMap<String, String>> adVerifications) throws IllegalArgumentException {
            this.adView = adView;

            // parse ad verifications
            adVerificationScriptResources = new ArrayList<>();
            if (adVerifications != null && adVerifications.size() > 0) {
                for (HashMap<String, String> adVerificationItem : adVerifications) {
                    try {
                        String verificationParameters = adVerificationItem.get("verificationParameters");
                        String vendor = adVerificationItem.get("vendor");
                        URL resourceUrl = new URL(adVerificationItem.get("javascriptResourceUrl"));
                        VerificationScriptResource verificationScriptResource;
                        // Only an empty vendor string selects the vendor-less resource. A null
                        // vendor falls to the else branch, where the vendor is passed as-is.
                        if (vendor != null && vendor.length() == 0) {
                            // no verification vendor key case
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(resourceUrl);
                        } else {
                            // vendor key specified case
                            verificationScriptResource = verificationParameters.length() > 0 ?
                                    VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, resourceUrl, verificationParameters) :
                                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendor, resourceUrl);
                        }
                        // Any exception on one item skips only that item, and the remaining
                        // verifications are still parsed.
                        adVerificationScriptResources.add(verificationScriptResource);
                    } catch (Exception e) {
                        // java.net.MalformedURLException for URL creation
                        // NullPointerException for keys not present in HashMap
                        e.printStackTrace();
                    }
                }
            }

            // Only the native branch receives the parsed verification resources. For a WebView
            // they are built but not passed on. The native branch also embeds whatever library
            // script content has been fetched so far.
            if (adView instanceof WebView) {
                // HTML ad case
                adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner,
                        (WebView)adView,
                        "");
                // With a null video owner no VideoEvents object is created, so currentVideoEvents
                // stays null for HTML sessions.
                adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false);
                currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
            } else {
                // all Non HTML cases
                adSessionContext = AdSessionContext.createNativeAdSessionContext(partner,
                        getOMLibraryScriptContent(),
                        adVerificationScriptResources, "");
                adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);
                currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
                // Only native sessions get video events. The video notification methods below all
                // depend on this object.
                currentVideoEvents = VideoEvents.createVideoEvents(currentAdSession);
            }

            // register Ad view and start session
            currentAdSession.registerAdView(adView);
            // The ad view must be registered before start, so the session measures the view from
            // its first report.
            currentAdSession.start();
        }

        /**
         * This function releases all elements of the current @{AdSession}
         */
        @Override
        public void stopSession() {
            // The entry is removed at once, so getSession returns null and a new startSession for
            // the same view creates a fresh session even before finish has run.
            adViewSessionMap.remove(adView);

            if (currentAdSession != null) {
                // run the invalidation of the OMADSession on Main thread. As it is not synchronous, let it the time to run
                // before releasing the OMSession thanks to the sleep at the end of this method
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        currentAdSession.finish();
                        // Clearing the reference makes the null check above skip a second finish
                        // on a later stopSession.
                        currentAdSession = null;
                    }
                });
            }
            try {
                // The sleep blocks the calling thread for 100 ms. When called on the main thread,
                // the posted finish can only run after this method returns.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //region OMAdSessionTracking interface implementation

        /**
         * Notifies the OM SDK that the video ad is loaded and ready to play
         * @param skipOffset      the delay for the video to be skippable or 0 if not skippable
         * @param autoPlay        will the ad autoplay or require a user action
         */
        @Override
        public void onVideoAdLoaded(final float skipOffset, final boolean autoPlay) {

            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The skippable-video properties are always used, with the given offset
                        // and a STANDALONE position.
                        VastProperties vProps = VastProperties.createVastPropertiesForSkippableVideo(skipOffset, autoPlay, Position.STANDALONE);
                        currentVideoEvents.loaded(vProps);

                        SCSLog.getSharedInstance().logDebug(TAG, "trigger onVideoAdLoaded for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e){
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that an impression has occurred
         */
        @Override
        public void onImpression(){
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new AdEvents is created on each call, on the main thread like the
                        // other OM calls.
                        AdEvents adEvents = AdEvents.createAdEvents(currentAdSession);
                        adEvents.impressionOccurred();

                        SCSLog.getSharedInstance().logDebug(TAG, "trigger impression for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e){
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * Add a friendly obstruction view to the OM AdSession. This view is a "part" of the Ad, but it is not visible
         * when checking it viewability using an {@link android.graphics.Rect}.
         * @param obstructingView the view to add in the OM AdSession as a friendly obstruction.
         */
        @Override
        public void addFriendlyObstruction(View obstructingView) {
            // Unlike the event notifications, this runs on the caller's thread instead of being
            // posted to the main thread.
            try {
                currentAdSession.addFriendlyObstruction(obstructingView);
            } catch (IllegalArgumentException | IllegalStateException e){
                SCSLog.getSharedInstance().logDebug(TAG, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        /**
         * Remove a friendly obstruction view from the OM AdSession.
         * @param obstructingView the view to remove from the OM AdSession as a friendly obstruction.
         */
        @Override
        public void removeFriendlyObstruction(View obstructingView) {
            try {
                currentAdSession.removeFriendlyObstruction(obstructingView);
            } catch (IllegalArgumentException | IllegalStateException e){
                SCSLog.getSharedInstance().logDebug(TAG, "Can not remove Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        /**
         * Notifies the OM SDK that the video has started playing
         * @param duration      the duration of the video ad in seconds
         * @param volume        the volume of the video player
         */
        @Override
        public void onVideoStart(final float duration, final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.start(duration, volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video has played first quartile
         */
        @Override
        public void onVideoFirstQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.firstQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video has played midpoint
         */
        @Override
        public void onVideoMidPoint() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.midpoint();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video has played third quartile
         */
        @Override
        public void onVideoThirdQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.thirdQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video has played completely
         */
        @Override
        public void onVideoComplete() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.complete();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video has been paused
         */
        @Override
        public void onVideoPaused() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video has been resumed
         */
        @Override
        public void onVideoResumed() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.resume();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video is skipped
         */
        @Override
        public void onVideoSkipped() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.skipped();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video volume has changed
         */
        @Override
        public void onVolumeChange(final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.volumeChange(volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Notifies the OM SDK that the video is on fullscreen mode
         */
        @Override
        public void onVideoFullScreen(final boolean fullscreen){
            // HTML sessions have no video events, so nothing is posted for them.
            if (currentVideoEvents != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PlayerState playerState = fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL;
                            currentVideoEvents.playerStateChange(playerState);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        //endregion
    }
}
