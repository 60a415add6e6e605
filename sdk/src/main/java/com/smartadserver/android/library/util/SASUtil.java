/*
 * Static helpers for the library. The main-looper handler and UI-thread check pass straight to the
 * core's SCSUtil. getDimensionInPixels converts dp to pixels with the display density of the given
 * resources.
 */
package com.smartadserver.android.library.util;

import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.smartadserver.android.coresdk.util.SCSUtil;

/**
 * Utility methods of the library, on top of the core's {@link SCSUtil}.
 */
public class SASUtil {

    /**
     * Returns a handler on the main looper.
     */
    @NonNull
    public static Handler getMainLooperHandler() {
        return SCSUtil.getMainLooperHandler();
    }

    /**
     * Returns whether the calling thread is the UI thread.
     */
    public static boolean isUIThread() {
        return SCSUtil.isUIThread();
    }

    /**
     * Converts a dimension in dp into pixels.
     *
     * @param dimensionInDp the dimension in dp
     * @param resources     resources giving the screen density
     * @return the dimension in pixels
     */
    public static int getDimensionInPixels(int dimensionInDp, @NonNull Resources resources) {
        // applyDimension multiplies by the density and the cast truncates; e.g. 15 dp at density
        // 1.5 gives 22.5, returned as 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, resources.getDisplayMetrics());
    }
}
