package com.smartadserver.android.library.model;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASPendingRequestException;
import com.smartadserver.android.library.mediation.SASMediationAdManager;
import com.smartadserver.android.library.network.SASHttpAdElementProvider;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASUtil;
import com.smartadserver.android.library.util.location.SASLocationManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Class of the Smart™ Display SDK used to retrieve native ads.</p>
 */
public class SASNativeAdManager {

    /**
     * The internal adPlacement used to retrieve native ads with this SASNativeAdManager.
     */
    private SASAdPlacement adPlacement;

    /**
     * The context used by this SASNativeAdManager.
     */
    private Context context;

    /**
     * Flag set when an ad load request is pending on this SASNativeAdManager. This flag is set to true when the loadNativeAd method is called
     * and is reset to false when the request is complete on this manager.
     */
    boolean pendingAdRequest;


    /**
     * Listener used to warn the caller of native loading error or of native loading success.
     */
    private NativeAdListener nativeAdListener;


    /**
     * The ad provider (currently only supporting HTTP ad requests).
     */
    private SASHttpAdElementProvider adElementProvider;

    /**
     * The pixel manager for tracking URLs.
     */
    public SCSPixelManager pixelManager;


    /* - - - - - Thread and handler management - - - - - */

    /**
     * The handler thread internally used by this SASNativeAdManager to process asynchronous background tasks.
     */
    private HandlerThread mDedicatedThread;

    /**
     * The handler used in the dedicated thread.
     */
    private Handler mDedicatedHandler;

    /**
     * Handler locking synchronisation object.
     */
    private Object handlerLock = new Object();


    /**
     * This constructor creates a native ad load manager for the required ad placement.
     * Beware that you should only keep one instance of this class per ad placement across your application, to prevent multiple simultaneous requests
     * from several instances of this class.
     *
     * @param context            the context for the adView.
     * @param adPlacement The placement of the native ads.
     */
    public SASNativeAdManager(Context context, SASAdPlacement adPlacement) {
        new SASUtil();
        // The placement is checked before the thread is created, so a rejected construction leaves
        // no dedicated thread running.
        if(adPlacement == null) {
            throw new IllegalArgumentException("placement config can not be null");
        }
        this.context = context;

        // create the AdElementProvider
        this.adElementProvider = new SASHttpAdElementProvider(context);
        // get the shared PixelManager
        this.pixelManager = SCSPixelManager.getSharedInstance(context.getApplicationContext());

        // create the dedicatedThread and its associated Handler
        mDedicatedThread = new HandlerThread("SASNativeAdManagerHandlerThread-" + System.identityHashCode(this));
        // The thread must be started before getLooper is called, since the handler needs the
        // running thread's looper.
        mDedicatedThread.start();
        mDedicatedHandler = new Handler(mDedicatedThread.getLooper());

        this.adPlacement = adPlacement;
    }

    // region NativeAdListener gets / sets

    /**
     * Get the nativeAdListener for this SASNativeAdManager load operation.
     */
    public synchronized NativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    /**
     * Set the listener for this SASNativeAdManager native loading operations.<BR/>
     * When loadNativeAd is called, the provided nativeAdListener is notified if the native ad succeeds to load or not.
     */
    public synchronized void setNativeAdListener(NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    // endregion


    // region Native loading process

    /**
     * Launch the mobile ad loading process.
     *
     * @throws IllegalStateException This exception is thrown when the SDK is not configured.
     */
    public void loadNativeAd() throws IllegalStateException{
        // This check comes before the pending-request check, so an unconfigured SDK always throws
        // instead of reporting through the listener.
        if(!SASConfiguration.getSharedInstance().isConfigured()){
            throw new IllegalStateException("The Smart Display SDK is not yet configured for this application. " +
                    "Please make sure you call 'SASConfiguration.getSharedInstance().configure(CONTEXT, YOUR_SITE_ID, YOUR_BASE_URL)' before making any ad call.");
        }

        // create a expiration time for the call to loadAd. Once this time is elapsed, the loadAd stops, even if the ad may not be ready for display
        final long expirationTime = System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout();


        // don't cancel a current pending ad request
        if(pendingAdRequest){
            // The pending request keeps running. The same listener gets this rejection now and
            // that request's result later.
            synchronized (this) {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdFailedToLoad(new SASPendingRequestException("An ad request is currently pending on this SASNativeAdManager"));
                }
            }
            return;
        }


        // initialize native ad listener
        final NativeAdListener proxyNativeAdListener = new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(final SASNativeAdElement nativeAdElement) {
                // check the timeout for the loadAd:
                // the remaining time for mediation is the expiration time minus the current time.
                final long remainingTime = expirationTime-System.currentTimeMillis();
                // The mediation budget is what is left of the ad call timeout. For example, with a
                // 10000 ms timeout and a callback 3500 ms after the call, mediation gets 6500 ms.
                // It is zero or negative if the callback arrives after the deadline.
                SASMediationAdElement selectedMediationAd = null;
                // A mediation chain is processed only when the response carries candidates.
                // Otherwise the element is forwarded unchanged.
                if(nativeAdElement.getCandidateMediationAds() != null) {

                    // initialize a mediation ad manager that retrieve mediation native ad
                    // this mediation ad manager needs to override the onAdClick method
                    // to handle the click generated by this mediation native ad
                    SASMediationAdManager mMediationAdManager = new SASMediationAdManager(context, null) {

                        // A weak reference keeps the click callback from holding the native ad
                        // element alive. If the element has been collected, the click is ignored.
                        WeakReference<SASNativeAdElement> localNativeAdElement = new WeakReference<>(nativeAdElement);

                        /**
                         * Warn the SASNativeAdElement that a click occurred on its mediation ad and let it handle the click event.
                         */
                        @Override
                        protected void onAdClick() {
                            SASNativeAdElement originalNativeAd = localNativeAdElement.get();
                            if(originalNativeAd!=null){
                                // The click is counted before it is handed to the element's click
                                // handler.
                                originalNativeAd.triggerClickCount();
                                SASNativeAdElement.ClickHandler clickHandler = originalNativeAd.getClickHandler();
                                if(clickHandler != null){
                                    // No view is available for a mediation click, so null is
                                    // passed.
                                    clickHandler.handleClick(null,originalNativeAd);
                                }
                            }
                        }
                    };


                    // try to retrieve a mediation native ad for this mediation chain
                    selectedMediationAd = mMediationAdManager.fetchAd(nativeAdElement.getCandidateMediationAds(),
                                                                      remainingTime,
                                                                      nativeAdElement.getInventoryId(),
                                                                      nativeAdElement.getAdCallDate(),
                                                                      nativeAdElement.getNetworkId(),
                                                                      SASFormatType.NATIVE);

                    // no mediation ad retrieved is ok only if we have a valid premium native ad
                    boolean premiumAdHasFailed = nativeAdElement.getTitle() == null;

                    // if we can't get any native ad (neither mediation nor premium), return an error
                    if (selectedMediationAd == null && premiumAdHasFailed){
                        // trigger the noAdUrl
                        String noAdUrl = nativeAdElement.getNoAdUrl();
                        // The no-ad pixel is only called for a non-empty URL.
                        if(noAdUrl!=null && noAdUrl.length()>0){
                            pixelManager.callPixel(noAdUrl, true);
                        }
                        // This goes through the proxy's own failure path, so pendingAdRequest is
                        // reset and the caller's listener is notified with the mediation errors.
                        onNativeAdFailedToLoad(new SASNoAdToDeliverException(" No native mediation ad available. Details: " + mMediationAdManager.getMediationErrors()));

                        // Returning here skips setting the selected mediation ad and the success
                        // callback.
                        return;
                    }

                    // This can be null when mediation found nothing but the premium ad has a
                    // title. The element is then delivered without a mediation ad.
                    nativeAdElement.setSelectedMediationAd(selectedMediationAd);
                }


                // The flag is cleared before the listener runs, so a listener that calls
                // loadNativeAd from inside the callback is not rejected as pending.
                pendingAdRequest = false;

                synchronized (this) {
                    // forward the success
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdLoaded(nativeAdElement);
                    }
                }
            }

