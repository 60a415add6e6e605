package com.smartadserver.android.coresdk.util

/**
 * A class to ease the management of our production URLs. It supports switching from prod to dev urls according to the
 * build variant in use and handles a cache buster for dev urls.
 *
 * @param prodUrl The production url. It will be used if we are in release mode or if no dev url is provided.
 * @param devUrl The url for the dev environment. Note that a parameter will be added to it to force the cache to
 * be reloaded.
 * @param isDebugFramework Whether the SDK is built in Debug (`true`) or Release mode (`false`)
 */
class SCSProdUrl(private val prodUrl: String, private val devUrl: String?, private val isDebugFramework: Boolean) {

	/**
	 * Gets the url to use. Depending on the value of [isDebugFramework] and the
	 * provided [devUrl], the url or its dev alternative will be returned.
	 */
	val url: String
		get() {
			// Computed on every read; the dev form is "devUrl?<current millis>", so each call
			// returns a new URL.
			return if (isDebugFramework && devUrl != null) {
				// allow for the cache to be reloaded at every hit to the dev files
				"$devUrl?${System.currentTimeMillis()}"
			} else {
				prodUrl
			}
		}

	/**
	 * Checks whether the given url belongs to us.
	 *
	 * @param url The url to test.
	 * @return `True` if the given url in one of our prod or dev urls.
	 */
	fun containsUrl(url: String): Boolean {
		// Dev urls match by prefix because they carry the timestamp query; the prod url must match
		// exactly. Both are checked whatever isDebugFramework is.
		return prodUrl == url || devUrl != null && url.startsWith(devUrl)
	}

}
