package com.smartadserver.android.library.network;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidJSONException;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdRequest;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class loads an ad element from an SAS server using an HTTP request, calling the delegate
 * object with the result.
 */
public class SASHttpAdElementProvider {
    /**
     * Timeouts use java.util.Timer, which runs every scheduled task on its one background thread,
     * so a slow handler in one timeout task delays the other pending timeouts.
     */
    private static final String TAG = SASHttpAdElementProvider.class.getSimpleName();

    /**
     * Timer used to cancel the ad request if no response arrived in adTimeout delay.
     */
    @NonNull
    private Timer requestMonitoringTimer = new Timer();

    /**
     * The application {@code Context}.
     */
    @NonNull
    private Context context;

    /**
     * The remote logger manager.
     */
    @NonNull
    private SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager();

    /**
     * The helper object that performs request building
     */
    @NonNull
    private SASAdCallHelper adCallHelper;

    /**
     * The current ad call being executed.
     */
    @Nullable
    private Call currentCall;

    /**
     * The HTTP client that performs the ad call. Can be set to a Mock when testing.
     */
    @Nullable
    private OkHttpClient testHttpClient;

    /**
     * Designated constructor for {@code SASHttpAdElementProvider}.
     *
     * @param context the application {@code Context}
     */
    public SASHttpAdElementProvider(@NonNull Context context) {
        this.context = context;
        adCallHelper = new SASAdCallHelper(context);
    }

    /**
     * @return The timestamp of the last ad call performed
     */
    public long getLastCalltimestamp() {
        return adCallHelper.getLastCallTimestamp();
    }


    /**
     * Cancels any currently running ad loading request.
     */
    public synchronized void cancelRequest() {
        // This runs under the same lock as the call callbacks and the timer tasks. Nulling
        // currentCall makes the pending timer task for this call fail its identity check and drop
        // silently.
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }


    /**
     * Sets the HTTP client that should be used to perform ad calls. Used in unit tests only
     *
     * @param testHttpClient the HTTP client to use. If set to null, will use {@code SCSUtil.getSharedOkHttpClient()}
     */
    public void setTestHttpClient(@Nullable OkHttpClient testHttpClient) {
        // This is read only when a load starts, so a change affects later loads and not a call
        // already in flight. Null falls back to SCSUtil.getSharedOkHttpClient().
        this.testHttpClient = testHttpClient;
    }

