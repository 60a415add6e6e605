package com.smartadserver.android.library.network;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.coresdk.util.SCSUtil;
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
 * Ad element provider using OkHttp.
 * <p>
 * Retrieves an ad based on the given request parameters by calling the ad server through an HTTP request.
 * <p>
 * Callback from the HTTP request, will notify {@link SASAdView.AdResponseHandler} or {@link SASNativeAdManager.NativeAdListener}
 */
public class SASHttpAdElementProvider {

    /**
     * Application context
     */
    @NonNull
    private Context context;


    /**
     * Helper that builds the ad call requests and keeps the timestamp (System time) of the last ad call.
     */
    @NonNull
    private SASAdCallHelper adCallHelper;


    /**
     * A reference to the ongoing HTTP call
     */
    @Nullable
    private Call currentCall;


    /**
     * A timer used to monitor the running http request and cancel it if the timeout is reached
     */
    @NonNull
    private Timer requestMonitoringTimer = new Timer();


    /**
     * Custom http client for the testing purpose
     */
    @Nullable
    private OkHttpClient testHttpClient;

    /**
     * Remote Logger
     */
    @NonNull
    private SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager();


    /**
     * Constructor.
     *
     * @param context The application context
     */
    public SASHttpAdElementProvider(@NonNull Context context) {
        super();

        this.context = context;

        this.adCallHelper = new SASAdCallHelper(context);
    }


    /**
     * Get the timestamp (System time) of the last ad call, even after the SASAdElement is destroyed.
     *
     * @return the timestamp of the last ad call
     */
    public long getLastCalltimestamp() {
        return adCallHelper.getLastCallTimestamp();
    }


    /**
     * Cancels the running request if any
     */
    public synchronized void cancelRequest() {
        // Synchronized with loadAd, the callbacks and the timer tasks, so clearing currentCall
        // cannot interleave with them. Setting it to null also makes any pending timeout task for
        // this call drop instead of firing.
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }


    /**
     * A non-null client replaces the shared OkHttp client for later loads only. Passing null
     * restores the shared client.
     */
    public void setTestHttpClient(@Nullable OkHttpClient httpClient) {
        testHttpClient = httpClient;
    }


    /**
     * Loads an ad, based on the given request parameters.
     *
     * @param adRequest            The request parameters.
     * @param handler              The handler that will be notified of the result of the ad loading operation.
     * @param expectedFormatType   The expected Format Type.
     */
    public synchronized void loadAd(@NonNull final SASAdRequest adRequest, @NonNull final SASAdView.AdResponseHandler handler, @NonNull final SASFormatType expectedFormatType) {

        // The second element of the pair is passed on to the remote logger together with the URL.
        final Pair<Request, String> requestPair = adCallHelper.buildRequest(adRequest);
        Request request = requestPair.first;

        SASLog.getSharedInstance().logInfo("Will load ad from URL: " + request.url().url());

        final OkHttpClient httpClient = (testHttpClient == null) ? SCSUtil.getSharedOkHttpClient() : testHttpClient;

        remoteLoggerManager.adCallDidStart(adRequest.getAdPlacement(), adRequest.getExpectedFormatType(), "" + request.url().url(), requestPair.second, adRequest.isRefreshRequest());
        // This overwrites any previous call without cancelling it. The older call keeps running,
        // and its timeout task will find a different currentCall and drop.
        currentCall = httpClient.newCall(request);

        // The callback gets an absolute deadline of now plus the timeout. For example, if the
        // clock reads 1000 ms and the timeout is 5000 ms, the deadline is 6000.
        SASAdElementCallback callback = new SASAdElementCallback(context, handler, System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout(), remoteLoggerManager, expectedFormatType) {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The provider lock keeps this completion from overlapping the timeout task or
                // cancelRequest.
                synchronized (SASHttpAdElementProvider.this) {
                    super.onFailure(call, e);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }


            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                synchronized (SASHttpAdElementProvider.this) {
                    super.onResponse(call, response);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }
        };

        // -- enqueue the request
        currentCall.enqueue(callback);


        // -- start the timer that will cancel the request after the timeout period
        // store some reference, since they may change later while the timer is running (if the SDK is used to load ads in rapid sequence)
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
        // The timeout task compares by identity against this captured call. A later loadAd or a
        // completion changes currentCall, and the task then does nothing.
        final Call callReference = currentCall;
        // java.util.Timer runs every task on one background thread, one after another. So the
        // handler below is not called on the UI thread.
        requestMonitoringTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (SASHttpAdElementProvider.this) {
                    // The task fires only if this same call is still current and nobody cancelled
                    // it. A completed call was set to null by its callback, and cancelRequest also
                    // sets it to null.
                    if (callReference == currentCall && !currentCall.isCanceled()) {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancelling ad call");

                        currentCall.cancel();

                        SASAdTimeoutException exception = new SASAdTimeoutException("Ad request timeout (" + timeout + " ms)");
                        // The timeout is reported to the handler here, directly from the timer
                        // thread.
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
     * Loads an ad, based on the given request parameters.
     *
     * @param adRequest The request parameters.
     * @param handler   The handler that will be notified of the result of the ad loading operation.
     */
    public synchronized void loadNativeAd(@NonNull final SASAdRequest adRequest, final SASNativeAdManager.NativeAdListener handler) {

        final Pair<Request, String> requestPair = adCallHelper.buildRequest(adRequest);
        Request request = requestPair.first;

        SASLog.getSharedInstance().logInfo("Will load native ad from URL: " + request.url().url());

        // Native loads always report false for the refresh flag.
        remoteLoggerManager.adCallDidStart(adRequest.getAdPlacement(), adRequest.getExpectedFormatType(), "" + request.url().url(), requestPair.second, false);

        final OkHttpClient httpClient = (testHttpClient == null) ? SCSUtil.getSharedOkHttpClient() : testHttpClient;

        currentCall = httpClient.newCall(request);

        // -- prepare the handling of the response
        SASNativeAdElementCallback callback = new SASNativeAdElementCallback(context, handler, System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout(), remoteLoggerManager) {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                synchronized (SASHttpAdElementProvider.this) {
                    super.onFailure(call, e);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }


            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                synchronized (SASHttpAdElementProvider.this) {
                    super.onResponse(call, response);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }

            }
        };


        // -- enqueue the request
        currentCall.enqueue(callback);


        // -- start the timer that will cancel the request after the timeout period
        // store some reference, since they may change later while the timer is running (if the SDK is used to load ads in rapid sequence)
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
        // Same identity capture as in loadAd, for the same reason.
        final Call callReference = currentCall;
        requestMonitoringTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (SASHttpAdElementProvider.this) {
                    // Same rule as in loadAd: the task acts only on the still-current, uncancelled
                    // call.
                    if (callReference == currentCall && !currentCall.isCanceled()) {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancelling ad call");

                        currentCall.cancel();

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


    private static final String TAG = SASHttpAdElementProvider.class.getSimpleName();

}
