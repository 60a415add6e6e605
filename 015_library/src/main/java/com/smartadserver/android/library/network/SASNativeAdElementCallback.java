package com.smartadserver.android.library.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.json.SASAdElementJSONParser;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.util.logging.SASLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * The Okhttp {@code Callback} used internally to manage ad call responses. Format Specific
 */
class SASNativeAdElementCallback implements Callback {

    private static final String TAG = SASNativeAdElementCallback.class.getSimpleName();

    /**
     * The context needed for native ads
     */
    @NonNull
    private Context context;

    /**
     * The delegate listening for this object results.
     */
    @NonNull
    private SASNativeAdManager.NativeAdListener nativeAdListener;

    /**
     * The expiration time of the callback
     */
    @NonNull
    private long expirationTime;

    /**
     * Designated constructor
     *
     * @param context        the context needed for native ads
     * @param nativeAdListener the delegate to be called when ad call finishes
     * @param expirationTime the expiration time of the callback
     */
    public SASNativeAdElementCallback(@NonNull Context context, @NonNull SASNativeAdManager.NativeAdListener nativeAdListener, long expirationTime) {
        this.context = context;
        this.nativeAdListener = nativeAdListener;
        this.expirationTime = expirationTime;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call reports nothing. The provider's timer task has already reported the
        // timeout, or cancelRequest was used and no failure is reported.
        if (!call.isCanceled()) {
            onFailureManagement(e);
        }
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        SASNativeAdElement element = null;
        try {

            // This check sits inside the try, so the finally block still closes the response.
            if (call.isCanceled()) return;

            // The remaining time is taken before the body is read. For example, a deadline of
            // 1,010,000 with the clock at 1,004,000 leaves 6,000 ms. The value is zero or negative
            // once the deadline has passed.
            long remainingTime = expirationTime - System.currentTimeMillis();
            String responseText = response.body().string();
            // An empty body means no ad: element stays null and the listener gets
            // SASNoAdToDeliverException.
            if (responseText.length() > 0) {
                SASLog.getSharedInstance().logDebug(TAG, "onSuccess:" + '\n' + responseText);
                SASLog.getSharedInstance().logDebug(TAG, "remainingTime:" + remainingTime);
                element = SASAdElementJSONParser.nativeAdFromJsonString(context, responseText, remainingTime, null);

                // insertionId management: if it has not been set in the ad response, check response header X-SMRT-I
                if (element.getInsertionId() < 0) {
                    String iidString = response.headers().get("X-SMRT-I");
                    try {
                        element.setInsertionId(Integer.parseInt(iidString));
                    } catch (NumberFormatException ignore) {
                    }
                }
            }

            if (element != null) {
                SASLog.getSharedInstance().logInfo("Ad call succeeded with response: " + responseText);
                nativeAdListener.onNativeAdLoaded(element);
            } else {
                SASLog.getSharedInstance().logWarning("There is no native ad to deliver on this placement. Please check the ad request parameters (in the loadAd method) and the ad programming on the manage interface.");
                nativeAdListener.onNativeAdFailedToLoad(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));
            }
        } catch (SASAdTimeoutException e) {
            onFailureManagement(e);
        } catch (JSONException e) {
            // The parser's own message is dropped, so every JSON error reaches the listener as
            // this fixed SASException.
            onFailureManagement(new SASException("ERROR : The ad received is not a native ad. Check that your placement is correct and that your template is up to date."));
        } catch (SASVASTParsingException e) {
            onFailureManagement(e);
        } catch (IOException e) {
            onFailure(call, e);
        } finally {

            // Exceptions not caught above propagate to OkHttp after the response is closed, and
            // the listener is not called.
            try {
                response.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Internal failure management for this callback.
     *
     * @param e the exception responsible for the failure
     */
    private void onFailureManagement(Exception e) {
        SASLog.getSharedInstance().logError("Ad call failed with exception:" + e.toString());
        nativeAdListener.onNativeAdFailedToLoad(e);
    }
}
