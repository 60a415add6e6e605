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
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * <p>
 * A {@link SASBiddingManager} object allows developers to make Smart AdServer bidding ad calls (ads will not be displayed).<br/>
 * A typical use is to set up your SASBiddingManager, setting an {@link SASAdPlacement} and a {@link SASBiddingFormatType},
 * then call <code>load</code>.<br>
 * You will be notified thanks to the provided {@link SASBiddingManagerListener}, which receives a {@link SASBiddingAdResponse}
 * containing the ad price and the ad JSON string.
 * </p>
 */
public class SASBiddingManager {

    /**
     * Listener interface used to inform of the results of the ad call made by the {@link SASBiddingManager}.<br/>
     *
     * @see SASBiddingManager#setBiddingManagerListener(SASBiddingManagerListener)
     */
    public interface SASBiddingManagerListener {

        /**
         * Called when a bidding ad is available.
         *
         * <p>Callback is called on the UI thread</p>
         *
         * @param biddingAdResponse The ad returned by the ad call.
         * @see SASBiddingAdResponse#getBiddingAdPrice()
         * @see SASBiddingAdResponse#consumeAdJSONString()
         */
        void onBiddingManagerAdLoaded(@NonNull SASBiddingAdResponse biddingAdResponse);

        /**
         * Called when no bidding ad is available.<br/>
         * The provided <code>exception</code> explains the failure.<br/>
         *
         * <p>Callback is called on the UI thread</p>
         *
         * @param exception The exception describing the reason of load failure.
         */
        void onBiddingManagerAdFailedToLoad(@NonNull Exception exception);
    }

    /* Object used for synchronizing calls to load()  */
    @NonNull
    private final Object loadingLock = new Object();

    /* The Android context passed via the constructor */
    @NonNull
    private final Context context;

    /* The ad placement given at construction time */
    @NonNull
    private final SASAdPlacement adPlacement;

    /* The also called bidding ad format type */
    @NonNull
    private final SASBiddingFormatType formatType;

    /* The currency used for this bidding ad request, in ISO 4217 3-letter code (e.g. EUR, USD, ...)
     *
     * The list of expected currencies is available in #SUPPORTED_CURRENCIES
     * */
    @NonNull
    private final String currency;

    /* The listener used to send result of the load()  */
    @Nullable
    private SASBiddingManagerListener listener;

    /* Internal boolean that flags if an ad is currently loading */
    private boolean isLoading;

    /* The RemoteLoggerManager used for analytics and debugging purpose  */
    @NonNull
    private final SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(true);

    /* ONLY FOR JUnit TEST - Test HTTP Client component used when testing ad call request */
    @Nullable
    private OkHttpClient testHttpClient;

    /**
     * Constructs a SASBiddingManager.
     *
     * @param context       the application context used for ad call.
     * @param adPlacement   the ad placement used for ad request.
     * @param formatType    the bidding format in which this ad placement should be requested.
     * @param currency      the currency symbol to use for the bidding ad call.<br/>
     *                      The currency should be a ISO 4217 3-letter code (e.g. EUR for euros, USD
     *                      for US dolars, ...)<br/>
     *                      You can specify an empty currency, in which case the default currency
     *                      will be used for the call.
     * @param listener      the {@link SASBiddingManagerListener} to receive callbacks from the bidding
     *                      ad call
     */
    public SASBiddingManager(@NonNull Context context, @NonNull SASAdPlacement adPlacement, @NonNull SASBiddingFormatType formatType, @NonNull String currency, @NonNull SASBiddingManagerListener listener) {
        this.context = context;
        this.adPlacement = adPlacement;
        this.formatType = formatType;
        // The currency is upper-cased before being stored, so "eur" is sent as "EUR"; an empty
        // string stays empty and the default currency is used for the call.
        this.currency = currency.toUpperCase();
        this.listener = listener;

        // Currency problems only log warnings; the constructor never rejects a currency.
        if (currency == null || currency.length() == 0) {
            SASLog.getSharedInstance().logWarning("The currency should not be empty! The default currency will be used for this call.");
        } else {
            // A code outside SUPPORTED_CURRENCIES is still kept and sent with the request.
            if (!(SUPPORTED_CURRENCIES.contains(currency))) {
                SASLog.getSharedInstance().logWarning("The '" + currency + "' currency is probably not a supported currency: you must provide an ISO 4217 currency code that is supported by Smart AdServer!");
            }
        }
    }

    /**
     * Sets the <code>SASBiddingManagerListener</code> which will define the callbacks called during
     * the ad call.
     *
     * @param listener the <code>SASBiddingManagerListener</code> related to this bidding manager. May
     *                 be null.
     */
    synchronized public void setBiddingManagerListener(@Nullable SASBiddingManagerListener listener) {
        // Synchronized on this instance, the same monitor the posted callbacks hold while calling
        // the listener, so a listener change never overlaps a callback in progress.
        this.listener = listener;
    }

