/*
 * Turns the result of an OkHttp ad call into either a parsed SASAdElement or an exception for the
 * ad response handler, recording remote logs along the way. onResponse reads the whole body,
 * parses it with the time left before expirationTime, falls back to a response header for a
 * missing insertion id, picks a channel type and reports success, or reports no ad when the body
 * is empty. Network and parsing errors are routed through onFailureManagement, which writes an
 * error log and then notifies the handler. Cancelled calls are dropped without any log or handler
 * notification.
 */
package com.smartadserver.android.library.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASInvalidJSONException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.json.SASAdElementJSONParser;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * <p>
 *      Internal callback that parses ad call responses and forwards the result to the ad response handler.
 * </p>
 */
class SASAdElementCallback implements Callback {

    /**
     * Tag for the debug log lines written in onResponse.
     */
    private static final String TAG = SASAdElementCallback.class.getSimpleName();
    /**
     * The formatType expected for the parsed ad.
     * If the parsed ad does not have this formatType, a SASInvalidFormatTypeException
     * error is triggered.
     */
    @NonNull
    private SASFormatType expectedFormatType;
    /**
     * Absolute timestamp at which this request expires.
     */
    private long expirationTime;
    /**
     * Internal ad response handler to forward ad loading success and failure events.
     */
    @NonNull
    private SASAdView.AdResponseHandler handler;
    /**
     * Context of the ad call.
     */
    @NonNull
    private Context context;
    /**
     * Remote logger used in this class
     */
    @NonNull
    private SASRemoteLoggerManager remoteLoggerManager;


