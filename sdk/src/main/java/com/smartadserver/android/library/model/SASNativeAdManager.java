package com.smartadserver.android.library.model;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASPendingRequestException;
import com.smartadserver.android.library.mediation.SASMediationAdManager;
import com.smartadserver.android.library.network.SASHttpAdElementProvider;
import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.location.SASLocationManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <i>SASNativeAdManager</i> is designed to fetch native ads.
 */
public class SASNativeAdManager {
    /**
     * <i>NativeAdListener</i> is an interface enabling publisher's code to receive native ad-related
     * events.
     */
    public interface NativeAdListener {
        /**
         * This method is invoked once the referenced native ad has been loaded.
         *
         * @param nativeAdElement object corresponding to the ad loaded.
         */
        void onNativeAdLoaded(@NonNull SASNativeAdElement nativeAdElement);

        /**
         * This method is invoked once the referenced native ad couldn't be loaded.
         * note that this includes case of mediation ads : no currently defined mediation network will
         * report success via the <i>onNativeAdLoaded</i> method.
         *
         * @param e Exception specifying the reason for failure.
         */
        void onNativeAdFailedToLoad(@NonNull Exception e);
    }

    /**
     * Context used by the native ad manager.
     */
    @NonNull
    private final Context context;

    /**
     * ad element provider used to generate the native ad element.
     */
    @NonNull
    private final SASHttpAdElementProvider adElementProvider;

    /**
     * SCSPixelManager used to call tracking pixels.
     */
    @NonNull
    private final SCSPixelManager pixelManager;

    /**
     * Ad placement defining the Ad call
     */
    @NonNull
    private final SASAdPlacement adPlacement;

    /**
     * Dedicated thread for network ad calls
     */
    @Nullable
    private HandlerThread mDedicatedThread;

    /**
     * Dedicated thread handler.
     */
    @Nullable
    private Handler mDedicatedHandler;

    /**
     * ad handling mutex
     */
    @NonNull
    private final Object handlerLock = new Object();

    /**
     * Boolean flag used to keep track of the existence of a pending loadNativeAd call.
     */
    boolean pendingAdRequest;

    /**
     * current native ad listener.
     */
    @Nullable
    private NativeAdListener nativeAdListener;

    /**
     * Returns the currently set instance of NativeAdListener.
     * @return a NativeAdListener instance.
     */
    @Nullable
    synchronized public NativeAdListener getNativeAdListener() {
        // Synchronized on the manager, the same monitor used when dispatching results.
        return nativeAdListener;
    }

