/*
 * Runs a mediation waterfall. fetchAd walks the given mediation ad elements in order and loads
 * each one's adapter class by reflection. It checks that the adapter implements the interface
 * matching the ad view (banner, interstitial, rewarded video or native), posts the ad request to
 * the main thread and waits on the adapter's listener until a shared deadline. The first element
 * whose listener reports success gets a SASMediationAdContent wrapping its adapter and is
 * returned; each failure, no-ad or timeout is recorded in mediationErrors and in a per-attempt log
 * item. The listeners built here relay clicks, MRAID state changes, rewards and close events back
 * to the SASAdView, and at the end the log items become a tracking JSON written to the log.
 */
package com.smartadserver.android.library.mediation;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.json.SASMediationTrackingJSONFactory;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.smartadserver.android.library.util.SASConstants;
import com.smartadserver.android.library.util.SASUtil;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SASMediationAdManager
 * Fetches the ad coming from the mediation SDKs
 */
public class SASMediationAdManager {

    private static final String TAG = "SASMediationAdManager";

    /**
     * Keys read from each element's placement config map: placementInfo is passed to the adapter
     * as its placement string, and reward holds a JSON object whose currency and amount fields are
     * used when an adapter reports a reward without one.
     */
    private static final String PLACEMENT_INFO_KEY = "placementInfo";
    private static final String REWARD_KEY = "reward";
    private static final String REWARD_CURRENCY_KEY = "currency";
    private static final String REWARD_AMOUNT_KEY = "amount";

    /**
     * Its concrete class picks the adapter interface and the listener type. When it is null, no
     * size parameters are sent and the element falls through to the native adapter branch, because
     * both instanceof checks fail.
     */
    @Nullable
    private SASAdView sasAdView;
    private Context context;
    /**
     * Element whose adapter reported success in the current fetch; it is reset to null at the
     * start of each fetchAd and is what fetchAd returns.
     */
    private SASMediationAdElement lastMediationAd = null;
    /**
     * Maps the SDK name (or the adapter class name when the SDK name is empty) to the error text
     * for that attempt. A new map is made for each fetchAd, so getMediationErrors returns null
     * before the first call.
     */
    private HashMap<String, String> mediationErrors = null;


    /**
     * Created lazily by getRemoteLoggerManager the first time an error needs to be logged
     * remotely.
     */
    SASRemoteLoggerManager remoteLoggerManager = null;

    /**
     * Keeps the context used for adapter requests and click pixels, and the ad view the mediated
     * ads are loaded for, for the whole life of the manager.
     */
    public SASMediationAdManager(Context context, SASAdView sasAdView) {
        this.context = context;
        this.sasAdView = sasAdView;
    }

    //region Mediation Ad fetching

    /**
     * Method that loops through the MediationAdElement list and calls the requestXXXX method of the SDK adapters
     */
    public SASMediationAdElement fetchAd(SASMediationAdElement[] mediationAdArray, long timeout, long inventoryId, long adCallDate, int networkId, SASFormatType expectedFormatType) {
        // Delegates with a null placement, so remote error logs from this overload carry no
        // placement.
        return fetchAd(mediationAdArray, timeout, inventoryId, adCallDate, networkId, expectedFormatType, null);
    }

