package com.smartadserver.android.library.headerbidding;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidJSONException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.json.SASAdElementJSONParser;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdRequest;
import com.smartadserver.android.library.network.SASAdCallHelper;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASUtil;
import com.smartadserver.android.library.util.location.SASLocationManager;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SASBiddingManager sends calls to a Smart AdServer encoder in order to retrieve the price of an ad in a common currency.
 * If the ad loads successfully using  the {@link SASBiddingManagerListener#onBiddingManagerAdLoaded(SASBiddingAdResponse)} method,  you are then able to retrieve the bidding price from the {@link SASBiddingAdResponse} object.
 * You can then facilitate the bidding operation between SDKs and ensure that the winner gets to deliver an ad on the ad spot.
 */
public class SASBiddingManager {

    /**
     * SASBiddingManagerListener interface is used for callbacks from the SASBiddingManager
     */
    public interface SASBiddingManagerListener {
        /**
         * This method is called when the ad call has succeeded and got a valid ad to deliver.
         *
         * @param bidAdResponse the received bid ad response
         */
        void onBiddingManagerAdLoaded(@NonNull SASBiddingAdResponse bidAdResponse);

        /**
         * This method is called when the ad call has failed or no ad is available.
         *
         * @param e The exception describing the cause of the failure
         */
        void onBiddingManagerAdFailedToLoad(@NonNull Exception e);
    }

    /*
     * Context
     */

    @NonNull
    private final Context context;

    /*
     * managers
     */

    @NonNull
    private final SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(true);

    /*
     * Placement, currency & format
     */

    /**
     * The {@link SASAdPlacement ad placement} to load.
     */
    @NonNull
    private final SASAdPlacement adPlacement;

    /**
     * The SASBiddingFormatType to load.
     */
    @NonNull
    private final SASBiddingFormatType formatType;

    /**
     * The currency to be used
     */
    @NonNull
    private final String currency;

    /*
     * Loading
     */

    /**
     * true if an Ad call has been initiated and not completed yet (with success or with error), false otherwise.
     */
    private boolean isLoading;

    /**
     * A lock to be used to manage correctly the isLoading boolean.
     */
    @NonNull
    private final Object loadingLock = new Object();

    /**
     * The bidding  listener for bidding manager callbacks
     */
    @Nullable
    private SASBiddingManagerListener listener;

    /**
     * For unit tests: an alternate http client to use
     */
    @Nullable
    private OkHttpClient testHttpClient;

    /*
     * Supported currencies
     */
    @NonNull
    private final static List<String> SUPPORTED_CURRENCIES =  Arrays.asList(
            "EUR", "USD", "GBP", "CHF", "CAD", "PLN", "RUB", "CZK", "HUF", "UAH", "TRY", "COP", "AED", "ARS", "RON",  "BGN", "HRK",  "BRL", "MXN", "DKK", "SEK", "NOK", "CNY", "HKD", "JPY", "KRW", "SGD", "TWD"
    );

    /**
     * Instantiate a new SASBiddingManager.
     *
     * @param context             the context used by this SASBiddingManager instance.
     * @param adPlacement         the {@link SASAdPlacement ad placement} to load.
     * @param formatType          the {@link SASBiddingFormatType format type} to load.
     * @param currency            the currency returned by the encoder. A non-empty ISO 4217 currency code must be provided. You can check if the provided currency is supported by Smart AdServer by consulting the warning in the console logs in case of unavailability.
     * @param biddingManagerListener the bidding listener for the bidding manager
     */
    public SASBiddingManager(@NonNull final Context context, @NonNull SASAdPlacement adPlacement, @NonNull SASBiddingFormatType formatType, @NonNull String currency, @NonNull SASBiddingManagerListener biddingManagerListener) {
        this.context = context;
        this.adPlacement = adPlacement;
        this.formatType = formatType;
        // The code is stored uppercased and is sent in that form in the ad request.
        this.currency = currency.toUpperCase();
        this.listener = biddingManagerListener;

        // An empty code only logs a warning. The load still goes ahead with it.
        if (currency == null || currency.length() == 0) {
            SASLog.getSharedInstance().logWarning("The currency should not be empty! The default currency will be used for this call.");
        } else {
            // warn integrator if the provided currency is probably not supported
            // (should be an ISO 4217 currency code)
            if (!SUPPORTED_CURRENCIES.contains(currency)) {
                // The supported list is advisory: an unlisted code is logged but still used.
                SASLog.getSharedInstance().logWarning("The '"+currency+"' currency is probably not a supported currency: you must provide an ISO 4217 currency code that is supported by Smart AdServer!");
            }
        }
    }

    /*-------------------------------------------------------------------------------
     *
     *
     *                        	Bidding Manager listener management
     *
     *
     *-------------------------------------------------------------------------------
     */

    /**
     * Set the bidding manager listener used for callbacks.
     *
     * @param biddingManagerListener the bidding manager listener
     */
    public synchronized void setBiddingManagerListener(@Nullable SASBiddingManagerListener biddingManagerListener) {
        // This uses the same monitor as the dispatch runnables, so swapping the listener never
        // happens while a callback is running. Setting null silences callbacks that are already
        // posted but not yet run.
        this.listener = biddingManagerListener;
    }

    /**
     * The bidding manager listener used for callbacks.
     *
     * @return the bidding manager listener used for callbacks
     */
    @Nullable
    public SASBiddingManagerListener getBiddingManagerListener() {
        return listener;
    }

    /*-------------------------------------------------------------------------------
     *
     *
     *                        		HTTP client management (test only)
     *
     *
     *-------------------------------------------------------------------------------
     */

    /**
     * Allows unit tests to setup an alternate Http client instance to use when
     * performing network calls.
     * @param httpClient the http client to use
     */
    void setTestHttpClient(@Nullable OkHttpClient httpClient) {
        // Package-private, so only code in this package can replace the shared client.
        this.testHttpClient = httpClient;
    }

    /*-------------------------------------------------------------------------------
     *
     *
     *         Internal implementation Helpers
     *
     *
     *-------------------------------------------------------------------------------
     */

    /**
     * Loads the ad using the {@link SASAdPlacement} provided at initialization time.
     * The ad call is made on a background thread.
     */
    public void load() {
        // ensure that SASConfiguration is configured
        if (!SASConfiguration.getSharedInstance().isConfigured()) {
            // This is thrown on the caller's thread, before any background thread starts.
            throw new IllegalStateException("The Smart Display SDK is not yet configured for this application. Please make sure you call 'SASConfiguration.getSharedInstance().configure(CONTEXT, YOUR_SITE_ID, YOUR_BASE_URL)' before making any ad call.");
        }

        // ad loading will be performed on a background thread
        (new Thread() {
            @Override
            public void run() {
                // Each load() starts a new thread. Concurrency is limited only by the isLoading
                // check in loadImpl.
                loadImpl();
            }
        }).start();
    }

    /**
     * Internal implementation of {@link #load()}, run on the calling thread.
     */
    private void loadImpl() {
        // ensure only one loading is possible at a time
        synchronized (loadingLock) {
            // A second load while one is in flight reports its own failure through the listener.
            // The running call is left untouched.
            if (isLoading) {
                onBiddingFailure(new Exception("An ad is already loading. The Bidding Manager can not load several ads at the same time."));
                return;
            }
            // isLoading decides which of the timer and onFailure reports an outcome. The first to
            // clear it under loadingLock reports, and the other then sees false and stays silent.
            isLoading = true;
        }

        // check format type
        // only banner, interstitial and rewarded types are supported
        if (formatType != SASBiddingFormatType.BANNER && formatType != SASBiddingFormatType.INTERSTITIAL && formatType != SASBiddingFormatType.REWARDED_VIDEO) {
            onBiddingFailure(new Exception("Only banner, interstitial and rewarded ads are supported by the bidding manager."));
            return;
        }

        // build ad call request
        SASAdCallHelper adCallHelper = new SASAdCallHelper(context);

        SASAdRequest adRequest = new SASAdRequest(
                SASConfiguration.getSharedInstance().getBaseUrl(),
                adPlacement,
                null,
                null,
                false,
                null,
                true,
                this.currency,
                null);



        // if allowed, set geolocation information
        boolean canSendLocation = SASConfiguration.getSharedInstance().getIdentity().canSendLocation();
        // Location is attached only when the identity allows it and the location manager has a
        // fix. Otherwise no extra parameters are set.
        Location location = null;
        if (canSendLocation) {
            location = SASLocationManager.getSharedInstance().getLocation();
        }
        if (location != null) {
            try {
                JSONObject locationJsonObject = new JSONObject();
                // JSONObject.put rejects NaN and infinite doubles with JSONException. The request
                // then goes out without location.
                locationJsonObject.put("longitude", location.getLongitude());
                locationJsonObject.put("latitude", location.getLatitude());
                adRequest.setExtraParameters(locationJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // make request and start call
        final Pair<Request, String> adCallRequest = adCallHelper.buildRequest(adRequest);

        final Request request = adCallRequest.first;

        SASLog.getSharedInstance().logInfo("Will load bidding ad from URL: " + request.url().url());

        OkHttpClient client = SCSUtil.getSharedOkHttpClient();
        // A test client, when set, replaces the shared OkHttp client for this call.
        if (testHttpClient != null) {
            client = testHttpClient;
        }
        final Call currentCall = client.newCall(request);

        // create timeout timer
        // when the timer fires, it cancels the call
        final Timer timeoutTimer = new Timer();
        // The value is in milliseconds. The timer is scheduled before enqueue, so queueing time
        // counts against it.
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (loadingLock) {
                    if (isLoading) {
                        isLoading = false;
                        // The flag is cleared before cancelling. The onFailure that the cancel
                        // triggers then finds isLoading false and does not report a second
                        // failure.
                        currentCall.cancel();

                        final Exception e = new SASAdTimeoutException("Bidding Ad request timeout (" + timeout + " ms)");
                        // log the error
                        remoteLoggerManager.logAdCallTimeout(e, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));

                        // dispatch error on main thread
                        onBiddingFailure(e);
                    }
                }
            }
        }, timeout);

        // remote logger
        remoteLoggerManager.adCallDidStart(adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), "" + request.url().url(), adCallRequest.second, false);
        currentCall.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                synchronized (loadingLock) {
                    // The timer is cancelled under the same lock the timer task takes. A task that
                    // has not started yet will not fire after this.
                    if (!isLoading || call.isCanceled()) {
                        response.close();
                        return;
                    }
                    isLoading = false;
                    // Stop timeout timer
                    timeoutTimer.cancel();
                }

                // parse the HTTP response to extract the ad
                String adResponseString = null;
                SASAdElement newAdElement = null;
                try {
                    ResponseBody responseBody = response.body();
                    // A missing body counts as an empty string and follows the no-ad path.
                    adResponseString = responseBody == null ? "" : responseBody.string();
                    if (adResponseString.isEmpty()) {
                        // no ad to deliver
                        remoteLoggerManager.adCallDidFinish(null, adResponseString.getBytes().length, SASRemoteLogger.ChannelType.NOAD);
                        throw new SASNoAdToDeliverException("No ad to deliver or invalid request");
                    }
                    newAdElement = SASAdElementJSONParser.adFromJsonString(adResponseString, Integer.MAX_VALUE, true, remoteLoggerManager, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));

                    // The channel defaults to DIRECT. Any non-null "rtb" entry in the ad's extra
                    // parameters switches it to RTB.
                    int channelType = SASRemoteLogger.ChannelType.DIRECT.getValue();
                    // an "rtb" extra parameter means the ad comes from an RTB channel
                    if ((newAdElement.getExtraParameters() != null) && (newAdElement.getExtraParameters().get("rtb") != null)) {
                        channelType = SASRemoteLogger.ChannelType.RTB.getValue();
                    }
                    SASRemoteLogger.ChannelType channel = SASRemoteLogger.ChannelType.channelTypeForValue(channelType);

                    // The call is logged as finished before validation. An ad rejected below still
                    // counts as a completed call on its channel.
                    remoteLoggerManager.adCallDidFinish(newAdElement, adResponseString.getBytes().length, channel);
                    // Checks run in this order: price, then mediation, then format. Only the first
                    // one that fails is reported.
                    if (newAdElement.getBiddingAdPrice() == null) {
                        Exception e =  new Exception("The ad received does not contain any price information, therefore it cannot be used in bidding.");
                        remoteLoggerManager.logInvalidFormatError(e, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), newAdElement, channel, null);
                        throw e;
                    }
                    if (newAdElement.getCandidateMediationAds() != null) {
                        Exception e =  new Exception("Only banner, interstitial and rewarded ads are supported by the bidding manager. Mediation and native ads are not supported!");
                        remoteLoggerManager.logInvalidFormatError(e, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), newAdElement, channel, null);
                        throw e;
                    }
                    // The received format must equal the requested bidding format exactly. For
                    // example, an interstitial answering a banner request is rejected.
                    if (newAdElement.getFormatType() != formatType.toFormatType()) {
                        Exception e =  new Exception("The bidding ad received has a "+newAdElement.getFormatType()+" format whereas " + formatType + " is expected by this bidding ad call. Please check that your placement is correct and that your template is up to date.");
                        remoteLoggerManager.logInvalidFormatError(e, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), newAdElement, channel, null);
                        throw e;
                    }
                    // The raw response string travels with the price inside the bidding response.
                    SASBiddingAdResponse adResponse = new SASBiddingAdResponse(adPlacement, newAdElement.getBiddingAdPrice(), formatType.toFormatType(), adResponseString);

                    // return bidding succeeded
                    onBiddingSuccess(adResponse);
                } catch (JSONException e) {
                    // newAdElement may still be null here if parsing failed before returning.
                    SASInvalidJSONException ie = new SASInvalidJSONException("An error occurred when parsing JSON ad content. " + e.getMessage());
                    remoteLoggerManager.adCallDidFinish(null, adResponseString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
                    remoteLoggerManager.logJsonParsingFailure(ie, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), newAdElement, adResponseString);

                    // return bidding failed
                    onBiddingFailure(ie);
                } catch(SASVASTParsingException e) {
                    // tell remote logger that ad call is finished
                    remoteLoggerManager.adCallDidFinish(null, adResponseString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
                    // return bidding failed
                    onBiddingFailure(e);
                } catch(Exception e) {
                    // return bidding failed
                    onBiddingFailure(e);
                } finally {
                    try {
                        // The response is closed on every path, success or failure, and errors
                        // from closing are ignored.
                        response.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                synchronized (loadingLock) {
                    // If the timer already fired, its cancel lands here with isLoading false, and
                    // this failure is dropped.
                    if (isLoading && !call.isCanceled()) {
                        isLoading = false;

                        // Stop timeout timer
                        timeoutTimer.cancel();

                        // log the error
                        if (e instanceof SocketTimeoutException) {
                            remoteLoggerManager.logAdCallTimeout(e, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));
                        } else {
                            remoteLoggerManager.logAdCallFailure(e, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));
                        }

                        // return bidding failed
                        onBiddingFailure(e);
                    }
                }
            }

        });
    }

    /**
     * Called when the bidding process has succeeded.
     */
    private void onBiddingSuccess(@NonNull final SASBiddingAdResponse bidAdResponse) {
        // dispatch success on main thread
        SASUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener is read at delivery time on the main thread, under the same monitor
                // as setBiddingManagerListener. So it cannot change between the null check and the
                // call.
                synchronized (SASBiddingManager.this) {
                    if (listener != null) {
                        listener.onBiddingManagerAdLoaded(bidAdResponse);
                    }
                }
            }
        });
    }

    /**
     * Called when the ad call failed.
     *
     * @param e The Exception that caused the failure
     */
    private void onBiddingFailure(@NonNull final Exception e) {
        // dispatch error on main thread
        SASUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                // A failure posted before the listener was cleared is dropped if the listener is
                // null by the time this runs.
                synchronized (SASBiddingManager.this) {
                    if (listener != null) {
                        listener.onBiddingManagerAdFailedToLoad(e);
                    }
                }
            }
        });
    }
}
