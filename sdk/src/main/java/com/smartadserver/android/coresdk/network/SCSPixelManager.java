/*
 * Fires tracking pixels without waiting for them. A lazily created shared instance checks each URL
 * with OkHttp's HttpUrl parser, then uses either the shared client or a copy that does not follow
 * redirects. It enqueues a GET whose outcome is only logged. Nothing is returned to the caller,
 * and failed calls are not retried.
 */
package com.smartadserver.android.coresdk.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls tracking pixels: one asynchronous GET per pixel through the shared OkHttp client.
 */
public class SCSPixelManager implements SCSPixelManagerInterface {

    private static final String TAG = SCSPixelManager.class.getSimpleName();

    /**
     * Created on the first getSharedInstance call; that method is synchronized on the class, so
     * concurrent first calls still get a single instance.
     */
    @Nullable
    private static SCSPixelManager sharedInstance;

    /**
     * @param context unused beyond the first call; may be null.
     * @return the shared pixel manager.
     */
    @NonNull
    public static synchronized SCSPixelManager getSharedInstance(@Nullable Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SCSPixelManager();
        }
        return sharedInstance;
    }

    /**
     * Calls the pixel URL. Null, empty or malformed URLs are ignored.
     *
     * @param pixelURL              the pixel URL.
     * @param isRedirectCheckNeeded whether redirects answered by the pixel are followed.
     */
    @Override
    public void callPixel(@Nullable String pixelURL, boolean isRedirectCheckNeeded) {
        HttpUrl url = pixelURL != null ? HttpUrl.parse(pixelURL.trim()) : null;
        if (url == null) {
            SCSLog.getSharedInstance().logDebug(TAG, "Ignored invalid pixel URL: " + pixelURL);
            return;
        }
        OkHttpClient client = SCSUtil.getSharedOkHttpClient();
        if (!isRedirectCheckNeeded) {
            // newBuilder gives a client that shares the shared client's connection pool and
            // dispatcher but does not follow 3xx answers, so the redirect response itself is the
            // final one.
            client = client.newBuilder().followRedirects(false).build();
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so callPixel returns at once and
        // can be called from the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                SCSLog.getSharedInstance().logDebug(TAG, "Pixel " + url + " called, HTTP " + response.code());
                // Closing releases the connection back to the pool; the body is never read.
                response.close();
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Pixel " + url + " failed: " + e.getMessage());
            }
        });
    }
}