            @Override
            public void onNativeAdFailedToLoad(Exception e) {
                // The flag is cleared before the listener runs, as on success.
                pendingAdRequest = false;
                synchronized (this) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdFailedToLoad(e);
                    }
                }
            }
        };



        // the result will be returned through the above proxyNativeAdListener
        this.pendingAdRequest = true;
        // This shares handlerLock with onDestroy, so the handler cannot be cleared between the
        // null check and the post.
        synchronized (handlerLock){
            // After onDestroy the handler is null. Nothing is posted, and no listener callback
            // follows for this call.
            if(mDedicatedHandler!=null) {
                mDedicatedHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // retrieve location
                        JSONObject locationData = null;
                        // The location lookup and ad request run on the dedicated thread, not on
                        // the caller's thread.
                        Location location = SASLocationManager.getSharedInstance().getLocation();
                        if (location != null) {
                            // JSONObject.put rejects NaN or infinite doubles. If latitude fails
                            // after longitude succeeded, the request carries a location with
                            // longitude only.
                            try {
                                locationData = new JSONObject();
                                locationData.put("longitude", location.getLongitude());
                                locationData.put("latitude", location.getLatitude());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // retrieve page id
                        String pageId = adPlacement.getPageId() != -1 ?  (""+ adPlacement.getPageId()) : adPlacement.getPageName();


                        // create the ad request
                        SASAdRequest adRequest = new SASAdRequest(SASConfiguration.getSharedInstance().getBaseUrl(), adPlacement, locationData, SASFormatType.NATIVE, null, false, null, null);

                        // call the loader
                        adElementProvider.loadNativeAd(adRequest, proxyNativeAdListener);
                    }
                });
            }
        }
    }

    /**
     * Call this method when you want to destroy the SASNativeAdManager.<BR/>
     * It is important to call this method to prevent any memory leaks.<BR/>
     * You can override Activity onDestroy method or Fragment onDestroy method to call this onDestroy method.
     */
    public void onDestroy(){

        synchronized (handlerLock){

            // clean dedicatedThread and its associated Handler
            if(mDedicatedThread!=null) {
                // quit discards messages not yet run, while a task already running on the thread
                // continues. Clearing the handler makes later loadNativeAd calls post nothing.
                mDedicatedThread.quit();
                mDedicatedHandler = null;
                mDedicatedThread = null;
            }
        }

    }

    // endregion

    /**
     * <p>This interface is called on each {@link SASNativeAdManager} load result to signify success or error conditions.</p>
     */
    public interface NativeAdListener {
        /**
         * Indicate the {@link SASNativeAdManager} has fetched a native ad, contained in an {@link SASNativeAdElement}.
         *
         * @param nativeAdElement The native ad element containing creative and tracking elements.
         */
        void onNativeAdLoaded(SASNativeAdElement nativeAdElement);

        /**
         * Indicate the {@link SASNativeAdManager} has failed to fetch a native ad.
         *
         * @param exception An Exception describing the cause of the failure to fill the ad.
         */
        void onNativeAdFailedToLoad(Exception exception);
    }
}
