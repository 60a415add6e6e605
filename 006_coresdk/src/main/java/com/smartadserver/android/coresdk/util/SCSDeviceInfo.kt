package com.smartadserver.android.coresdk.util

import android.os.Build
import java.util.Locale

/**
 * Implementation of [SCSDeviceInfoInterface] to get device's information.
 */
object SCSDeviceInfo : SCSDeviceInfoInterface {

    /**
     * Returns human-readable device name
     *
     * @return the device name
     */
    override val modelName: String
        get() = Build.MODEL

    /**
     * Returns Android version
     *
     * @return the Android version displayed to the users
     */
    override val version: String
        get() = Build.VERSION.RELEASE

    /**
     * Returns isoLanguageCode
     * @return Locale language
     */
    override val localeLanguage: String
        get() = Locale.getDefault().language
}
