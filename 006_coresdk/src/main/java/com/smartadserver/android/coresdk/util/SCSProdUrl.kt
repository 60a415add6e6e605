package com.smartadserver.android.coresdk.util

/**
 * Utility class that contains production and test URLs, and determine which one to use
 * depending on isDebugFramework flag.
 */
class SCSProdUrl(
    private val prodUrl: String,
    private val devUrl: String?,
    private val isDebugFramework: Boolean) {

    /**
     * Get the URL to load depending of isDebugFramework flag and devUrl. If true, returns devUrl
     * with a parameter to avoid caching. If false returns prodUrl.
     */
    val url: String
            get() = if (isDebugFramework && devUrl != null) "${devUrl}?${System.currentTimeMillis()}"
            else prodUrl

    /**
     * This method check if url is prodUrl or devUrl.
     *
     * @param url The URL to evaluate.
     *
     * @return true if url correspond to prodUrl or devUrl else false.
     */
    fun containsUrl(url: String): Boolean =
        url == prodUrl || devUrl?.let { url.startsWith(devUrl) } ?: false
}
