package com.smartadserver.android.library.network;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.model.SASAdRequest;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Class of the object in charge of calling the HTTP ad server and retrieve the required ad element.
 * The communication with the ad server is made with the OkHttp library.
 */
public class SASHttpAdElementProvider {


    /**
     * ================================
     *
     * TAG for logging
     */
    private static final String TAG = SASHttpAdElementProvider.class.getSimpleName();



    /**
     * ================================
     *
     * Internal references
     */
    @NonNull
    private Timer requestMonitoringTimer = new Timer();

    /**
     * Reference on the context for getting access to local device infos
     */
    @NonNull
    private Context context;

    /**
     * Helper class used to format the request for each request
     */
    @NonNull
    private SASAdCallHelper adCallHelper;

    /**
     * The component in charge of communicating with the remote logging servers
     */
    @NonNull
    private SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager();


    /**
     * The http client used instead of the shared one, for test purposes
     */
    @Nullable
    private OkHttpClient testHttpClient;
    /**
     * The http call for which the current instance is waiting for response
     */
    @Nullable
    private Call currentCall;


    /**
     * Default constructor
     *
     * @param context The application context
     */
    public SASHttpAdElementProvider(@NonNull Context context) {
        this.context = context;
        // The helper builds each request and records the timestamp returned by
        // getLastCalltimestamp.
        adCallHelper = new SASAdCallHelper(context);
    }


    /**
     * Retrieves the timestamp of the last ad call.
     *
     * @return Timestamp of last ad call.
     */
    public long getLastCalltimestamp() {
        return adCallHelper.getLastCallTimestamp();
    }


    /**
     * Cancel the current request if any.
     */
    synchronized public void cancelRequest() {
        // Cancelling and clearing under the lock makes any pending timeout task see a different
        // currentCall and drop, so no timeout is reported for a canceled request.
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }


    /**
     * Set the HttpClient to use for test purpose (e.g. for mocking server responses)
     *
     * @param httpClient the HTTP client to use
     */
    public void setTestHttpClient(@Nullable OkHttpClient httpClient) {
        testHttpClient = httpClient;
    }


    /**
     * Loads an ad asynchronously.
     *
     * @param adRequest         A non-null {@link SASAdRequest} instance which is the set of parameters used for this ad load request
     * @param handler           A non-null {@link SASAdView.AdResponseHandler} instance to handle the outcome of the ad load request
     * @param expectedFormatType The expected format type for this request
     */
    synchronized public void loadAd(@NonNull final SASAdRequest adRequest, @NonNull final SASAdView.AdResponseHandler handler, @NonNull final SASFormatType expectedFormatType) {
        // building request according to the event
        Pair<Request, String> requestPair = adCallHelper.buildRequest(adRequest);
        Request request = requestPair.first;

        SASLog.getSharedInstance().logInfo("Will load ad from URL: " + request.url().url());

        // initializing the http call with request
        OkHttpClient httpClient = testHttpClient;
        // When a test client is set, it replaces the shared client for every following call.
        if (httpClient == null) {
            httpClient = SCSUtil.getSharedOkHttpClient();
        }
        // The start is logged before the call is created, with the URL as a string and the second
        // element of the built pair.
        remoteLoggerManager.adCallDidStart(adRequest.getAdPlacement(), adRequest.getExpectedFormatType(), "" + request.url().url(), requestPair.second, adRequest.isRefreshRequest());

        // The call is kept in a final local as well so the timeout task can tell whether this
        // exact call is still current. A later loadAd replaces currentCall, and cancelRequest or a
        // finished callback clears it; in each case the task then drops out.
        final Call callReference = currentCall = httpClient.newCall(request);

        // building the callback to handle call result
        SASAdElementCallback callback = new SASAdElementCallback(context, handler, System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout(), remoteLoggerManager, expectedFormatType) {
            // The expiration passed above is the start time plus the ad call timeout: a start at
            // 1000000 ms with a 10000 ms timeout gives 1010000. Both overrides hold the provider
            // lock while handling the result and clearing currentCall, so the timeout task cannot
            // run between the two steps. The listener also runs under this lock, so loadAd and
            // cancelRequest from other threads wait until it returns.
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                synchronized (SASHttpAdElementProvider.this) {
                    super.onFailure(call, e);
                    if (currentCall == callReference) {
                        currentCall = null;
                    }
                }
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                synchronized (SASHttpAdElementProvider.this) {
                    super.onResponse(call, response);
                    if (currentCall == callReference) {
                        currentCall = null;
                    }
                }
            }
        };

