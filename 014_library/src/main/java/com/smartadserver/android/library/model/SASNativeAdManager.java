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
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.location.SASLocationManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that fetches an ad element holding a native ad content.
 * Native Ad Element provides some seamless ad elements (CTA label, title, image, description..) that can be used to fill custom native ad views.
 */
public class SASNativeAdManager {

    /**
     * The context used to load native ads.
     */
    @NonNull
    private final Context context;

    /**
     * Provider of ad elements from ad server
     */
    @NonNull
    private final SASHttpAdElementProvider adElementProvider;

    /**
     * Manager of tracking pixels
     */
    @NonNull
    private final SCSPixelManager pixelManager;

    /**
     * Private thread and handler used to perform asynchronous job
     */
    @Nullable
    private HandlerThread mDedicatedThread;
    @Nullable
    private Handler mDedicatedHandler;

    /**
     * Lock used to synchronize access to the dedicated thread and handler
     */
    @NonNull
    private final Object handlerLock = new Object();

    /**
     * Placement configuration
     */
    @NonNull
    private final SASAdPlacement adPlacement;

    /**
     * Flag indicating if an ad call is currently pending on this SASNativeAdManager.
     */
    boolean pendingAdRequest;

    /**
     * Listener used to notify about native ad load successes and failures.
     */
    @Nullable
    private NativeAdListener nativeAdListener;

    /**
     * Each instance starts its own handler thread, which keeps running until onDestroy() quits it.
     * Only the placement is checked for null here.
     */
    public SASNativeAdManager(@NonNull Context context, @NonNull SASAdPlacement adPlacement) {
        if (adPlacement == null) {
            throw new IllegalArgumentException("placement config can not be null");
        }

        this.context = context;
        this.adElementProvider = new SASHttpAdElementProvider(context);
        // The pixel manager is a shared instance, so it is obtained with the application context
        // rather than the caller's context.
        this.pixelManager = SCSPixelManager.getSharedInstance(context.getApplicationContext());
        // The identity hash keeps thread names distinct when several managers exist at once.
        this.mDedicatedThread = new HandlerThread("SASNativeAdManagerHandlerThread-" + System.identityHashCode(this));
        this.mDedicatedThread.start();
        // This must come after start(), because getLooper() only returns a looper once the thread
        // is running. Load requests posted to this handler run off the caller's thread.
        this.mDedicatedHandler = new Handler(this.mDedicatedThread.getLooper());
        this.adPlacement = adPlacement;
    }