    /**
     * Loads an ad from an SAS server using an HTTP request described by the given ad parameters. The results are passed to the specified
     * {@code SASAdView.AdResponseHandler}.
     *
     * @param adRequest      the ad parameters.
     * @param responseHandler the handler to be called upon loading completion (successful or not).
     */
    public synchronized void loadAd(@NonNull final SASAdRequest adRequest, @NonNull SASAdView.AdResponseHandler responseHandler) {
        // create request according to ad parameters
        Pair<Request, String> result = adCallHelper.buildRequest(adRequest);
        final Request request = result.first;
        SASLog.getSharedInstance().logInfo("Will load ad from URL: " + request.url().url());

        OkHttpClient httpClient = (testHttpClient == null) ? SCSUtil.getSharedOkHttpClient() : testHttpClient;

        // create current Call object to be able to cancel the request if needed. Start it.
        final Call callReference;
        // The start is logged before the call is enqueued, so it comes before any timeout or
        // outcome logged for this call.
        remoteLoggerManager.adCallDidStart(adRequest.getAdPlacement(), adRequest.getExpectedFormatType(), request.url().url() + "", result.second);
        // A new load replaces currentCall without cancelling an earlier call still in flight. That
        // earlier call's timer task then sees a different currentCall and does nothing.
        currentCall = httpClient.newCall(request);
        // The callback gets an absolute deadline. With the clock at 1,000,000 ms and a 10,000 ms
        // timeout, it receives 1,010,000.
        SASAdElementCallback callback = new SASAdElementCallback(context, responseHandler, System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout(), remoteLoggerManager) {

            @Override
            public void onFailure(Call call, IOException e) {
                // make sure that there is no synchronization issue
                synchronized (SASHttpAdElementProvider.this) {
                    // The handler runs while this provider's lock is held, so it cannot interleave
                    // with cancelRequest or the timer task. Clearing currentCall afterwards
                    // disarms this call's timer task.
                    super.onFailure(call, e);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // make sure that there is no synchronization issue
                synchronized (SASHttpAdElementProvider.this) {
                    super.onResponse(call, response);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }
        };
        // loadAd holds the lock, so a callback that fires at once waits in its synchronized block
        // until loadAd returns. currentCall therefore still holds this call when callReference is
        // taken below.
        currentCall.enqueue(callback);
        // This is read again for the timer delay and the message. The deadline passed to the
        // callback above came from a separate read.
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
        callReference = currentCall;
        // set cancellation timer
        requestMonitoringTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (SASHttpAdElementProvider.this) {
                    // The task fires only for the call that is still current and not cancelled. A
                    // completed call (currentCall null), cancelRequest or a newer load all make it
                    // drop. Cancelling here leaves currentCall set until the cancelled call's
                    // onFailure clears it.
                    if (callReference == currentCall && !currentCall.isCanceled()) {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancelling ad call");
                        currentCall.cancel();
                        SASAdTimeoutException exception = new SASAdTimeoutException("Ad request timeout (" + timeout + " ms)");
                        // The handler is called on the timer thread, not on an OkHttp thread.
                        responseHandler.adLoadingFailed(exception);
                        remoteLoggerManager.logAdCallTimeout(exception, adRequest.getAdPlacement(), adRequest.getExpectedFormatType());
                    } else {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancel timer dropped");
                    }
                }
            }
        }, timeout);

    }


    /**
     * Loads a native ad from an SAS server using an HTTP request described by the given ad parameters.
     * The results are passed to the specified {@code SASNativeAdManager.NativeAdListener}.
     *
     * @param adRequest      the ad parameters.
     * @param nativeAdListener the listener to be called upon loading completion (successful or not).
     */
    public synchronized void loadNativeAd(@NonNull final SASAdRequest adRequest, SASNativeAdManager.NativeAdListener nativeAdListener) {
        // create request according to ad parameters
        Pair<Request, String> result = adCallHelper.buildRequest(adRequest);
        final Request request = result.first;
        SASLog.getSharedInstance().logInfo("Will load native ad from URL: " + request.url().url());
        remoteLoggerManager.adCallDidStart(adRequest.getAdPlacement(), adRequest.getExpectedFormatType(), request.url().url() + "", result.second);
        OkHttpClient httpClient = (testHttpClient == null) ? SCSUtil.getSharedOkHttpClient() : testHttpClient;
        // create current Call object to be able to cancel the request if needed. Start it.
        currentCall = httpClient.newCall(request);
        // This uses the same deadline scheme as loadAd. The native callback passes whatever
        // remains of it to the parser.
        SASNativeAdElementCallback callback = new SASNativeAdElementCallback(context, nativeAdListener, System.currentTimeMillis() + SASConfiguration.getSharedInstance().getAdCallTimeout()) {

            @Override
            public void onFailure(Call call, IOException e) {
                // make sure that there is no synchronization issue
                synchronized (SASHttpAdElementProvider.this) {
                    super.onFailure(call, e);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // make sure that there is no synchronization issue
                synchronized (SASHttpAdElementProvider.this) {
                    super.onResponse(call, response);
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }
        };
        currentCall.enqueue(callback);
        final long timeout = SASConfiguration.getSharedInstance().getAdCallTimeout();
        final Call callReference = currentCall;
        // set cancellation timer
        requestMonitoringTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (SASHttpAdElementProvider.this) {
                    if (callReference == currentCall && !currentCall.isCanceled()) {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancelling ad call");
                        currentCall.cancel();
                        SASAdTimeoutException exception = new SASAdTimeoutException("Ad request timeout (" + timeout + " ms)");
                        // This is the only failure report for a timed-out native call, because
                        // cancelling makes SASNativeAdElementCallback skip both onFailure and
                        // onResponse.
                        nativeAdListener.onNativeAdFailedToLoad(exception);
                        remoteLoggerManager.logAdCallTimeout(exception, adRequest.getAdPlacement(), adRequest.getExpectedFormatType());
                    } else {
                        SASLog.getSharedInstance().logDebug(TAG, "Cancel timer dropped");
                    }
                }
            }
        }, timeout);
    }

    /**
     * This is true only when java.net.URL accepts the string, which needs a protocol it knows. A
     * bare page id fails.
     */
    private boolean isDirectURL(String pageId){
        boolean isDirectURL = false;

        try {
            new URL(pageId);

            isDirectURL = true;
        } catch (MalformedURLException e) { }

        return isDirectURL;
    }

    private void logError(@NonNull Exception e, @Nullable SASAdPlacement adPlacement, @Nullable SASFormatType expectedFormatType) {

        // Anything that is neither a JSON parsing error nor a timeout is logged as a generic ad
        // call failure.
        if(e instanceof SASInvalidJSONException) {
            remoteLoggerManager.logJsonParsingFailure(e, adPlacement, expectedFormatType, null, null);
        } else if (e instanceof SASAdTimeoutException) {
            remoteLoggerManager.logAdCallTimeout(e, adPlacement, expectedFormatType);
        } else {
            remoteLoggerManager.logAdCallFailure(e, adPlacement, expectedFormatType);
        }
    }
}
