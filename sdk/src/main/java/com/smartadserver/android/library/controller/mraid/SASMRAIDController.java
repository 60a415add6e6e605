/*
 * Exposes an ad's MRAID state, viewability and expand, resize and orientation properties to the
 * creative's JavaScript, and turns its expand, resize, close, open and playVideo calls into
 * actions on the SASAdView. State and viewability are set from the SDK side through plain setters
 * the creative cannot call, and read by the creative. Expand and resize check the state before
 * acting. Actions that start activities are posted to the UI thread through the ad view, since
 * bridge calls arrive on another thread.
 */
package com.smartadserver.android.library.controller.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASPlayerActivity;
import com.smartadserver.android.library.util.logging.SASLog;

import org.json.JSONException;

/**
 * The bridge between the MRAID calls of a creative and its {@link SASAdView}: the creative calls the
 * methods marked {@link JavascriptInterface} through the web view's JavaScript interface, and reads
 * the state and viewability of the ad from them.
 * <p>
 * States: "loading" until an ad is shown, then "default", "expanded", "resized" or "hidden".
 */
public class SASMRAIDController {

    private static final String TAG = SASMRAIDController.class.getSimpleName();

    @NonNull
    private final SASAdView adView;

    /**
     * Volatile because JavaScript interface methods run on a WebView background thread, so reads
     * there must see writes made elsewhere.
     */
    @NonNull
    private volatile String state = "loading";

    /**
     * Volatile for the same reason as state.
     */
    private volatile boolean viewable;

    @NonNull
    private final SASMRAIDExpandProperties expandProperties = new SASMRAIDExpandProperties();

    @NonNull
    private final SASMRAIDResizeProperties resizeProperties = new SASMRAIDResizeProperties();

    @NonNull
    private final SASMRAIDOrientationProperties orientationProperties = new SASMRAIDOrientationProperties();

    public SASMRAIDController(@NonNull SASAdView adView) {
        this.adView = adView;
    }

    @JavascriptInterface
    @NonNull
    public String getState() {
        return state;
    }

    /**
     * Not exposed to JavaScript: only the SDK moves the state, which gates expand and resize.
     */
    public void setState(@NonNull String state) {
        this.state = state;
    }

    @JavascriptInterface
    public boolean isViewable() {
        return viewable;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    //region Properties

    @JavascriptInterface
    @NonNull
    public String getExpandProperties() {
        return expandProperties.toJSONString();
    }

    /**
     * Invalid JSON is logged as a warning and the call returns normally.
     */
    @JavascriptInterface
    public void setExpandProperties(@NonNull String json) {
        try {
            expandProperties.updateFromJSON(json);
        } catch (JSONException e) {
            SASLog.getSharedInstance().logWarning("Invalid expand properties: " + json);
        }
    }

    @JavascriptInterface
    @NonNull
    public String getResizeProperties() {
        return resizeProperties.toJSONString();
    }

    @JavascriptInterface
    public void setResizeProperties(@NonNull String json) {
        try {
            resizeProperties.updateFromJSON(json);
        } catch (JSONException e) {
            SASLog.getSharedInstance().logWarning("Invalid resize properties: " + json);
        }
    }

    @JavascriptInterface
    @NonNull
    public String getOrientationProperties() {
        return orientationProperties.toJSONString();
    }

    @JavascriptInterface
    public void setOrientationProperties(@NonNull String json) {
        try {
            orientationProperties.updateFromJSON(json);
        } catch (JSONException e) {
            SASLog.getSharedInstance().logWarning("Invalid orientation properties: " + json);
        }
    }

    /**
     * Sets whether the creative draws its own close control when expanded.
     */
    @JavascriptInterface
    public void setExpandUseCustomCloseProperty(boolean useCustomClose) {
        // Written straight into the expand properties, which isExpandUseCustomClose reads back.
        expandProperties.useCustomClose = useCustomClose;
    }

    public boolean isExpandUseCustomClose() {
        return expandProperties.useCustomClose;
    }

    @NonNull
    public String getForceOrientation() {
        return orientationProperties.forceOrientation;
    }

    //endregion

    //region Actions

    /**
     * Expands the ad to the size of its expand properties.
     */
    @JavascriptInterface
    public void expand() {
        expand(null);
    }

    /**
     * Expands the ad, loading the given URL in it if not null.
     */
    @JavascriptInterface
    public void expand(@Nullable String url) {
        // Expanding is allowed only from default or resized; in loading, expanded or hidden it
        // only logs a warning.
        if (!"default".equals(state) && !"resized".equals(state)) {
            SASLog.getSharedInstance().logWarning("expand is not allowed in the " + state + " state");
            return;
        }
        // The orientation lock passed is the negation of allowOrientationChange.
        adView.expand(url, expandProperties.width, expandProperties.height, !orientationProperties.allowOrientationChange);
    }

    /**
     * Resizes the ad to its resize properties, which must have been set.
     */
    @JavascriptInterface
    public void resize() {
        // A negative width or height counts as resize properties never set, so resize refuses them
        // just as it refuses a wrong state.
        if ((!"default".equals(state) && !"resized".equals(state)) || resizeProperties.width < 0 || resizeProperties.height < 0) {
            SASLog.getSharedInstance().logWarning("resize is not allowed in the " + state + " state or without resize properties");
            return;
        }
        // Passes no URL, the resize size and offsets, allowOffscreen and the forced orientation,
        // with the remaining flags false.
        adView.expand(null, resizeProperties.width, resizeProperties.height, resizeProperties.offsetX, resizeProperties.offsetY,
                false, resizeProperties.allowOffscreen, false, orientationProperties.forceOrientation, false);
    }

    /**
     * Closes the ad: an expanded or resized ad goes back to its default state, else it is hidden.
     */
    @JavascriptInterface
    public void close() {
        // Delegated with no state check here.
        adView.close();
    }

    /**
     * Opens the URL outside the ad, as a click on it.
     */
    @JavascriptInterface
    public void open(@NonNull final String url) {
        // Bridge calls come off the UI thread, so the activity start is posted to it.
        adView.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Marked opened right after the start attempt, even when startActivity logged a
                // failure.
                adView.markAdOpened();
            }
        });
    }

    /**
     * Plays the video at the URL full screen in {@link SASPlayerActivity}: it starts at once, with its
     * play/pause and mute controls and a close button, and leaves the player at its end.
     */
    @JavascriptInterface
    public void playVideo(@NonNull final String url) {
        adView.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(adView.getContext(), SASPlayerActivity.class);
                intent.putExtra(SASPlayerActivity.INTENT_EXTRA_VIDEO_CONFIG,
                        new SASMRAIDVideoConfig(url, 16f / 9f, true, false, true, false, true));
                // The close button is always shown for MRAID videos.
                intent.putExtra(SASPlayerActivity.INTENT_EXTRA_IS_CLOSE_BUTTON_VISIBLE, true);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts an activity from the ad view's context, in a new task where that context is no activity.
     */
    private void startActivity(@NonNull Intent intent) {
        Context context = adView.getContext();
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity starts from a context that is not
        // an activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Any failure, such as no app handling the URL, is logged and not rethrown.
            context.startActivity(intent);
        } catch (Exception e) {
            SASLog.getSharedInstance().logWarning("Can not start " + intent + ": " + e);
        }
    }

    //endregion
}
