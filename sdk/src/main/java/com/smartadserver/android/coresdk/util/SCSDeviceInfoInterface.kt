package com.smartadserver.android.coresdk.util

/**
 * An interface that provides information about the current device's model name, version and language
 */
interface SCSDeviceInfoInterface {
	/**
	 * Read-only values; SCSDeviceInfo backs them with Build and the default Locale.
	 */
	val modelName: String
	val version: String
	val localeLanguage: String
}
