package com.smartadserver.android.library.headerbidding;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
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

import org.json.JSONException;

/**
 * <p>The Bidding Manager is the object in charge of creating and preparing a 'bidding' ad call.</p>
 *
 * <p>
 * Only Banner, Interstitial and Rewarded ad formats are supported
 * (ie: Mediation and Native creative formats are NOT supported by the bidding manager).
 * </p>
 */
public class SASBiddingManager {

    /**
     * The interface that a BiddingManager Listener should implement
     */
    public interface SASBiddingManagerListener {

        /**
         * Called by the bidding manager when an ad has been successfully loaded and bid.
         *
         * @param biddingResponse The bid response containing the pricing information.
         */
        void onBiddingManagerAdLoaded(@NonNull SASBiddingAdResponse biddingResponse);

        /**
         * Called by the bidding manager when an ad failed to load.
         *
         * @param exception the exception explaining the failure.
         */
        void onBiddingManagerAdFailedToLoad(@NonNull Exception exception);
    }

    /**
     * The listener for the bidding callbacks.
     */
    @Nullable
    private SASBiddingManagerListener listener;

    /**
     * The context.
     */
    @NonNull
    private final Context context;

    /**
     * The format-type (banner, interstitial or rewarded video)
     */
    @NonNull
    private final SASBiddingFormatType formatType;

    /**
     * The adPlacement describing the ad call
     */
    @NonNull
    private final SASAdPlacement adPlacement;

    /**
     * The currency to make the ad call
     */
    @NonNull
    private final String currency;

    /**
     * Guards isLoading, which is read and written from the loading thread, the Timer thread and
     * OkHttp callback threads. The listener is guarded separately by the monitor of this object.
     */
    @NonNull
    private final Object loadingLock = new Object();

    /**
     * Indicates if an ad is already being loaded (if yes, we cannot load another one in parallel).
     */
    private boolean isLoading;

    /**
     * A test Okhttp client that can be provided for unit test only
     */
    @Nullable
    private OkHttpClient testHttpClient;

    /**
     * Reports the start, finish, timeout and failures of each bidding call.
     */
    private SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(true);

    /**
     * The list of currently supported currencies ad "code" values.
     */
    @NonNull
    private static final List<String> SUPPORTED_CURRENCIES = Arrays.asList(
            "EUR", "USD", "GBP", "CHF", "CAD", "PLN", "RUB", "CZK", "HUF", "UAH",
            "TRY", "COP", "AED", "ARS", "RON", "BGN", "HRK", "BRL", "MXN", "DKK",
            "SEK", "NOK", "CNY", "HKD", "JPY", "KRW", "SGD", "TWD");

    /**
     * Creates a SASBiddingManager to enable 'bidding' type ad calls.
     *
     * Only Banner, Interstitial and Rewarded ad formats are supported
     * (ie: Mediation and Native formats are NOT supported by the bidding manager).
     *
     * @param context The context. Cannot be null.
     * @param adPlacement The SASAdPlacement describing the ad call (site, page, format etc). Cannot be null.
     * @param formatType A Bidding type (Banner, Interstitial of Rewarded).
     * @param currency A String describing the currency used for the bid and the pricing for this ad. If empty, the
     *                 default currency will be used. Otherwise you must send an ISO 4217 currency code that is
     *                 supported by Smart AdServer.
     * @param listener A listener for the BiddingManager's callbacks. Cannot be null.
     */
    public SASBiddingManager(@NonNull Context context,
                             @NonNull SASAdPlacement adPlacement,
                             @NonNull SASBiddingFormatType formatType,
                             @NonNull String currency,
                             @NonNull SASBiddingManagerListener listener){
        this.context = context;
        this.adPlacement = adPlacement;
        this.formatType = formatType;
        // Upper-casing makes the supported-list lookup case-insensitive, so "eur" is checked and
        // sent as "EUR". An unsupported or empty code only logs a warning and is still sent.
        this.currency = currency.toUpperCase();
        this.listener = listener;

        // check the currency validity
        if (currency == null || currency.length() == 0) {
            // put a warning
            SASLog.getSharedInstance().logWarning("The currency should not be empty! The default currency will be used for this call.");
        } else if (!SUPPORTED_CURRENCIES.contains(this.currency)) {
            // The currency is not in the known list: warn the user, but still send it with the ad call.
            SASLog.getSharedInstance().logWarning("The '" + currency + "' currency is probably not a supported currency: you must provide an ISO 4217 currency code that is supported by Smart AdServer!");
        }
    }


