package com.smartadserver.android.library.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.json.SASAdElementJSONParser;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * This is the callback triggered after a native ad call performed with OkHttp asynchronous API. Each time an ad call is performed, one instance of this object
 * is passed as argument. It takes care of all the operation with the server reply.
 */
class SASNativeAdElementCallback implements Callback {

    /**
     * TAG for logging
     */
    private static final String TAG = SASNativeAdElementCallback.class.getSimpleName();


    /**
     * A reference on the Android Application Context
     */
    @NonNull
    private final Context context;
    /**
     * The listener waiting for the native ad call result
     */
    @NonNull
    private final SASNativeAdManager.NativeAdListener nativeAdListener;
    /**
     * The expiration timestamp of the ad. After this timestamp, the ad cannot be used
     */
    private final long expirationTime;
    /**
     * The component in charge of communicating with the remote logging servers
     */
    @NonNull
    private final SASRemoteLoggerManager remoteLoggerManager;


    /**
     * Constructor for the callback.
     *
     * @param context                    A reference on the Android Application Context.
     * @param nativeAdLoadingCompletionHandler A reference to an object implementing {@link com.smartadserver.android.library.model.SASNativeAdManager.NativeAdListener} that can handle the failure or success of the ad call.
     * @param expirationTime             The expiration timestamp of the ad. After this timestamp, the ad cannot be used
     * @param remoteLoggerManager        The remote logger object in charge for remote logging, if needed
     */
    public SASNativeAdElementCallback(@NonNull Context context, @NonNull SASNativeAdManager.NativeAdListener nativeAdLoadingCompletionHandler, long expirationTime, @NonNull SASRemoteLoggerManager remoteLoggerManager) {
        this.context = context;
        nativeAdListener = nativeAdLoadingCompletionHandler;
        this.expirationTime = expirationTime;
        this.remoteLoggerManager = remoteLoggerManager;
    }


    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Canceled calls are not reported. The provider's timeout task has already notified the
        // listener, and cancelRequest leads to no listener notification.
        if (!call.isCanceled()) {
            // Socket timeouts are logged as ad call timeouts and every other I/O error as a
            // failure; both then reach the listener.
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
        SASNativeAdElement adElement = null;
        String nativeAdResponseString = null;
        try {
            // Results of a canceled call are dropped and only the finally block runs.
            // remainingTime is the budget left for parsing: with a 10000 ms timeout and a reply
            // after 3000 ms it is 7000, and it goes negative for late replies.
            if (!call.isCanceled()) {
                // compute the remaining time before expiration
                long remainingTime = expirationTime - System.currentTimeMillis();

                // A missing body counts as an empty reply. An IOException while reading is
                // reported through onFailure below.
                ResponseBody body = response.body();
                nativeAdResponseString = body != null ? body.string() : "";

                // An empty reply skips parsing, leaves adElement null and is reported below as no
                // ad to deliver.
                if (nativeAdResponseString.length() > 0) {

                    SASLog.getSharedInstance().logDebug(TAG, "onSuccess:\n" + nativeAdResponseString);
                    SASLog.getSharedInstance().logDebug(TAG, "remainingTime:" + remainingTime);

                    // If the response string is not empty, we create a {@link SASNativeAdElement} from the server response
                    adElement = SASAdElementJSONParser.nativeAdFromJsonString(context, nativeAdResponseString, remainingTime, remoteLoggerManager);

                    // If the ad insertion id hasn't been found in the string, try and get it from response header
                    if (adElement.getInsertionId() < 0) {
                        // A negative id means the JSON had none. A missing or non-numeric header
                        // makes parseInt throw, and the parsed id is kept.
                        String headerValue = response.headers().get("X-SMRT-I");
                        try {
                            adElement.setInsertionId(Integer.parseInt(headerValue));
                        } catch (NumberFormatException e) {
                            // Do nothing
                        }
                    }
                }

                // Notify the listener
                if (adElement != null) {
                    SASLog.getSharedInstance().logInfo("Ad call succeeded with response: " + nativeAdResponseString);
                    int channel = SASRemoteLogger.ChannelType.DIRECT.getValue();
                    // Order matters: an rtb extra parameter overrides mediation candidates, which
                    // override the direct default.
                    if (adElement.getCandidateMediationAds() != null && adElement.getCandidateMediationAds().length > 0) {
                        channel = SASRemoteLogger.ChannelType.MEDIATION.getValue();
                    }
                    if (adElement.getExtraParameters() != null && adElement.getExtraParameters().get("rtb") != null) {
                        channel = SASRemoteLogger.ChannelType.RTB.getValue();
                    }
                    // The size is the byte length in the default charset, not the character count:
                    // "abé" gives 4 bytes in UTF-8.
                    remoteLoggerManager.adCallDidFinish(adElement, nativeAdResponseString.getBytes().length, SASRemoteLogger.ChannelType.channelTypeForValue(channel));

                    // Notify listener that the native ad is ready
                    nativeAdListener.onNativeAdLoaded(adElement);
                    // Remote success logging happens only after the listener returns.
                    remoteLoggerManager.logNativeAdLoadingSuccess(SASFormatType.NATIVE, adElement);
                } else {
                    SASLog.getSharedInstance().logWarning("There is no native ad to deliver on this placement. Please check the ad request parameters (in the loadAd method) and the ad programming on the manage interface.");
                    remoteLoggerManager.adCallDidFinish(null, nativeAdResponseString.getBytes().length, SASRemoteLogger.ChannelType.NOAD);
                    nativeAdListener.onNativeAdFailedToLoad(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));
                }

            }

        } catch (SASAdTimeoutException e) {
            // Raised while building the ad element; it is logged as a timeout, not as no ad.
            remoteLoggerManager.logAdCallTimeout(e, null, SASFormatType.NATIVE);
            onFailureManagement(e);

        } catch (JSONException e) {
            // nativeAdResponseString is never null here, because only the parser throws
            // JSONException and it runs after the body was read.
            SASException sasException = new SASException("The ad received is not a native ad. Check that your placement is correct and that your template is up to date. Error message: " + e.getMessage());
            remoteLoggerManager.adCallDidFinish(null, nativeAdResponseString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            remoteLoggerManager.logJsonParsingFailure(sasException, null, SASFormatType.NATIVE, null, nativeAdResponseString);
            onFailureManagement(sasException);

        } catch (SASVASTParsingException e) {
            remoteLoggerManager.adCallDidFinish(null, nativeAdResponseString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            onFailureManagement(e);

        } catch (SASInvalidFormatTypeException e) {
            remoteLoggerManager.adCallDidFinish(null, nativeAdResponseString.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            remoteLoggerManager.logInvalidFormatError(e, SASFormatType.NATIVE, null, SASRemoteLogger.ChannelType.UNKNOWN, nativeAdResponseString);
            onFailureManagement(e);

        } catch (IOException e) {
            onFailure(call, e);

        } finally {
            // in all cases, the response must be closed
            try {
                // Closing here covers the canceled path, which never reads the body. A close
                // failure is ignored so it cannot replace the outcome already delivered.
                response.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Manage ad loading failure, by notifying the listener of the failing ad call
     */
    private void onFailureManagement(Exception e) {
        // Display error in log and notify listener that the native ad failed to load
        SASLog.getSharedInstance().logError("Ad call failed with exception:" + e.toString());
        // Every non-canceled failure ends here, so the listener receives one
        // onNativeAdFailedToLoad per failed call.
        nativeAdListener.onNativeAdFailedToLoad(e);
    }

}