    /**
     * Returns the {@link SASBiddingManagerListener} which defines the callbacks called during
     * the bidding ad call.
     *
     * @return the {@link SASBiddingManagerListener} which defines the callbacks called during
     * the bidding ad call.
     */
    @Nullable
    public SASBiddingManagerListener getBiddingManagerListener() {
        return listener;
    }

    /**
     * <u>Only for testing purpose</u>
     * Set the fake OkHttpClient
     *
     * @param testHttpClient The fake OkHttpClient wished
     */
    /* package */ void setTestHttpClient(@Nullable OkHttpClient testHttpClient) {
        this.testHttpClient = testHttpClient;
    }

    /**
     * Starts the ad loading process for this {@link SASBiddingManager}.<br/>
     * <p>
     * It is mandatory to configure the {@link SASConfiguration} before trying to make ad calls
     * or an exception will be thrown. Therefore, make sure you call
     * <code>SASConfiguration.getSharedInstance().configure(...)</code> before you make any ad calls.
     * </p>
     * <p>
     * The {@link SASBiddingManagerListener}<code>.onBiddingManagerAdLoaded(SASBiddingAdResponse biddingAdResponse)</code> callback is called when an ad is available,
     * while <code>onBiddingManagerAdFailedToLoad(Exception exception)</code> method is called in case of any failure <br/>
     */
    public void load() {

        // Checked on the caller's thread, so a missing configuration throws here instead of
        // reaching the listener.
        if (!SASConfiguration.getSharedInstance().isConfigured()) {
            throw new IllegalStateException("The Smart Display SDK is not yet configured for this application. Please make sure you call 'SASConfiguration.getSharedInstance().configure(CONTEXT, YOUR_SITE_ID, YOUR_BASE_URL)' before making any ad call.");
        }

        // Each call starts a new thread; request building and concurrency checks run off the
        // caller's thread, and results always come back through the main looper.
        new Thread() {
            @Override
            public void run() {
                loadImpl();
            }
        }.start();
    }