    /**
     * Get the current native ad listener.
     *
     * @return the current {@link NativeAdListener} applied to this manager. Can be null if none is applied.
     */
    @Nullable
    public synchronized NativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    /**
     * Set the current native ad listener that will receive native ad loading events.
     *
     * @param nativeAdListener The {@link NativeAdListener} to apply. Can be null to remove any currently applied listener.
     */
    public synchronized void setNativeAdListener(@Nullable NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * Start the loading of a native ad.
     */
    public void loadNativeAd() throws IllegalStateException {

        // This check runs before the pending flag or the expiration time is touched, so an
        // unconfigured SDK leaves the manager unchanged.
        if (!SASConfiguration.getSharedInstance().isConfigured()) {
            throw new IllegalStateException("The Smart Display SDK is not yet configured for this application. Please make sure you call 'SASConfiguration.getSharedInstance().configure(CONTEXT, YOUR_SITE_ID, YOUR_BASE_URL)' before making any ad call.");
        }

        // compute the ad call expiration time
        final long expirationTime = System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout();

        // if an ad request is already pending, return with an exception
        if (pendingAdRequest) {
            // A second load while one is pending is reported through the listener instead of being
            // thrown. The pending request continues unaffected.
            synchronized (this) {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdFailedToLoad(new SASPendingRequestException("An ad request is currently pending on this SASNativeAdManager"));
                }
            }
            return;
        }


        // proxy listener used to intercept ad element loading success or failure.
        final NativeAdListener proxyNativeAdListener = new NativeAdListener() {
            // Mediation only gets the time left from the budget fixed when loadNativeAd was
            // called. For example, with a 10000 ms timeout and the server answering after 3000 ms,
            // mediation gets 7000 ms.
            @Override
            public void onNativeAdLoaded(@NonNull SASNativeAdElement nativeAdElement) {
                // compute the remaining time before ad call timeout (for mediation)
                long remainingTime = expirationTime - System.currentTimeMillis();

                // check if the native ad element has a list of mediation ad elements to call.
                SASMediationAdElement[] candidateMediationAds = nativeAdElement.getCandidateMediationAds();
                if (candidateMediationAds != null) {
                    // The element is held weakly so the mediation manager does not keep it alive.
                    // If it has been collected, a mediation click is ignored.
                    SASMediationAdManager mMediationAdManager = new SASMediationAdManager(context, null) {
                        final WeakReference<SASNativeAdElement> localNativeAdElement = new WeakReference<>(nativeAdElement);

                        @Override
                        protected void onAdClick() {
                            // The click is counted first, then passed to the click handler and
                            // then to the click listener. Both receive a null view because a
                            // mediation click has no view here.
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

                    // call the mediationAdFetcher to search for a suitable mediation ad.
                    SASMediationAdElement fetchedMediationAd = mMediationAdManager.fetchAd(candidateMediationAds, remainingTime, nativeAdElement.getInventoryId(), nativeAdElement.getAdCallDate(), nativeAdElement.getNetworkId(), SASFormatType.NATIVE, adPlacement);

                    // An element with a title counts as a premium fallback. It is delivered even
                    // when no mediation ad was fetched, with a null selected mediation ad.
                    boolean hasPremiumNativeAd = nativeAdElement.getTitle() != null;

                    // if no suitable mediation ad has been fetched, call the no ad url for reporting purpose.
                    // The error path is not called if there is a premium fallback.
                    if (fetchedMediationAd == null && !hasPremiumNativeAd) {
                        String noAdUrl = nativeAdElement.getNoAdUrl();
                        // A missing or empty no-ad URL is skipped rather than called.
                        if (noAdUrl != null && noAdUrl.length() > 0) {
                            pixelManager.callPixel(noAdUrl, true);
                        }

                        // call back the ad response error
                        onNativeAdFailedToLoad(new SASNoAdToDeliverException(" No native mediation ad available. Details: " + mMediationAdManager.getMediationErrors()));

                        // The failure callback above already cleared the pending flag and notified
                        // the listener. Returning prevents a success notification for the same
                        // request.
                        return;
                    } else {
                        // set the fetched mediation ad (if any) in the native ad element.
                        nativeAdElement.setSelectedMediationAd(fetchedMediationAd);
                    }
                }

                // The flag is cleared before notifying, so the listener can start a new load from
                // inside its callback.
                pendingAdRequest = false;

                // notify the listener (if any) about the pending request success.
                synchronized (this) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdLoaded(nativeAdElement);
                    }
                }
            }

            @Override
            public void onNativeAdFailedToLoad(@NonNull Exception e) {
                // The flag is cleared before notifying, so a retry from inside the callback is not
                // rejected as pending.
                pendingAdRequest = false;

                // notify the listener (if any) about the pending request error.
                synchronized (this) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdFailedToLoad(e);
                    }
                }
            }
        };

        // Create an ad request for the native ad and load it.

        pendingAdRequest = true;

        // After onDestroy the handler is null, so the request is not posted and no listener
        // callback follows.
        synchronized (handlerLock) {
            if (mDedicatedHandler != null) {
                mDedicatedHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject extraParameters = null;
                        // The location is read on the dedicated thread when the request runs.
                        // Without a location, no extra parameters are sent.
                        Location location = SASLocationManager.getSharedInstance().getLocation();

                        if (location != null) {
                            // JSONObject.put rejects NaN or infinite doubles. In that case the
                            // parameters may hold only the values added before the failure.
                            try {
                                extraParameters = new JSONObject();
                                extraParameters.put("longitude", location.getLongitude());
                                extraParameters.put("latitude", location.getLatitude());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The base URL is read when the request runs, not when loadNativeAd was
                        // called.
                        SASAdRequest adRequest = new SASAdRequest(SASConfiguration.getSharedInstance().getBaseUrl(), adPlacement, extraParameters, SASFormatType.NATIVE, false, null, false, null, null);
                        adElementProvider.loadNativeAd(adRequest, proxyNativeAdListener);
                    }
                });
            }
        }
    }

    /**
     * Perform clean up executed when owner activity is destroyed.
     */
    public void onDestroy() {
        // release the thread and handler
        synchronized (handlerLock) {
            // The null guard lets onDestroy be called more than once. quit() discards requests
            // that are queued but not yet started.
            if (mDedicatedThread != null) {
                mDedicatedThread.quit();
                // The handler is cleared under the same lock that loadNativeAd uses before
                // posting.
                mDedicatedHandler = null;
                mDedicatedThread = null;
            }
        }
    }

    /**
     * Interface allowing users to receive native ad loading events.
     */
    public interface NativeAdListener {

        /**
         * Called when a new native ad has been loaded and is ready for display.
         *
         * @param nativeAdElement the newly loaded {@link SASNativeAdElement}.
         */
        void onNativeAdLoaded(@NonNull SASNativeAdElement nativeAdElement);

        /**
         * Called when the loading of a native ad has failed.
         *
         * @param e The exception that lead to the failure.
         */
        void onNativeAdFailedToLoad(@NonNull Exception e);
    }
}
