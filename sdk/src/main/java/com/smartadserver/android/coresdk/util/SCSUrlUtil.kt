package com.smartadserver.android.coresdk.util

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

/**
 * Utility class for URL manipulation and encoding
 */
object SCSUrlUtil {

	/**
	 * Encode a request parameter.
	 *
	 * @param parameter The parameter to encode.
	 * @return The encoded parameter, or the parameter itself if parameter encoding fails.
	 */
	@JvmStatic
	fun urlEncode(parameter: String): String {
		return try {
			// URLEncoder uses form encoding with '+' for spaces; a literal '+' is already "%2B",
			// so only spaces turn into "%20": "a b+c" gives "a%20b%2Bc".
			URLEncoder.encode(parameter, "UTF-8").replace("+", "%20")
		} catch (ignored: UnsupportedEncodingException) {
			ignored.printStackTrace()
			parameter
		}
	}

	/**
	 * Method to get the base URL of a full URL.
	 * For example `http://server.example/foo.php` would return `http://server.example/`
	 *
	 * @param urlString the input URL
	 * @return the base URL of the input URL (protocol, host and the path up to and including its last "/")
	 */
	@JvmStatic
	fun getBaseUrlFromUrlString(urlString: String?): String? {
		return try {
			val url = URL(urlString)
			// Port, query and fragment are dropped; "/a/b.php" keeps "/a/", and an empty path
			// leaves no trailing slash. A malformed input gives null.
			url.protocol + "://" + url.host + url.path.substring(0, url.path.lastIndexOf("/") + 1)
		} catch (ex: MalformedURLException) {
			null
		}
	}

	/**
	 * Makes a query string from a dictionary of parameters
	 *
	 * @param parameters the key-value map
	 * @return the query string made from the dictionary (without leading '?') from a key-value map
	 * or an empty string if the input map is empty. Any parameter with a null value will be skipped.
	 */
	@JvmStatic
	fun getQueryStringFromParametersMap(parameters: Map<String, String>): String {
		val stringBuilder = StringBuilder()
		var paramValue: String
		// Entries follow the map's iteration order; only values are URL-encoded, and names go in
		// as given.
		for ((paramName, value) in parameters) {
			paramValue = value

			// skip null param
			if (paramValue != null) {
				// '&' goes only between entries, so an empty map yields an empty string.
				if (stringBuilder.isNotEmpty()) {
					stringBuilder.append("&")
				}
				stringBuilder.append("$paramName=${urlEncode(paramValue)}")
			}
		}
		return stringBuilder.toString()
	}

	/**
	 * Replace the given macros in the given url.
	 * @param url The url to process.
	 * @param macros A map with macro name as key and macro value as value. Note that the macro name is expected
	 * without surrounding brackets.
	 * @return The processed url.
	 *
	 * Example :
	 * ```` kotlin
	 * replaceMacroInUrl("https://example.com/macro?id=[IDENTIFIER]", mapOf("IDENTIFIER" to "djf103b"))
	 * // https://example.com/macro?id=djf103b
	 * ````
	 */
	@JvmStatic
	fun replaceMacroInUrl(url: String, macros: Map<String, String>): String {
		// no macro defined : return the initial url
		if (macros.isEmpty()) {
			return url
		}

		var processedUrl = url
		// Every occurrence of each "[name]" is replaced, in map order; names absent from the url
		// change nothing, and unknown macros stay in place.
		macros.forEach { (macroName, macroValue) ->
			// replace the macro in the url if it exists (it's the caller's option to always provide a complete macro map).
			processedUrl = processedUrl.replace("[$macroName]", macroValue)
		}

		return processedUrl
	}

}