    /**
     * AVOIDS CONCURRENT CALLS and makes the ad call part of the load method
     * This method is launched from the {@link #load} method.
     * It then avoid concurrent calls
     * It then checks the format type
     * Then it makes the ad call with format parameter corresponding to the formatType
     */
    private void loadImpl() {
        // isLoading is only read or written under loadingLock, shared with the timeout task and
        // the HTTP callbacks. A load started while another is pending gets a failure callback, not
        // an exception, and leaves the pending one untouched.
        synchronized (loadingLock) {
            if (isLoading) {
                onBiddingFailure(new Exception("An ad is already loading. The Bidding Manager can not load " + "several ads at the same time."));
                return;
            }
            isLoading = true; // set isLoading to true until the ad (or no ad) is loaded
        }

        if (formatType != SASBiddingFormatType.BANNER && formatType != SASBiddingFormatType.INTERSTITIAL && formatType != SASBiddingFormatType.REWARDED_VIDEO) {
            onBiddingFailure(new Exception("Only banner, interstitial and rewarded ads are supported by the " + "bidding manager."));
            return;
        }

        // creates the ad call helper, using the provided app context
        final SASAdCallHelper adCallHelper = new SASAdCallHelper(context);

        // compute page id
        String pageId = adPlacement.getPageId() != -1 ? "" + adPlacement.getPageId() : adPlacement.getPageName();

        // build the ad request
        SASAdRequest adRequest = new SASAdRequest(
                SASConfiguration.getSharedInstance().getBaseUrl(),
                adPlacement,
                null,
                null,
                /* Should not split adChain  */
                false,
                null,
                /* Is bidding request  */
                true,
                currency,
                null);

        // The first element is the HTTP request; the second is passed unchanged to adCallDidStart.
        Pair<Request, String> requestPair = adCallHelper.buildRequest(adRequest);

        final Request request = requestPair.first;

        SASLog.getSharedInstance().logInfo("Will load bidding ad from URL: " + request.url().url());

        // initialize the HTTPClient
        final OkHttpClient httpClient = testHttpClient != null ? testHttpClient : SCSUtil.getSharedOkHttpClient();

        // The Call is created before the timer is scheduled so the timeout task can cancel it.
        final Call currentCall = httpClient.newCall(request);

        // timer for the ad call timeout
        final Timer timeoutTimer = new Timer();

        // In milliseconds: it is the Timer delay and is reported as ms in the timeout message.
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();

        // The timer races with both HTTP callbacks. The timer and onFailure act only while
        // isLoading is still true, so each stays silent once another path has cleared it.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                synchronized (loadingLock) {
                    // stop loading
                    if (isLoading) {
                        isLoading = false;
                        // A cancelled call that has not yet answered ends in onFailure, which
                        // finds isLoading false and reports nothing more.
                        currentCall.cancel();
                        final SASAdTimeoutException e = new SASAdTimeoutException("Bidding Ad request timeout (" + timeout + " ms)");
                        remoteLoggerManager.logAdCallTimeout(e,
                                adPlacement,
                                SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));

                        onBiddingFailure(e);
                    }
                }
            }
        }, timeout); // delay the same period as the call timeout

        // start ad call request tracking by the RemoteLoggerManager
        remoteLoggerManager.adCallDidStart(adPlacement,
                SASBiddingFormatType.biddingFormatTypeToFormatType(formatType),
                request.url().url() + "",
                requestPair.second,
                false);

        // places the ad call request to the OkHttpClient. Will be executed asynchronously
        currentCall.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // The ad call response is received. isLoading can be set to false
                SASAdElement adElement = null;
                String responseString = null;

                // Clearing the flag and cancelling the timer before parsing keeps a slow parse
                // from being reported as a timeout. Timer.cancel also ends the timer's background
                // thread.
                synchronized (loadingLock) {
                    if (!isLoading || call.isCanceled()) {
                        response.close();
                        return;
                    }
                    isLoading = false;
                    timeoutTimer.cancel();
                }

                try {
                    // process response and convert JSON to SASAdElement
                    ResponseBody responseBody = response.body();

                    // A missing body is treated like an empty one and reported as no ad.
                    responseString = responseBody != null ? responseBody.string() : "";

                    // if the response is not empty, that means that we have a valid ad object
                    if (!responseString.isEmpty()) {

                        // Parse the JSON data into a SASAdElement.
                        // A JSONException can be thrown if the JSON data is incorrectly formatted.
                        adElement = SASAdElementJSONParser.adFromJsonString(responseString, Integer.MAX_VALUE, true, remoteLoggerManager, SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));

                        // Defaults to DIRECT; becomes RTB only when the extra parameters hold a
                        // non-null "rtb" entry.
                        int channelType = SASRemoteLogger.ChannelType.DIRECT.getValue();

                        // check for rtb from the extraParameters
                        if (adElement.getExtraParameters() != null && adElement.getExtraParameters().get("rtb") != null) {
                            channelType = SASRemoteLogger.ChannelType.RTB.getValue();
                        }

                        // Maps the int back to its ChannelType for the logging calls below.
                        final SASRemoteLogger.ChannelType finalChannelType = SASRemoteLogger.ChannelType.channelTypeForValue(channelType);

                        // ask remote logger manager to finish the ad call bidding response
                        remoteLoggerManager.adCallDidFinish(adElement, responseString.getBytes().length, finalChannelType);

                        // check that the bidding object contains a price
                        // and that there is no mediation
                        if (adElement.getBiddingAdPrice() == null) {
                            // Checks run in order: price, then mediation, then format. Each
                            // failure is logged as an invalid format, then thrown to the catch
                            // (Exception) below, which hands it to the listener.
                            final Exception e = new Exception("The ad received does not contain any price information, therefore it cannot be used in bidding.");

                            remoteLoggerManager.logInvalidFormatError(e,
                                    SASBiddingFormatType.biddingFormatTypeToFormatType(formatType),
                                    adElement,
                                    finalChannelType,
                                    null);

                            throw e;
                        } else if (adElement.getCandidateMediationAds() != null) {
                            final Exception e = new Exception("Only banner, interstitial and rewarded ads are supported by the bidding manager. Mediation and native ads are not supported!");

                            remoteLoggerManager.logInvalidFormatError(e,
                                    SASBiddingFormatType.biddingFormatTypeToFormatType(formatType),
                                    adElement,
                                    finalChannelType,
                                    null);

                            throw e;
                        } else if (adElement.getFormatType() != formatType.toFormatType()) {

                            // e.g. an INTERSTITIAL ad received by a manager built for BANNER fails
                            // here even though it carries a price.
                            final Exception e = new Exception("The bidding ad received has a " + adElement.getFormatType() + " format " + "whereas " + formatType + " is expected by this bidding ad call. Please check that your placement is correct and that your template is up to date.");

                            remoteLoggerManager.logInvalidFormatError(e,
                                    SASBiddingFormatType.biddingFormatTypeToFormatType(formatType),
                                    adElement,
                                    finalChannelType,
                                    null);
                            throw e;
                        } else {

                            // all good, we call onBiddingSuccess with the given value
                            SASBiddingAdResponse biddingAdResponse = new SASBiddingAdResponse(adPlacement, adElement.getBiddingAdPrice(), formatType.toFormatType(), responseString);

                            // The response keeps the raw response string, not the parsed element,
                            // and the format the manager asked for, which the check above proved
                            // equal to the received one.
                            onBiddingSuccess(biddingAdResponse);
                        }

                    } else { // empty response, we log and call onBiddingFailure
                        final SASNoAdToDeliverException e = new SASNoAdToDeliverException("No ad to deliver or invalid request");

                        // The response string is empty here, so the reported size is always 0.
                        remoteLoggerManager.adCallDidFinish(null, responseString.getBytes().length, SASRemoteLogger.ChannelType.NOAD);

                        // return the exception to the given error handler object
                        throw e;
                    }
                } catch (JSONException e) {
                    // if a JSON parsing exception occurs, return an SASInvalidJSONException to the
                    // given error handler object
                    final SASInvalidJSONException je = new SASInvalidJSONException("An error occurred when parsing JSON ad content. " + e.getMessage());

                    // The size is the byte count of the string in the platform default charset,
                    // UTF-8 on Android: "é" counts 2 bytes, not 1.
                    remoteLoggerManager.adCallDidFinish(null, responseString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);

                    // adElement is still null when the parser threw, so the raw response string is
                    // logged for diagnosis.
                    remoteLoggerManager.logJsonParsingFailure(je,
                            adPlacement,
                            SASBiddingFormatType.biddingFormatTypeToFormatType(formatType),
                            adElement,
                            responseString);

                    onBiddingFailure(je);
                } catch (SASVASTParsingException exception) {
                    // VAST parsing failure: the ad call is finished without any ad element
                    remoteLoggerManager.adCallDidFinish(null, responseString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
                    // The VAST exception reaches the listener unchanged.
                    onBiddingFailure(exception);
                } catch (Exception e) {
                    // Catches the exceptions thrown above for missing price, mediation, format
                    // mismatch and empty response, as well as any other failure while reading the
                    // body.
                    onBiddingFailure(e);
                } finally {
                    // Ensure to close the response to release resources
                    try {
                        // Closed on every path, including thrown ones, to release the connection;
                        // a failure while closing is swallowed so it cannot replace the result
                        // already reported.
                        response.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException exception) {

                // if a failure occurs, notify the listener from the Android UI thread
                synchronized (loadingLock) {
                    // stop processing if loading is set to false (this could happen when timing out)
                    if (isLoading && !call.isCanceled()) {
                        isLoading = false;

                        timeoutTimer.cancel();

                        // SocketTimeoutException comes from OkHttp's own timeouts, not from the
                        // timer above; it is logged as a timeout, anything else as a call failure.
                        // The listener receives the raw IOException either way.
                        if (exception instanceof SocketTimeoutException) {
                            remoteLoggerManager.logAdCallTimeout(exception,
                                    adPlacement,
                                    SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));
                        } else {
                            remoteLoggerManager.logAdCallFailure(exception,
                                    adPlacement,
                                    SASBiddingFormatType.biddingFormatTypeToFormatType(formatType));
                        }

                        onBiddingFailure(exception);
                    }
                }
            }
        }); //end of HTTP request
    }

    /**
     * Notifies the listener of a successful bidding load
     *
     * @param biddingAdResponse the {@link SASBiddingAdResponse} instance describing the ad associated with this bidding
     */
    private void onBiddingSuccess(@NonNull final SASBiddingAdResponse biddingAdResponse) {
        // Posted to the main looper, so the listener always runs on the UI thread. The listener is
        // read when the runnable runs, not when the result arrives: one set in between receives
        // it, and a null listener drops the result.
        SASUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (SASBiddingManager.this) { // finish, on the UI thread, by notifying the listener
                    if (listener != null) {
                        listener.onBiddingManagerAdLoaded(biddingAdResponse);
                    }
                }
            }
        });
    }

    /**
     * Notifies the listener of the loading failure of a bidding ad
     */
    private void onBiddingFailure(@NonNull final Exception exception) {
        // Same delivery rules as onBiddingSuccess: UI thread, listener read at delivery time,
        // result dropped when no listener is set.
        SASUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (SASBiddingManager.this) { // finish, on the UI thread, by notifying the listener
                    if (listener != null) {
                        listener.onBiddingManagerAdFailedToLoad(exception);
                    }
                }
            }
        });
    }

    /**
     * Static array containing the currencies that can be expected to be returned by the adcall.<br/>
     */
    @NonNull
    private static final List<String> SUPPORTED_CURRENCIES = Arrays.asList("EUR", "USD", "GBP", "CHF", "CAD", "PLN", "RUB", "CZK", "HUF", "UAH", "TRY", "COP", "AED", "ARS", "RON", "BGN", "HRK", "BRL", "MXN", "DKK", "SEK", "NOK", "CNY", "HKD", "JPY", "KRW", "SGD", "TWD");

}
