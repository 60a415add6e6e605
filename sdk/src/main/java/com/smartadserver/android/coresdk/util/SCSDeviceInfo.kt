package com.smartadserver.android.coresdk.util

import android.os.Build
import java.util.Locale

/**
 * A class that provides information about the current device's model name, version and language
 */
object SCSDeviceInfo : SCSDeviceInfoInterface {

	/**
	 * Each getter reads the platform value on every access, so a later locale change is seen.
	 */
	override val modelName: String
		get() = Build.MODEL

	override val version: String
		get() = Build.VERSION.RELEASE

	override val localeLanguage: String
		get() = Locale.getDefault().language
}