        // emitting call to ad server asynchronously
        currentCall.enqueue(callback);

        // monitor ad call and cancel it after the timeout
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
        // java.util.Timer runs every task on one background thread, one after another. The delay
        // is the same ad call timeout used for the expiration time.
        requestMonitoringTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SASHttpAdElementProvider.this) {
                    // Reports a timeout only if this call is still current and not yet canceled. A
                    // completed call, a cancelRequest or a newer loadAd has changed currentCall,
                    // and then nothing is reported.
                    if (callReference == SASHttpAdElementProvider.this.currentCall && !SASHttpAdElementProvider.this.currentCall.isCanceled()) {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancelling ad call");
                        // currentCall is not cleared here; the onFailure override clears it when
                        // OkHttp reports the canceled call.
                        SASHttpAdElementProvider.this.currentCall.cancel();
                        // With a 10000 ms timeout the message reads "Ad request timeout (10000
                        // ms)".
                        SASAdTimeoutException exception = new SASAdTimeoutException("Ad request timeout (" + timeout + " ms)");
                        handler.adLoadingFailed(exception);
                        remoteLoggerManager.logAdCallTimeout(exception, adRequest.getAdPlacement(), adRequest.getExpectedFormatType());
                    } else {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancel timer dropped");
                    }
                }
            }
        }, timeout);
    }


    /**
     * Loads a native ad asynchronously.
     *
     * @param adRequest         A non-null {@link SASAdRequest} instance which is the set of parameters used for this ad load request
     * @param handler           A non-null {@link com.smartadserver.android.library.model.SASNativeAdManager.NativeAdListener} instance to handle the outcome of the ad load request
     */
    synchronized public void loadNativeAd(@NonNull final SASAdRequest adRequest, final SASNativeAdManager.NativeAdListener handler) {
        Pair<Request, String> requestPair = adCallHelper.buildRequest(adRequest);
        Request request = requestPair.first;

        SASLog.getSharedInstance().logInfo("Will load native ad from URL: " + request.url().url());

        // Native loads are always logged as non-refresh calls, while loadAd forwards
        // isRefreshRequest().
        remoteLoggerManager.adCallDidStart(adRequest.getAdPlacement(), adRequest.getExpectedFormatType(), "" + request.url().url(), requestPair.second, false);

        OkHttpClient httpClient = testHttpClient;
        if (httpClient == null) {
            httpClient = SCSUtil.getSharedOkHttpClient();
        }
        final Call callReference = currentCall = httpClient.newCall(request);

        // building the callback to handle call result
        SASNativeAdElementCallback callback = new SASNativeAdElementCallback(context, handler, System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout(), remoteLoggerManager) {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Same locking as in loadAd: handling the result and clearing currentCall are one
                // step relative to the timeout task and cancelRequest.
                synchronized (SASHttpAdElementProvider.this) {
                    super.onFailure(call, e);
                    if (currentCall == callReference) {
                        currentCall = null;
                    }
                }
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                synchronized (SASHttpAdElementProvider.this) {
                    super.onResponse(call, response);
                    if (currentCall == callReference) {
                        currentCall = null;
                    }
                }
            }
        };

        // emitting call to native ad server asynchronously
        currentCall.enqueue(callback);

        // monitor ad call and cancel it after the timeout
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
        requestMonitoringTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SASHttpAdElementProvider.this) {
                    if (callReference == SASHttpAdElementProvider.this.currentCall && !SASHttpAdElementProvider.this.currentCall.isCanceled()) {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancelling ad call");
                        // Once canceled, SASNativeAdElementCallback skips the result in both
                        // onFailure and onResponse, so the listener receives only this timeout.
                        SASHttpAdElementProvider.this.currentCall.cancel();
                        SASAdTimeoutException exception = new SASAdTimeoutException("Ad request timeout (" + timeout + " ms)");
                        handler.onNativeAdFailedToLoad(exception);
                        remoteLoggerManager.logAdCallTimeout(exception, adRequest.getAdPlacement(), adRequest.getExpectedFormatType());
                    } else {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancel timer dropped");
                    }
                }
            }
        }, timeout);
    }

}