    /**
     * Sets a new NativeAdListener instance on the native ad manager.
     * @param nativeAdListener the new NativeAdListener instance to set.
     */
    synchronized public void setNativeAdListener(@Nullable NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * <i>SASNativeAdManager</i> constructor.
     *
     * @param context         the context that will be used by the native ad manager.
     * @param adPlacement     The ad placement used for the ad call. The site id and page id must be valid.
     * @throws IllegalArgumentException if the ad placement passed is null
     */
    public SASNativeAdManager(@NonNull Context context, @NonNull SASAdPlacement adPlacement) {
        // Checked at runtime because the annotation does not stop a null from being passed.
        if (adPlacement == null) {
            throw new IllegalArgumentException("placement config can not be null");
        }

        this.context = context;
        this.adElementProvider = new SASHttpAdElementProvider(context);
        // The shared pixel manager gets the application context so it does not hold this context.
        this.pixelManager = SCSPixelManager.getSharedInstance(context.getApplicationContext());
        // The identity hash gives each manager's thread a distinct name. The thread is started
        // before its looper is read.
        this.mDedicatedThread = new HandlerThread("SASNativeAdManagerHandlerThread-" + System.identityHashCode(this));
        this.mDedicatedThread.start();
        this.mDedicatedHandler = new Handler(mDedicatedThread.getLooper());
        this.adPlacement = adPlacement;
    }

    /**
     * Loads a native ad from the provided data and set the NativeAdManager listener to responsable to dispatch events
     * related to the ad load attempt.
     * Note that mediation is handled via this method : ad available on mediation networks  that has been declared on the ad management interface will be
     * loaded by mediation automatically.
     */

    public void loadNativeAd() throws IllegalStateException {
        loadNativeAd(null);
    }

    /**
     * Loads a native ad from the provided data and set the NativeAdManager listener to responsable to dispatch events
     * related to the ad load attempt.
     * Note that mediation is handled via this method : ad available on mediation networks  that has been declared on the ad management interface will be
     * loaded by mediation automatically.
     * @param bidderAdapter the bidder adapter used by the third party sdk to perform its ad request
     */
    public void loadNativeAd(@Nullable final SASBidderAdapter bidderAdapter) throws IllegalStateException{
        // A missing SDK configuration throws instead of going through the listener.
        if (!SASConfiguration.getSharedInstance().isConfigured()) {
            throw new IllegalStateException("The Smart Display SDK is not yet configured for this application. Please make sure you call 'SASConfiguration.getSharedInstance().configure(CONTEXT, YOUR_SITE_ID, YOUR_BASE_URL)' before making any ad call.");
        }

        // The deadline is fixed when the call is made, so mediation only gets what the ad call
        // left over. For example, with a 10000 ms timeout and a response after 3000 ms, mediation
        // gets about 7000 ms.
        long expirationTime = System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout();

        // A second call while one is pending does not throw. It reports a
        // SASPendingRequestException to the listener, and the first request keeps running.
        if (pendingAdRequest) {
            synchronized (this) {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdFailedToLoad(new SASPendingRequestException("An ad request is currently pending on this SASNativeAdManager"));
                }
            }
            return;
        }
        final NativeAdListener proxyNativeAdListener = new NativeAdListener() {
            // intercepts the load result to handle mediation before dispatching to the publisher listener
            @Override
            public void onNativeAdLoaded(@NonNull SASNativeAdElement nativeAdElement) {
                // if native ad has candidate mediation ads, load them


                long remainingTime = expirationTime - System.currentTimeMillis();

                SASMediationAdElement[] candidateMediationAds = nativeAdElement.getCandidateMediationAds();

                if (candidateMediationAds != null) {

                    SASMediationAdManager mMediationAdManager = new SASMediationAdManager(context, null) {

                        // Held weakly so the mediation manager does not keep the native ad element
                        // alive. Clicks arriving after it is collected are ignored.
                        final WeakReference<SASNativeAdElement> localNativeAdElement = new WeakReference<>(nativeAdElement);

                        @Override
                        protected void onAdClick() {


                        // Mediation clicks are replayed on the original element: the click is
                        // counted, then the click handler and the on-click listener run, both with
                        // a null view.
                        SASNativeAdElement originalNativeAd = localNativeAdElement.get();

                        if (originalNativeAd != null) {
                        originalNativeAd.triggerClickCount();

                        SASNativeAdElement.ClickHandler clickHandler = originalNativeAd.getClickHandler();

                        if (clickHandler != null) {
                            clickHandler.handleClick(null, originalNativeAd);
                        }

                        SASNativeAdElement.OnClickListener onClickListener = originalNativeAd.getOnClickListener();

                        if (onClickListener != null) {
                            onClickListener.onNativeAdClick(null, originalNativeAd);
                        }

                    }
                        }

            };

                    SASMediationAdElement fetchedMediationAd = mMediationAdManager.fetchAd(candidateMediationAds, remainingTime,
                            nativeAdElement.getInventoryId(), nativeAdElement.getAdCallDate(),
                            nativeAdElement.getNetworkId(), SASFormatType.NATIVE, adPlacement);

                    // A non-null title counts as a direct ad that can still be shown when no
                    // mediation ad is fetched.
                    boolean hasPremiumNativeAd = nativeAdElement.getTitle() != null;


                    // It fails only when there is neither a mediation ad nor a direct ad. The
                    // no-ad pixel is called only for a non-empty URL.
                    if (fetchedMediationAd == null && !hasPremiumNativeAd){
                        String noAdUrl = nativeAdElement.getNoAdUrl();
                        if (noAdUrl != null && noAdUrl.length() > 0) {
                            pixelManager.callPixel(noAdUrl, true);
                        }

                        // Goes through the proxy's own failure path so the pending flag is cleared
                        // and the bidder adapter is told.
                        onNativeAdFailedToLoad(new SASNoAdToDeliverException(" No native mediation ad available. Details: " + mMediationAdManager.getMediationErrors()));
                        return ;
                    } else {
                        // With a direct ad but no mediation ad, this stores null.
                        nativeAdElement.setSelectedMediationAd(fetchedMediationAd);
                    }
                }

                // Cleared before dispatch so the publisher listener may start a new load from
                // inside its callback.
                pendingAdRequest = false;

                // Same monitor as the listener getter and setter, so the listener cannot be
                // swapped during dispatch.
                synchronized (SASNativeAdManager.this) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdLoaded(nativeAdElement);
                    }
                }
            }