    /**
     * Set something to be called back after the loading is done.
     *
     * @param listener the Listener of this Bidding Manager for the bidding callbacks.
     */
    public synchronized void setBiddingManagerListener(@Nullable SASBiddingManagerListener listener) {
        // Synchronized on the same monitor the main-thread callbacks hold, so the listener cannot
        // change while a callback is running.
        this.listener = listener;
    }

    /**
     * @return The Listener associated to this Bidding Manager.
     */
    @Nullable
    public SASBiddingManagerListener getBiddingManagerListener() {
        return listener;
    }

    /**
     * Allow to set a test HttpClient that will be used instead of the SCSUtil shared one.
     * This is to be used for unit testing.
     *
     * @param testOkHttpClient The OkHttpClient to use for tests
     */
    void setTestHttpClient(@Nullable OkHttpClient testOkHttpClient) {
        this.testHttpClient = testOkHttpClient;
    }

    /**
     * Loads the bidding ad in a background thread.
     */
    public void load() {
        // This check runs on the caller's thread, so an unconfigured SDK throws to the caller
        // instead of being reported through the listener.
        if (!SASConfiguration.getSharedInstance().isConfigured()) {
            throw new IllegalStateException("The Smart Display SDK is not yet configured for this application. " +
                    "Please make sure you call 'SASConfiguration.getSharedInstance().configure(CONTEXT, YOUR_SITE_ID, YOUR_BASE_URL)' " +
                    "before making any ad call.");
        }
        // Each call starts a new thread and load() returns at once; results arrive later on the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                loadImpl();
            }
        }.start();
    }

    /**
     * Load the ad in a background thread
     */
    private void loadImpl() {

        // Test-and-set under the lock: of two overlapping loads only the first proceeds, and the
        // second gets a failure callback without touching the first.
        synchronized (loadingLock) {
            // an ad is already being downloaded, notify a failure and abort
            if (isLoading) {
                onBiddingFailure(new Exception("An ad is already loading. The Bidding Manager can not load several ads at the same time."));
                return;
            }

            // After this point, the timeout task and the HTTP callbacks use isLoading to decide
            // which of them reports the result.
            isLoading = true;
        }

        // Checks the format type
        if ( formatType == SASBiddingFormatType.BANNER ||
                formatType == SASBiddingFormatType.INTERSTITIAL ||
                formatType == SASBiddingFormatType.REWARDED_VIDEO ) {

            // create the helper
            SASAdCallHelper adCallHelper = new SASAdCallHelper(context);

            // get page name or ID
            String pageIdName;
            long pageId = adPlacement.getPageId();
            // -1 means no page ID is set; the page name is used instead.
            if (pageId != -1) {
                pageIdName = pageId + "";
            } else {
                pageIdName = adPlacement.getPageName();
            }

            // Create the request and the parameters map
            SASAdRequest adRequest = new SASAdRequest(SASConfiguration.getSharedInstance().getBaseUrl(),
                    adPlacement,
                    null,
                    null,
                    null,
                    true,
                    this.currency,
                    null);


            // build the request object from this request object
            Pair<Request, String> requestPair = adCallHelper.buildRequest(adRequest);
            // The second element of the pair is only forwarded to the remote logger in
            // adCallDidStart.
            Request request = requestPair.first;
            SASLog.getSharedInstance().logInfo("Will load bidding ad from URL: " + request.url().url());

            // create a Call object
            OkHttpClient client = (testHttpClient == null) ? SCSUtil.getSharedOkHttpClient() : testHttpClient;
            // The test client replaces the shared client only when one has been set.
            final Call currentCall = client.newCall(request);

            // schedule the call timeout checker
            final Timer timeoutTimer = new Timer();
            // Milliseconds, as shown in the timeout message.
            final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
            // Fires once after the timeout. It acts only if no response or failure has already
            // cleared isLoading. Cancelling the call makes OkHttp report onFailure, which then
            // finds isLoading false and does nothing, so the listener gets a single failure.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (loadingLock) {
                        if (isLoading) {
                            isLoading = false;
                            currentCall.cancel();

                            SASAdTimeoutException e = new SASAdTimeoutException("Bidding Ad request timeout (" + timeout + " ms)");
                            // The timeout is logged before the listener is notified.
                            remoteLoggerManager.logAdCallTimeout(e, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));
                            onBiddingFailure(e);
                        }
                    }
                }
            }, timeout);

            // notify the logger
            remoteLoggerManager.adCallDidStart(
                    adPlacement,
                    SASBiddingFormatType.biddingFormatTypeToFormatType(formatType),
                    request.url().url() + "",
                    requestPair.second);


            // query the response asynchronously
            currentCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Checked under the lock so a failure that arrives after the timeout task has
                    // already reported is dropped.
                    synchronized (loadingLock) {
                        if (isLoading && !call.isCanceled()) {
                            isLoading = false;
                            // Cancelling the Timer stops the pending timeout task and ends the
                            // Timer's thread.
                            timeoutTimer.cancel();
                            // OkHttp's own socket timeouts are logged as timeouts, not as generic
                            // failures.
                            if (e instanceof SocketTimeoutException) {
                                remoteLoggerManager.logAdCallTimeout(e, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));
                            } else {
                                remoteLoggerManager.logAdCallFailure(e, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));
                            }
                            onBiddingFailure(e);
                        }
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    SASAdElement adElement = null;
                    String responseString = null;

                    // The timer is stopped as soon as a response arrives. Parsing below runs
                    // outside the lock, so a new load may start while this response is still being
                    // processed.
                    synchronized (loadingLock) {
                        if (!isLoading || call.isCanceled()) {
                            response.close();
                            return;
                        }
                        isLoading = false;
                        timeoutTimer.cancel();
                    }

                    try {

                        // Reads the whole body into memory. An IOException here reaches the
                        // generic catch below.
                        responseString = response.body().string();

                        // if the response body is empty, it means that there is no ad to deliver
                        if (responseString.isEmpty()) {
                            // An empty body means no ad: it is logged as NOAD with a size of 0,
                            // then turned into a listener failure by the generic catch.
                            remoteLoggerManager.adCallDidFinish(null, responseString.getBytes().length , SASRemoteLogger.ChannelType.NOAD);
                            throw new SASNoAdToDeliverException("No ad to deliver or invalid request");
                        }

                        // parse JSON response to retrieve the creative ad element
                        adElement = SASAdElementJSONParser.adFromJsonString(responseString,
                                2147483647L,
                                true,
                                remoteLoggerManager);

                        // Channel value 2 when the extra parameters contain an "rtb" entry,
                        // otherwise 1.
                        int appliedChannelValue = (adElement.getExtraParameters() != null
                                && adElement.getExtraParameters().get("rtb") != null) ? 2 : 1;
                        SASRemoteLogger.ChannelType channelType = SASRemoteLogger.ChannelType.channelTypeForValue(appliedChannelValue);
                        remoteLoggerManager.adCallDidFinish(adElement, responseString.getBytes().length , channelType);

                        // get the ad pricing from the adElement.
                        if (adElement.getBiddingAdPrice() == null) {
                            // A bid cannot be built without a price, so an ad with no price is
                            // logged and rejected.
                            Exception e = new Exception("The ad received does not contain any price information, therefore it cannot be used in bidding.");
                            remoteLoggerManager.logInvalidFormatError(e, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), adElement, null, channelType);
                            throw e;
                        }

                        // Only banner, interstitial and rewarded ads are supported in Bidding (Mediation and Native ads are not).
                        if (adElement.getCandidateMediationAds() != null) {
                            // An ad with candidate mediation ads is rejected even if it has a
                            // price.
                            Exception e = new Exception("Only banner, interstitial and rewarded ads are supported by the bidding manager. " +
                                    "Mediation and native ads are not supported!");
                            remoteLoggerManager.logInvalidFormatError(e, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), adElement, null, channelType);
                            throw e;
                        }

                        // Make sure the creative format type is the expected one. If not, this would mean that the setup is wrong:
                        // ad-type must be the same.
                        if (adElement.getFormatType() != formatType.toFormatType()) {
                            // For example, an interstitial creative returned to a banner bidding
                            // manager fails here.
                            Exception e = new Exception("The bidding ad received has a "
                                    + adElement.getFormatType()
                                    + " format whereas " + formatType
                                    + " is expected by this bidding ad call. Please check that your placement is correct and that your template is up to date.");
                            remoteLoggerManager.logInvalidFormatError(e, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), adElement, null, channelType);
                            throw e;
                        }

                        // Ad is bid for. Build the bidding response.
                        SASBiddingAdResponse biddingAdResponse = new SASBiddingAdResponse(adPlacement,
                                adElement.getBiddingAdPrice(),
                                formatType.toFormatType(),
                                responseString);

                        // call the listener
                        onBiddingSuccess(biddingAdResponse);

                    } catch (JSONException e) {
                        // Only the JSON parser throws this exception, so adElement is still null
                        // here. responseString is set because the body was read before parsing.
                        SASInvalidJSONException ie = new SASInvalidJSONException("An error occurred when parsing JSON ad content. " + e.getMessage());
                        remoteLoggerManager.adCallDidFinish(null, responseString.getBytes().length , SASRemoteLogger.ChannelType.UNKNOWN);
                        remoteLoggerManager.logJsonParsingFailure(ie, adPlacement, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType), adElement, responseString);
                        onBiddingFailure(ie);
                    } catch (SASVASTParsingException e) {
                        // VAST errors record only the finish with an UNKNOWN channel before
                        // failing.
                        remoteLoggerManager.adCallDidFinish(null, responseString.getBytes().length , SASRemoteLogger.ChannelType.UNKNOWN);
                        onBiddingFailure(e);
                    }catch (Exception e){
                        // Catches the no-ad, price, mediation and format exceptions thrown above,
                        // which have already logged themselves, as well as body read errors.
                        onBiddingFailure(e);
                    } finally {
                        // Make sure we close the response to free as much memory as possible
                        try {
                            // Runs on every path, so the response is always released.
                            response.close();
                        } catch (Exception e) {
                            // Nothing to do there
                        }
                    }
                }
            });
        } else {
            // Other format types fail without any HTTP request.
            onBiddingFailure(new Exception("Only banner, interstitial and rewarded ads are supported by the bidding manager."));
        }
    }


    /**
     * This method is used to notify listeners that an ad has been successfully bid.
     *
     * @param biddingAdResponse the created bidding ad response.
     */
    private void onBiddingSuccess(@NonNull final SASBiddingAdResponse biddingAdResponse) {
        // The listener is always called on the main thread, under the instance monitor. If the
        // listener is null when the task runs, the result is dropped.
        SASUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (SASBiddingManager.this){
                    if (listener != null) {
                        listener.onBiddingManagerAdLoaded(biddingAdResponse);
                    }
                }
            }
        });
    }

    /**
     * This method is used to notify listeners that an ad has failed loading.
     *
     * @param e The exception explaining the failure.
     */
    private void onBiddingFailure(@NonNull final Exception e) {
        // Posted to the main thread like the success path, and dropped if the listener is null by
        // then.
        SASUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (SASBiddingManager.this){
                    if (listener != null) {
                        listener.onBiddingManagerAdFailedToLoad(e);
                    }
                }
            }
        });
    }
}