    /**
     * expirationTime is an absolute wall-clock time in milliseconds, compared later with
     * System.currentTimeMillis() to get the parsing time budget.
     */
    public SASAdElementCallback(@NonNull Context context, @NonNull SASAdView.AdResponseHandler handler, long expirationTime, @NonNull SASRemoteLoggerManager remoteLoggerManager, @NonNull SASFormatType expectedFormatType) {
        this.context =  context;
        this.handler = handler;
        this.expirationTime = expirationTime;
        this.remoteLoggerManager = remoteLoggerManager;
        this.expectedFormatType = expectedFormatType;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // A cancelled call produces neither a remote log nor a handler callback, so the handler
        // hears nothing in that case.
        if (!call.isCanceled()) {
            // Socket timeouts are logged as ad call timeouts, and every other IOException as a
            // generic ad call failure.
            if (e instanceof SocketTimeoutException) {
                remoteLoggerManager.logAdCallTimeout(e, null, null);
            } else {
                remoteLoggerManager.logAdCallFailure(e, null, null);
            }
            onFailureManagement(e);
        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        String adResponse = null;
        SASAdElement adElement = null;

            try {
                if (!call.isCanceled()) {
                    // Read blocking mode
                    long remainingTime = expirationTime - System.currentTimeMillis();
                    ResponseBody body = response.body();
                    // A missing body is treated as an empty string, which leads to the no-ad
                    // branch rather than an exception.
                    adResponse = body != null ? body.string() : "";

                    if (adResponse.length() > 0) {
                        // An ad is available for this request
                        SASLog.getSharedInstance().logDebug(TAG, "onSuccess:\n" + adResponse);

                        SASLog.getSharedInstance().logDebug(TAG, "remainingTime:" + remainingTime);

                        // Build the corresponding ad description from a JSON data string.
                        adElement = SASAdElementJSONParser.adFromJsonString(adResponse, remainingTime, remoteLoggerManager, expectedFormatType);

                        // A negative insertion id is read here as "not set by the JSON", so the
                        // X-SMRT-I header is used instead. For example, a header of "123" sets the
                        // id to 123. A missing header makes parseInt(null) throw
                        // NumberFormatException, which is caught the same way as a non-numeric
                        // value.
                        if (adElement.getInsertionId() < 0) {
                            String iid = response.headers().get("X-SMRT-I");
                            try {
                                adElement.setInsertionId(Integer.parseInt(iid));
                            } catch (NumberFormatException e) {
                                // Header missing or not a number: keep the parsed insertion id
                            }
                        }
                    }

                    if (adElement != null) {
                        // We have received JSON data
                        SASLog.getSharedInstance().logInfo("Ad call succeeded with response: " + adResponse);
                        // Log
                        int channelTypeValue = SASRemoteLogger.ChannelType.DIRECT.getValue();

                        // Channel type precedence: DIRECT by default, MEDIATION when candidate
                        // mediation ads exist, and RTB when an "rtb" extra parameter exists. RTB
                        // is checked last, so it wins when both apply.
                        if ((adElement.getCandidateMediationAds() != null) && (adElement.getCandidateMediationAds().length > 0)) {
                            channelTypeValue = SASRemoteLogger.ChannelType.MEDIATION.getValue();
                        }

                        if ((adElement.getExtraParameters() != null) && (adElement.getExtraParameters().get("rtb") != null)) {
                            channelTypeValue = SASRemoteLogger.ChannelType.RTB.getValue();
                        }
                        // The reported size is the body's byte length in the platform default
                        // charset, not its character count.
                        remoteLoggerManager.adCallDidFinish(adElement, adResponse.getBytes().length, SASRemoteLogger.ChannelType.channelTypeForValue(channelTypeValue));

                        handler.adLoadingCompleted(adElement);
                    } else {
                        // An empty body is reported as a NOAD channel, and the handler gets the
                        // exception directly, skipping onFailureManagement and its error log.
                        SASLog.getSharedInstance().logWarning("There is no ad to deliver on this placement. Please check tha ad request parameters (in the loadAd method) and the ad programming on the manage interface.");

                        // Log
                        remoteLoggerManager.adCallDidFinish(null, adResponse.getBytes().length, SASRemoteLogger.ChannelType.NOAD);

                        // No exception, but no ad to load.
                        handler.adLoadingFailed(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));

                    }
                }
            } catch (SASAdTimeoutException e) {
                // An ad timeout raised during parsing is logged the same way as a socket timeout
                // in onFailure.
                remoteLoggerManager.logAdCallTimeout(e, null, null);
                onFailureManagement(e);
            } catch (JSONException e) {
                // The JSON error is wrapped so the handler receives an SDK exception type whose
                // message keeps the original parser message.
                SASInvalidJSONException ie = new SASInvalidJSONException("An error occurred when parsing JSON ad content. " + e.getMessage());
                // Log
                remoteLoggerManager.adCallDidFinish(null, adResponse.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
                remoteLoggerManager.logJsonParsingFailure(ie, null, null, null, adResponse);

                onFailureManagement(ie);
            } catch (SASInvalidFormatTypeException e) {
                // Log
                remoteLoggerManager.adCallDidFinish(null, adResponse.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
                // Includes the expected format type and the raw response so the mismatch can be
                // diagnosed remotely.
                remoteLoggerManager.logInvalidFormatError(e, expectedFormatType, null, SASRemoteLogger.ChannelType.UNKNOWN, adResponse);
                onFailureManagement(e);
            } catch (SASVASTParsingException e) {
                // Log
                remoteLoggerManager.adCallDidFinish(null, adResponse.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);

                // VAST parsing errors only record the finished call with an UNKNOWN channel before
                // failing.
                onFailureManagement(e);
            } catch (IOException e) {
                // I/O errors, for example while reading the body, reuse onFailure, which checks
                // cancellation again before logging and notifying.
                onFailure(call, e);
            } finally {
                // The response is closed on every path, and any exception from closing is
                // swallowed so it cannot replace the result already sent to the handler.
                try { response.close(); } catch (Exception e) { /* Ignored */ }
            }
    }

    /**
     * Common failure sink: logs the exception locally, then forwards it unchanged to the handler.
     */
    private void onFailureManagement(Exception exception) {
        SASLog.getSharedInstance().logError("Ad call failed with exception: " + exception.toString());
        handler.adLoadingFailed(exception);
    }
    
    
}