    /**
     * Same as {@link #fetchAd(SASMediationAdElement[], long, long, long, int, SASFormatType)}, with the placement of the ad call for the remote logs.
     */
    public SASMediationAdElement fetchAd(SASMediationAdElement[] mediationAdArray, long timeout, long inventoryId, long adCallDate, int networkId, SASFormatType expectedFormatType, @Nullable SASAdPlacement adPlacement) {

        // The previous fetch's result is cleared first, so a waterfall in which every element
        // fails returns null rather than an older ad.
        lastMediationAd = null;
        mediationErrors = new HashMap<>();

        // One absolute deadline is shared by every attempt, so each adapter only gets the time
        // earlier adapters left. For example, with a 5000 ms timeout, if the first adapter answers
        // no-ad after 1200 ms the second gets about 3800 ms; once the deadline has passed, later
        // adapters get 0 ms.
        long expirationDate = System.currentTimeMillis() + timeout;
        String adapterClassName = "";
        String placementInfo = null;
        // Shared by every adapter in the waterfall. The view size is added once here, while the
        // gdpr entries are overwritten for each element, so each adapter sees its own element's
        // values.
        final HashMap<String, Object> clientSideParameters = new HashMap<>();
        if (sasAdView != null) {
            // Width and height are read once when fetchAd starts and are sent as strings.
            clientSideParameters.put("adViewHeight", "" + sasAdView.getHeight());
            clientSideParameters.put("adViewWidth", "" + sasAdView.getWidth());
        }

        // Gets one entry per adapter that was actually requested, in waterfall order. Elements
        // dropped before their request (wrong format, instantiation failure, wrong interface) add
        // no entry.
        ArrayList<SASMediationTrackingJSONFactory.MediationLogItem> mediationLogItemList = new ArrayList<>();

        // An empty array skips the loop entirely, so nothing is logged and null is returned.
        for (int i = 0; i < mediationAdArray.length; i++) {
            float splitPercentage = 1.0f;

            // Clamped at 0 so an expired deadline gives a zero wait rather than a negative one.
            long remainingTime = Math.max(0, expirationDate - System.currentTimeMillis());

            // With a factor of 1.0, every adapter may use all of the remaining time; the last one
            // is given exactly remainingTime without the float conversion.
            long splitTimeout = (i == mediationAdArray.length - 1)
                    ? remainingTime
                    : (long) (splitPercentage * remainingTime);


            // Final copies used by the listeners and by the ad request posted on the UI thread
            final SASMediationAdElement currentMediationAd = mediationAdArray[i];
            final SASMediationAdElement currentMediationAdFinal = currentMediationAd;
            // Per-element config supplying placementInfo, the gdpr values and the optional reward
            // JSON that the rewarded listener reads later.
            final HashMap<String, String> placementConfigHashMap = currentMediationAd.getPlacementConfigHashMap();

            adapterClassName = currentMediationAd.getMediationAdapterClassName();
            // Get the Mediation SDk name, to be used as a key for mediationErrors HashMap
            String SDKName = currentMediationAd.getMediationSDKName();
            // Errors are keyed by SDK name, falling back to the adapter class name when the SDK
            // name is null or empty.
            if (SDKName == null || SDKName.length() == 0) {
                SDKName = adapterClassName;
            }

            // Check if the returned ad format type is the same than the expected one
            SASFormatType formatType = currentMediationAd.getFormatType();
            // A mismatched element is recorded as an error and logged remotely, then skipped
            // without instantiating its adapter or adding a tracking entry.
            if (formatType != expectedFormatType) {
                String error = "The format type for the "+currentMediationAd.getMediationSDKName()+" mediation Ad is "+formatType+" whereas "+expectedFormatType+" is expected by the placement";
                mediationErrors.put(SDKName, error);
                getRemoteLoggerManager().logInvalidFormatError(new Exception(error), expectedFormatType, currentMediationAd, SASRemoteLogger.ChannelType.MEDIATION, null);
            }
            // format type check ok > carry on processing mediation Ad
            else {
                // May be null when the config has no placementInfo; in that case an empty string
                // is sent to the adapter.
                placementInfo = placementConfigHashMap.get(PLACEMENT_INFO_KEY);
                // Replaces the previous element's values; a missing key stores null.
                clientSideParameters.put("gdprapplies", placementConfigHashMap.get("gdprapplies"));
                clientSideParameters.put("gdprconsent", placementConfigHashMap.get("gdprconsent"));

                SASLog.getSharedInstance().logDebug(TAG, "splitTimeout for mediation SDK Adapter "+adapterClassName+":"+splitTimeout+" remaining time:"+remainingTime);

                // Both stay null when instantiation fails, which skips steps 2 and 3 for this
                // element.
                SASMediationAdapter mediationAdapter = null;
                SASMediationAdapterListenerInternal mediationAdapterListenerInternal = null;

                // 1. Instantiate the mediation Adapter

                try {
                    // The adapter needs a public no-argument constructor. A missing class or
                    // constructor, an exception thrown by it, or a class that is not a
                    // SASMediationAdapter is caught here, recorded under the SDK name and logged
                    // remotely, leaving mediationAdapter null.
                    Class adapterClass = Class.forName(adapterClassName);
                    Constructor<? extends SASMediationAdapter> constructor = adapterClass.getConstructor();
                    mediationAdapter = constructor.newInstance();
                } catch (Exception e) {
                    SASLog.getSharedInstance().logDebug(TAG, adapterClassName+" class can not be instantiated");
                    mediationErrors.put(SDKName, e.toString());
                    getRemoteLoggerManager().logMediationError(new Exception(e.toString()), adPlacement, expectedFormatType, currentMediationAd);
                }

                // 2. Cast the mediation adapter to the right type (Banner, Interstitial, Rewarded video or Native)
                // depending on the SASAdView type, and instantiate the corresponding listeners
                if (mediationAdapter != null) {
                    // Each branch first checks that the adapter implements the interface for this
                    // view; if not, it records an error and continues with the next element.
                    // Otherwise it builds the listener subclass that the request below is cast to.
                    if (sasAdView instanceof SASBannerView) {
                        if (mediationAdapter instanceof SASMediationBannerAdapter == false) {
                            String message = adapterClassName+" class is not an instance of "+ "SASMediationBannerAdapter";
                            SASLog.getSharedInstance().logDebug(TAG, message);
                            mediationErrors.put(SDKName, message);
                            getRemoteLoggerManager().logMediationError(new Exception(message), adPlacement, expectedFormatType, currentMediationAd);
                            continue;
                        }

                        // The banner listener maps full-screen and close events to the MRAID
                        // expanded and default states of the ad view. On click it calls onAdClick
                        // and fires the click-count pixel of the element that loaded the ad.
                        mediationAdapterListenerInternal = new SASBannerAdapterListenerInternal() {
                            @Override
                            public void onAdFullScreen() {
                                super.onAdFullScreen();
                                sasAdView.getMRAIDController().setState("expanded");
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                sasAdView.getMRAIDController().setState("default");
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                onAdClick();
                                SCSPixelManager.getSharedInstance(context).callPixel(currentMediationAdFinal.getClickCountUrl(), true);
                            }
                        };
                    }
                    else if (sasAdView instanceof SASInterstitialManager.InterstitialView) {
                        // Interstitial views serve both formats, and the view's expected format
                        // decides between the rewarded adapter and the plain interstitial adapter.
                        if (SASFormatType.REWARDED_VIDEO == sasAdView.getExpectedFormatType()) {
                            if (mediationAdapter instanceof SASMediationRewardedVideoAdapter == false) {
                                String message = adapterClassName+" class is not an instance of "+ "SASMediationRewardedVideoAdapter";
                                SASLog.getSharedInstance().logDebug(TAG, message);
                                mediationErrors.put(SDKName, message);
                                getRemoteLoggerManager().logMediationError(new Exception(message), adPlacement, expectedFormatType, currentMediationAd);
                                continue;
                            }

                            mediationAdapterListenerInternal = new SASRewardedVideoAdapterListenerInternal() {

                                // Holds the reward between onReward and onAdClosed, so the ad view
                                // receives it only once the rewarded ad has been closed.
                                SASReward sasReward;

                                @Override
                                public void onAdClosed() {
                                    // The stored reward is fired before the close of the ad view
                                    // is posted to the UI thread.
                                    super.onAdClosed();

                                    // Send reward callback to listener if one has been stored
                                    if (sasReward != null) {
                                        // End point reached for the rewarded video: onAdClosed
                                        // If a reward has been received, it is now time to forward
                                        // it to the ad listener.
                                        sasAdView.fireReward(sasReward);
                                        // Cleared so that a second close event cannot fire the
                                        // same reward again.
                                        sasReward = null;
                                    }
                                    // Close the placement once the rewarded ad has been closed
                                     sasAdView.executeOnUIThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             sasAdView.close();
                                         }
                                     });
                                }

                                @Override
                                public void onReward(@Nullable SASReward reward) {
                                    // When the adapter gives no reward, the reward JSON from the
                                    // placement config is used; for example
                                    // {"currency":"coins","amount":10} gives a reward of 10.0
                                    // coins. With no such key, or on malformed JSON, the stored
                                    // reward becomes null and nothing is fired on close.
                                    if (reward == null) {
                                        // see if there is a Reward in the ad server response (coming from the Mediation Platform)
                                        try {
                                            String stringReward = placementConfigHashMap.get(REWARD_KEY);
                                            if (stringReward != null) {
                                                JSONObject rawReward = new JSONObject(stringReward);
                                                reward = new SASReward(rawReward.getString(REWARD_CURRENCY_KEY), rawReward.getDouble(REWARD_AMOUNT_KEY));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Stored even when null, which replaces any reward received
                                    // earlier for this ad.
                                    this.sasReward = reward;
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    onAdClick();
                                    SCSPixelManager.getSharedInstance(context).callPixel(currentMediationAdFinal.getClickCountUrl(), true);
                                }

                                @Override
                                public void onRewardedVideoShown() {
                                    super.onRewardedVideoShown();
                                    // Forwards the display outcome to the listener held by the
                                    // element's mediation content, if there is one.
                                    SASMediationAdContent.SASMediationAdContentListener adContentListener = currentMediationAdFinal.getMediationAdContent().getListener();
                                    if (adContentListener != null) {
                                        adContentListener.onMediationAdShown();
                                    }
                                }

                                @Override
                                public void onRewardedVideoFailedToShow(@NonNull String error) {
                                    super.onRewardedVideoFailedToShow(error);
                                    SASMediationAdContent.SASMediationAdContentListener adContentListener = currentMediationAdFinal.getMediationAdContent().getListener();
                                    if (adContentListener != null) {
                                        adContentListener.onMediationAdFailedToShow(error);
                                    }

                                    // close the rewarded video so that it won't stay in an unpredictable state
                                    sasAdView.executeOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sasAdView.close();
                                        }
                                    });

                                }
                            };
                        } else {
                            if (mediationAdapter instanceof SASMediationInterstitialAdapter == false) {
                                String message = adapterClassName+" class is not an instance of "+ "SASMediationInterstitialAdapter";
                                SASLog.getSharedInstance().logDebug(TAG, message);
                                mediationErrors.put(SDKName, message);
                                getRemoteLoggerManager().logMediationError(new Exception(message), adPlacement, expectedFormatType, currentMediationAd);
                                continue;
                            }

                            // The plain interstitial listener closes the ad view on the UI thread
                            // when the ad closes or fails to show. It fires the click pixel on
                            // click and relays shown or failed-to-show events to the content
                            // listener.
                            mediationAdapterListenerInternal = new SASInterstitialAdapterListenerInternal() {

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    // Close the placement once the interstitial ad has been closed
                                    sasAdView.executeOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sasAdView.close();
                                        }
                                    });
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    onAdClick();
                                    SCSPixelManager.getSharedInstance(context).callPixel(currentMediationAdFinal.getClickCountUrl(), true);
                                }