            // notifies the bidder adapter if needed, then dispatches the failure to the publisher listener
            @Override
            public void onNativeAdFailedToLoad(@NonNull Exception e) {


                // Only a no-ad failure under price competition hands rendering to the third-party
                // SDK. Other failures are passed on unchanged.
                if ((bidderAdapter != null) && (e instanceof SASNoAdToDeliverException)
                        && (bidderAdapter.getCompetitionType() == SASBidderAdapter.CompetitionType.Price)) {
                    bidderAdapter.primarySDKLostBidCompetition();
                    bidderAdapter.primarySDKRequestedThirdPartyRendering();
                }


                pendingAdRequest = false;
                synchronized (SASNativeAdManager.this) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdFailedToLoad(e);
                    }
                }
            }
        };

        // Set before posting so a call made before the worker runs is already rejected.
        pendingAdRequest = true;
        // Shares a lock with onDestroy so the handler cannot be cleared between the null check and
        // the post.
        synchronized (handlerLock) {
            if (mDedicatedHandler != null) {
                mDedicatedHandler.post(new Runnable() {
                    @Override
            public void run() {
                    JSONObject extraParameters = null;

                    boolean canSendLocation = SASConfiguration.getSharedInstance().getIdentity().canSendLocation();
                    // Location is read only when the identity allows sending it. Without one, no
                    // extra parameters are sent.
                    Location location = (canSendLocation) ? SASLocationManager.getSharedInstance().getLocation() : null;
                    if (location != null) {
                        try {
                            extraParameters = new JSONObject();
                            extraParameters.put("longitude", location.getLongitude());
                            extraParameters.put("latitude", location.getLatitude());
                        } catch (JSONException e) {
                            // The request is still sent, possibly with some coordinates missing.
                            e.printStackTrace();
                        }
                    }

                    SASAdRequest adRequest = new SASAdRequest(SASConfiguration.getSharedInstance().getBaseUrl(),
                            adPlacement, extraParameters, SASFormatType.NATIVE, false, bidderAdapter,
                            false, null, null);


                    // Runs on the dedicated thread, so the network call stays off the caller's
                    // thread.
                    adElementProvider.loadNativeAd(adRequest, proxyNativeAdListener);
                }
            });
        }
    }
    }

    /**
     * Destroys the native ad manager and stop any request currently running.
     */
    public void onDestroy() {
        synchronized (handlerLock) {

            if (mDedicatedThread != null) {
                // Quitting drops posted loads that have not started, but a load already running is
                // not interrupted. With the handler cleared, later loads post nothing.
                mDedicatedThread.quit();
                mDedicatedHandler = null;
                mDedicatedThread = null;
            }
        }
    }
}
