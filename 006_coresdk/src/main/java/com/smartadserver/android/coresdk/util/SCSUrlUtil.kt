package com.smartadserver.android.coresdk.util

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

/**
 * Object containing utility methods for URLs and URI manipulation.
 */
object SCSUrlUtil {

    /**
     * Returns an urlEncoded copy of the passed String
     *
     * @param parameter String to encode
     *
     * @return an  url encoded copy of the String passed as parameter.
     */
    @JvmStatic
    fun urlEncode(parameter: String): String {
        return try {
            // URLEncoder does form encoding, turning spaces into "+". Those become "%20". A
            // literal "+" is already "%2B", so "a b+c" gives "a%20b%2Bc".
            URLEncoder.encode(parameter, "UTF-8").replace("\\+".toRegex(), "%20")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            parameter
        }
    }

    /**
     * Transform a URL to its base form: protocol, host and path up to its last '/'.
     *
     * @param urlString The URL to transform.
     *
     * @return The base URL, or null if the URL is malformed.
     */
    @JvmStatic
    fun getBaseUrlFromUrlString(urlString: String?): String? {
        return try {
            // extract host
            val uri = URL(urlString)
            var baseUrl = "${uri.protocol}://${uri.host}"

            val path = uri.path
            // keep the path up to its last '/'
            baseUrl += path.substring(0, path.lastIndexOf("/") + 1)
            baseUrl
        } catch (_: MalformedURLException) {
            null
        }
    }

    /**
     * Methods converts parameters map into a string representation, eg. key1=value1&key2=value2...
     * The order of parameters in the returned string is not predictable but same
     * as the Map interface implementation used.
     *
     * @param parameters The parameters map.
     *
     * @return an encoded string representing passed parameter.
     */
    @JvmStatic
    fun getQueryStringFromParametersMap(parameters: Map<String, String>): String {
        val queryStringBuilder = StringBuilder()
        for ((key, value) in parameters) {
            // Java callers can still pass null values. These are skipped without adding a
            // separator.
            value?.let {
                if (queryStringBuilder.isNotEmpty()) {
                    queryStringBuilder.append("&")
                }
                // Only values are encoded; keys are appended as given.
                queryStringBuilder.append("$key=${urlEncode(it)}")
            }
        }
        return queryStringBuilder.toString()
    }

    /**
     * Replaces the given macros in the url string with their values.
     *
     * @param url The unresolved url containing macros.
     * @param macros The macros and their values.
     *
     * @return The resolved url string.
     */
    @JvmStatic
    fun replaceMacroInUrl(url: String, macros: Map<String, String>): String {
        // Skips the loop and returns the url unchanged when there is nothing to replace.
        if (macros.isEmpty()) {
            return url
        }
        var replacedString = url
        for ((key, value) in macros) {
            // A macro is its key in square brackets, and every occurrence is replaced.
            // Replacements run in map order, so a value containing another macro can itself be
            // replaced later.
            val macroString = "[$key]"
            replacedString = replacedString.replace(macroString, value)
        }
        return replacedString
    }

}