                                @Override
                                public void onInterstitialShown() {
                                    super.onInterstitialShown();
                                    SASMediationAdContent.SASMediationAdContentListener adContentListener = currentMediationAdFinal.getMediationAdContent().getListener();
                                    if (adContentListener != null) {
                                        adContentListener.onMediationAdShown();
                                    }
                                }

                                @Override
                                public void onInterstitialFailedToShow(@NonNull String error) {
                                    super.onInterstitialFailedToShow(error);
                                    SASMediationAdContent.SASMediationAdContentListener adContentListener = currentMediationAdFinal.getMediationAdContent().getListener();
                                    if (adContentListener != null) {
                                        adContentListener.onMediationAdFailedToShow(error);
                                    }

                                    // Close the placement so that it won't stay in an unpredictable state
                                    sasAdView.executeOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sasAdView.close();
                                        }
                                    });
                                }
                            };
                        }
                    }
                    else {
                        // Any other view, including a null one, is served through a native
                        // adapter. Its listener only forwards clicks to onAdClick and fires no
                        // click pixel.
                        if (mediationAdapter instanceof SASMediationNativeAdAdapter == false) {
                            String message = adapterClassName+" class is not an instance of "+ "SASMediationNativeAdAdapter";
                            SASLog.getSharedInstance().logDebug(TAG, message);
                            mediationErrors.put(SDKName, message);
                            getRemoteLoggerManager().logMediationError(new Exception(message), adPlacement, expectedFormatType, currentMediationAd);
                            continue;
                        }

                        mediationAdapterListenerInternal = new SASNativeAdAdapterListenerInternal() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                onAdClick();
                            }
                        };
                    }



                    // 3. Execute the mediation adapter ad loading and wait for the timeout. It is executed on the UI thread.

                    long currentTime = System.currentTimeMillis();
                    // Starts as NO_RESPONSE, so a listener that never answers within the wait is
                    // read as a timeout.
                    int response = SASMediationAdapterListenerInternal.NO_RESPONSE;
                    String status = "error";

                    final SASMediationAdapterListenerInternal adapterListenerFinal = mediationAdapterListenerInternal;
                    final SASMediationAdapter mediationAdapterFinal = mediationAdapter;

                    // An empty string replaces a missing placementInfo, because the adapter
                    // parameter is non-null.
                    String placementInfoFinal = placementInfo != null ? placementInfo : "";

                    // The lock is taken before the request is posted and is released only inside
                    // wait. adRequestFailed is synchronized on the listener, so it cannot notify
                    // before this thread is waiting and the answer is not lost. fetchAd must run
                    // off the main thread: the request runs on the main looper, and a blocked main
                    // thread would only run it after the wait had timed out.
                    synchronized (adapterListenerFinal) {
                        SASUtil.getMainLooperHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                if (sasAdView instanceof SASBannerView) {
                                    ((SASMediationBannerAdapter) mediationAdapterFinal).requestBannerAd(context, placementInfoFinal, clientSideParameters, (SASBannerAdapterListenerInternal) adapterListenerFinal);
                                }
                                else if (sasAdView instanceof SASInterstitialManager.InterstitialView) {
                                    // The element's format, which already matched
                                    // expectedFormatType, chooses between the interstitial request
                                    // and the rewarded request.
                                    if (currentMediationAdFinal.getFormatType() == SASFormatType.INTERSTITIAL) {
                                        ((SASMediationInterstitialAdapter) mediationAdapterFinal).requestInterstitialAd(context, placementInfoFinal, clientSideParameters, (SASInterstitialAdapterListenerInternal) adapterListenerFinal);
                                    } else {
                                        ((SASMediationRewardedVideoAdapter) mediationAdapterFinal).requestRewardedVideoAd(context, placementInfoFinal, clientSideParameters, (SASRewardedVideoAdapterListenerInternal) adapterListenerFinal);
                                    }
                                }
                                else {
                                    ((SASMediationNativeAdAdapter) mediationAdapterFinal).requestNativeAd(context, placementInfoFinal, clientSideParameters, (SASNativeAdAdapterListenerInternal) adapterListenerFinal);
                                }
                            }
                        });

                        // With no time left the wait is skipped and the response is read at once,
                        // so the adapter counts as timed out unless it has already answered.
                        if (splitTimeout > 0) {
                            try {
                                // Returns on a notify from the listener or after splitTimeout ms.
                                // An interruption is printed and the response is read anyway.
                                adapterListenerFinal.wait(splitTimeout);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Read while the lock is still held, so it sees the response and error the
                        // listener wrote under that same lock.
                        response = adapterListenerFinal.getResponse();
                        if (response == SASMediationAdapterListenerInternal.NO_RESPONSE) {
                            // Timeout
                            status = "timeout";
                        }
                    }

                    // Mediation SDK return code : 2 : sucess ; 1: no ad; 0: generic error; -1: no answer
                    if (response == SASMediationAdapterListenerInternal.RESPONSE_SUCCESS) { // everything went well, stop processing : mediated ad has been successfully loaded

                        // Success ends the waterfall. The element is remembered, wrapped in a
                        // content object and logged with status ad, and the loop breaks so later
                        // elements are never requested.
                        lastMediationAd = currentMediationAd;

                        // Create an anonymous SASMediationAdContent extension of the ad content to
                        // be sent to the Ad Server Ad element
                        SASMediationAdContent mediationAdContent = null;

                        if (sasAdView instanceof SASBannerView) {
                            // A banner is displayed in place, so the MRAID state goes back to
                            // default.
                            sasAdView.getMRAIDController().setState("default");
                            mediationAdContent = new SASMediationAdContent() {
                                @Override
                                public View getMediatedAdView() {
                                    // Returns the view that the banner adapter handed to its
                                    // listener when it loaded.
                                    return ((SASBannerAdapterListenerInternal) adapterListenerFinal).getMediatedBanner();
                                }

                                @Override
                                public SASMediationNativeAdContent getNativeAdContent() {
                                    return null;
                                }

                                @Override
                                public void show(@Nullable SASMediationAdContentListener listener) throws SASAdDisplayException {
                                    super.show(listener);
                                }

                                // Destroying the content destroys the adapter that loaded it.
                                @Override
                                public void onDestroy() {
                                    mediationAdapterFinal.onDestroy();
                                }
                            };
                        }
                        else if (sasAdView instanceof SASInterstitialManager.InterstitialView) {
                            // Only a view still in the MRAID loading state is moved to default,
                            // with its expand custom-close property set to true.
                            if ("loading".equals(sasAdView.getMRAIDController().getState())) {
                                sasAdView.getMRAIDController().setState("default");

                                sasAdView.getMRAIDController().setExpandUseCustomCloseProperty(true);
                            }

                            //Interstitial
                            if (currentMediationAd.getFormatType() == SASFormatType.INTERSTITIAL) {
                                mediationAdContent = new SASMediationAdContent() {
                                    @Override
                                    public View getMediatedAdView() {
                                        return null;
                                    }

                                    @Override
                                    public SASMediationNativeAdContent getNativeAdContent() {
                                        return null;
                                    }

                                    // The interstitial is displayed only when show is called. Any
                                    // exception from showInterstitial is rethrown as
                                    // SASAdDisplayException, keeping it as the cause.
                                    @Override
                                    public void show(@Nullable SASMediationAdContentListener listener) throws SASAdDisplayException {
                                        super.show(listener);
                                        try {
                                            ((SASMediationInterstitialAdapter) mediationAdapterFinal).showInterstitial();
                                        } catch (Exception e) {
                                            throw new SASAdDisplayException(e.getMessage(), e);
                                        }
                                    }

                                    @Override
                                    public void onDestroy() {
                                        mediationAdapterFinal.onDestroy();
                                    }
                                };
                            } else {
                                // Rewarded content follows the same pattern as the interstitial
                                // content, with display deferred to showRewardedVideoAd.
                                mediationAdContent = new SASMediationAdContent() {
                                    @Override
                                    public View getMediatedAdView() {
                                        return null;
                                    }

                                    @Override
                                    public SASMediationNativeAdContent getNativeAdContent() {
                                        return null;
                                    }

                                    @Override
                                    public void show(@Nullable SASMediationAdContentListener listener) throws SASAdDisplayException {
                                        super.show(listener);
                                        try {
                                            ((SASMediationRewardedVideoAdapter) mediationAdapterFinal).showRewardedVideoAd();
                                        } catch (Exception e) {
                                            throw new SASAdDisplayException(e.getMessage(), e);
                                        }
                                    }

                                    @Override
                                    public void onDestroy() {
                                        mediationAdapterFinal.onDestroy();
                                    }
                                };
                            }
                        }
                        else { // Native Ad
                            mediationAdContent = new SASMediationAdContent() {
                                @Override
                                public View getMediatedAdView() {
                                    return null;
                                }

                                @Override
                                public SASMediationNativeAdContent getNativeAdContent() {
                                    // The native content is whatever the native adapter handed to
                                    // its listener; no view is returned for native ads.
                                    return ((SASNativeAdAdapterListenerInternal) adapterListenerFinal).getMediationNativeAdContent();
                                }

                                @Override
                                public void show(@Nullable SASMediationAdContentListener listener) throws SASAdDisplayException {
                                    super.show(listener);
                                }

                                @Override
                                public void onDestroy() {
                                    mediationAdapterFinal.onDestroy();
                                }
                            };
                        }

                        // Attaching the content lets the caller show the ad and lets the listeners
                        // above reach the content's listener.
                        currentMediationAd.setMediationAdContent(mediationAdContent);

                        status = "ad";
                        long durationMs = System.currentTimeMillis() - currentTime;
                        // The duration covers posting the request and waiting for the answer. The
                        // position is i+1, so the first element is 1.
                        mediationLogItemList.add(new SASMediationTrackingJSONFactory.MediationLogItem(currentMediationAd.getInsertionID(), durationMs, status,i+1, currentMediationAd.getMediationSDKName()));
                        break;
                    }
                    else { // if the response is not a sucess
                        String error = null;

                        // FAILURE and NOAD carry the adapter's own error text. The status stays
                        // error for FAILURE and becomes noad for NOAD.
                        if ((response == SASMediationAdapterListenerInternal.RESPONSE_FAILURE) ||(response == SASMediationAdapterListenerInternal.RESPONSE_NOAD)) { // explicit response of the mediation adapter
                            error = adapterListenerFinal.getError();
                            if (response == SASMediationAdapterListenerInternal.RESPONSE_NOAD) {
                                status = "noad";
                            }
                        }
                        else { // timeout
                            // No answer arrived within the wait, so the error names the adapter
                            // and the time it was given, and a loading timeout is logged remotely.
                            error = "the mediation adapter "+adapterClassName+" Ad network did not respond in "+splitTimeout+" ms";
                            getRemoteLoggerManager().logAdLoadingTimeout(new Exception(error), adPlacement, expectedFormatType, currentMediationAd, null, SASRemoteLogger.ChannelType.MEDIATION);
                        }

                        // An error already stored under the adapter class name is kept and joined
                        // before the new one with '|', e.g. "wrong class|no fill".
                        String currentError = mediationErrors.get(adapterClassName);

                        if (currentError != null) {
                            error = currentError + "|" + error;
                        }
                        mediationErrors.put(SDKName, error);

                        long durationMs = System.currentTimeMillis() - currentTime;
                        if (durationMs < splitTimeout) {
                            // Reduce global timeout by this mediation SDK call duration
                            timeout -= durationMs;
                        }
                        // Failed attempts are logged too, with a status of error, noad or timeout.
                        mediationLogItemList.add(new SASMediationTrackingJSONFactory.MediationLogItem(currentMediationAd.getInsertionID(), durationMs, status,i+1, currentMediationAd.getMediationSDKName()));

                    }
                }
            }
        }

        // The tracking JSON is built only when at least one adapter was actually requested.
        if (mediationLogItemList.size() > 0) {
            logTrackingJSON(SASMediationTrackingJSONFactory.createTrackingJSON(inventoryId, adCallDate, mediationLogItemList, SASConstants.SDK_VERSION_ID, networkId));
        }
        SASLog.getSharedInstance().logDebug(TAG, "Mediation SDK errors "+mediationErrors);
        // Null when no adapter reported success.
        return lastMediationAd;
    }

    /**
     * Called from every listener's click handler in this class. It does nothing here; subclasses
     * override it to react to mediated clicks.
     */
    protected void onAdClick() {
        // to be overridden by subclasses
    }


    /**
     * Created on first use and then reused for every later remote error of this manager.
     */
    private SASRemoteLoggerManager getRemoteLoggerManager(){
        if (remoteLoggerManager == null){
            remoteLoggerManager = new SASRemoteLoggerManager();
        }
        return remoteLoggerManager;
    }

    /**
     * Sends the given JSON object to the tracking endpoint
     * @param trackingJSON the JSON object
     */
    private void sendTrackingJSON(JSONObject trackingJSON) {
        // Posts the JSON asynchronously with the shared OkHttp client. A failure is ignored, and
        // on a response only the response is closed so its connection is released.
        OkHttpClient httpClient = SCSUtil.getSharedOkHttpClient();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), trackingJSON.toString());
        Request request = new Request.Builder().url("https://mediation-log.example/api/mediationLog").post(body).build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    response.close();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Logs the given JSON object
     * @param trackingJSON the JSON object to log
     */
    private void logTrackingJSON(JSONObject trackingJSON) {
        // print out mediation info to the logs
        try{
            // Pretty-printed with an indent of one space per level. A JSONException from
            // formatting is printed and the log line is skipped.
            SASLog.getSharedInstance().logInfo("Acme - Mediation Infos :" + trackingJSON.toString(1));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Getters

    public HashMap<String, String> getMediationErrors() {
        // Returns the live map filled by the last fetchAd, or null before any fetch.
        return mediationErrors;
    }

    //endregion

}
