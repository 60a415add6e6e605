package com.smartadserver.android.library.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidJSONException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.json.SASAdElementJSONParser;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * OkHttp callback for one ad call. It parses the JSON body into an SASAdElement and reports the
 * outcome to the handler, but stays silent once the call has been canceled.
 */
class SASAdElementCallback implements Callback {

    /**
     * Callback constructor.
     * It will be triggered after the success or failure of the request
     *
     * @param context          the context on which we are called
     * @param handler          the AdResponseHandler that will be notified when the loading completes
     * @param expirationTime   the expiration time: after this date, responses will be ignored.
     * @param remoteLogger the RemoteLoggerManager object to user to send remote logs
     */
    public SASAdElementCallback(@NonNull Context context, @NonNull SASAdView.AdResponseHandler handler, long expirationTime, @NonNull SASRemoteLoggerManager remoteLogger) {
        this.context = context;
        this.handler = handler;
        this.expirationTime = expirationTime;
        this.remoteLoggerManager = remoteLogger;
    }

    @Override
    public void onFailure(Call call, IOException exception) {

        // A canceled call belongs to a destroyed ad view or a superseded request, so no remote log
        // and no handler failure are sent. Socket timeouts are logged apart from other network
        // failures.
        if (!call.isCanceled()) {
            if (exception instanceof SocketTimeoutException) {
                remoteLoggerManager.logAdCallTimeout(exception, null, null);
            }
            else {
                remoteLoggerManager.logAdCallFailure(exception, null, null);
            }
            onFailureManagement(exception);
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // if response is returned after the call is canceled (ad view has been destroyed
        // or another request has been called),
        // just ack it without creating ad, tracking, firing event...
        if (call.isCanceled()) {
            try {
                // Closing releases the connection even though the body is never read. A failure to
                // close is ignored.
                response.close();
            } catch (Exception e) {
                // nothing to do, the response is already closed
            }
            return;
        }

        SASAdElement adElement = null;
        String jsonString = null;
        try {
            // The ad download has been successful
            long remainingTime = expirationTime - System.currentTimeMillis();

            // string() reads and consumes the whole body. The finally block still closes the
            // response afterwards.
            jsonString = response.body().string();

            // An empty body leaves adElement null. That case is reported below as "no ad", not as
            // a JSON error.
            if (jsonString.length() > 0) {
                SASLog.getSharedInstance().logDebug(TAG, "onSuccess:\n" + jsonString);
                SASLog.getSharedInstance().logDebug(TAG, "remainingTime:" + remainingTime);

                // remainingTime is the time budget left before expirationTime. It is already
                // negative when the deadline has passed.
                adElement = SASAdElementJSONParser.adFromJsonString(jsonString, remainingTime, remoteLoggerManager);

                // yield issue: try to find the insertion id if missing in the jsonInfo.
                if (adElement.getInsertionId() < 0) {
                    // A missing header returns null, and Integer.parseInt(null) throws
                    // NumberFormatException, so the insertion id then stays negative.
                    String sminsHTTPHeaderValue = response.headers().get("X-SMRT-I");
                    try {
                        adElement.setInsertionId(Integer.parseInt(sminsHTTPHeaderValue));
                    } catch (NumberFormatException e) {
                        // sminsHTTPHeaderValue is empty or non-numeric - nothing to do...
                    }
                }
            }

            if (adElement != null) {
                SASLog.getSharedInstance().logInfo("Ad call succeeded with response: " + jsonString);
                // channel type values: 1 by default, 3 for mediation ads, 2 for rtb (takes precedence)
                int channelType = 1;
                if (adElement.getCandidateMediationAds() != null && adElement.getCandidateMediationAds().length > 0) {
                    channelType = 3;
                }
                // RTB is checked last so it overrides mediation: an ad with both candidate
                // mediation ads and an "rtb" parameter gets channel 2.
                if (adElement.getExtraParameters() != null && adElement.getExtraParameters().get("rtb") != null) {
                    channelType = 2;
                }

                // The size logged is the byte length in the platform default charset, not the
                // character count.
                remoteLoggerManager.adCallDidFinish(adElement, jsonString.getBytes().length, SASRemoteLogger.ChannelType.channelTypeForValue(channelType));
                handler.adLoadingCompleted(adElement);
            }
            else {
                SASLog.getSharedInstance().logWarning("There is no ad to deliver on this placement. Please check tha ad request parameters (in the loadAd method) and the ad programming on the manage interface.");
                remoteLoggerManager.adCallDidFinish(null, jsonString.getBytes().length, SASRemoteLogger.ChannelType.NOAD);
                handler.adLoadingFailed(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));
            }

        }catch (SASAdTimeoutException adTimeoutException) {
            // A deadline missed while parsing is logged as a timeout, the same way socket timeouts
            // are logged in onFailure.
            remoteLoggerManager.logAdCallTimeout(adTimeoutException, null, null);
            onFailureManagement(adTimeoutException);
        } catch (JSONException jsonException) {
            SASInvalidJSONException sasInvalidJSONException = new SASInvalidJSONException("An error occurred when parsing JSON ad content. " + jsonException.getMessage());
            // The finished call is still recorded, with an UNKNOWN channel, before the parsing
            // failure itself is logged.
            remoteLoggerManager.adCallDidFinish(null, jsonString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            remoteLoggerManager.logJsonParsingFailure(sasInvalidJSONException, null, null, adElement, jsonString);
            onFailureManagement(sasInvalidJSONException);
        } catch (SASVASTParsingException vastParsingException) {
            remoteLoggerManager.adCallDidFinish(null, jsonString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            onFailureManagement(vastParsingException);
        } catch (IOException ioException) {
            onFailure(call, ioException);
        } finally {
            try {
                // Runs on every path, including exceptions not caught above. An error from a
                // second close is ignored.
                response.close();
            } catch (Exception e) {
                // nothing to do, response already closed
            }
        }
    }

    /**
     * Shared failure path for network, timeout and parsing errors: logs locally, then notifies the
     * handler once.
     */
    private void onFailureManagement(Exception e) {
        // invoke handler with failure
        SASLog.getSharedInstance().logError("Ad call failed with exception: " + e.toString());
        handler.adLoadingFailed(e);
    }

    /**
     * the Context instance on which we are called
     */
    @NonNull
    private Context context;

    /**
     * the AdResponseHandler that will be notified when the loading completes
     */
    @NonNull
    private SASAdView.AdResponseHandler handler;

    /**
     * the expiration time: after this date, responses will be ignored.
     */
    @NonNull
    private long expirationTime;

    /**
     * the RemoteLoggerManager to use to send remote logs
     */
    @NonNull
    private SASRemoteLoggerManager remoteLoggerManager;

    private static final String TAG = SASAdElementCallback.class.getSimpleName();
}
