package com.smartadserver.android.library.util

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.PowerManager
import android.view.Surface
import android.view.WindowManager

/**
 * Utility class for Interface-related tasks.
 *
 */
object SASInterfaceUtil {
    /**
     * Get the current screen orientation.
     * Returns one of the orientation constants defined by Android in ActivityInfo (SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT)
     *
     *
     * Note: the orientation is computed regardless of the device attribute (portrait / landscape).
     *
     * @param context The current application context.
     * @return The current screen orientation
     */
    @JvmStatic
    fun getCurrentScreenOrientation(context: Context): Int {
        // Any orientation value other than landscape, including undefined or square, is reported
        // as portrait.
        val orientation = context.resources.configuration.orientation
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Checks if the screen is locked or off
     *
     * @param context Application `Context`.
     * @return true if the screen is locked or off.
     */
    @JvmStatic
    fun isScreenLockedOrOff(context: Context?): Boolean {
        if (context != null) {
            val mKeyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val mPM = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            var isScreenLocked = false
            // A screen that is off counts as locked even when no keyguard is shown.
            if (mPM != null) {
                isScreenLocked = !mPM.isScreenOn
            }
            if (mKeyguardManager != null) {
                // Either condition is enough: an on screen behind the keyguard also returns true.
                isScreenLocked = isScreenLocked || mKeyguardManager.inKeyguardRestrictedInputMode()
            }
            return isScreenLocked
        }
        // A null context is reported as unlocked and on.
        return false
    }

    /**
     * Return the angle matching a Surface.ROTATION_* constant. The angle is the rotation necessary to put the device's normal 'up' direction along the Earth's gravity vector.
     *
     * @param context Application `Context`.
     * @return An angle value (0, 90, 180, 270), or -1 if the rotation is unknown.
     */
    @JvmStatic
    fun getCurrentScreenRotation(context: Context): Int {
        var angle = -1
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Any rotation value outside the four Surface constants leaves the result at -1.
        val rotation = windowManager.defaultDisplay.rotation
        when (rotation) {
            Surface.ROTATION_0 -> angle = 0
            Surface.ROTATION_90 -> angle = 90
            Surface.ROTATION_180 -> angle = 180
            Surface.ROTATION_270 -> angle = 270
            else -> angle = -1
        }
        return angle
    }

    /**
     * Returns the device orientation.
     * Similar to getCurrentScreenOrientation utility function. However, if the device natural orientation is not portrait, the result differs from this function.
     * Returns true if device is in landscape mode, false if not.
     * @param context The current application context.
     * @return true if the device is in landscape mode, false otherwise.
     */
    @JvmStatic
    fun isLandscapeDevice(context: Context): Boolean {
        val dm = context.resources.displayMetrics
        var isLandscapeDevice: Boolean
        // Compute the device orientation in an API independent way (some devices have landscape natural orientation)
        when (getCurrentScreenRotation(context)) {
            // At 0 or 180 the display axes match the natural orientation, so wider than tall means
            // a landscape-natural device. A 1920x1080 tablet at rotation 0 returns true. A
            // 1080x1920 phone returns false, both at rotation 0 and at 90 where it reads
            // 1920x1080. Unknown rotation (-1) takes the 90/270 branch, and a square display
            // always returns false.
            0, 180 -> isLandscapeDevice = dm.widthPixels > dm.heightPixels
            else -> isLandscapeDevice = dm.widthPixels < dm.heightPixels
        }
        return isLandscapeDevice
    }
}
