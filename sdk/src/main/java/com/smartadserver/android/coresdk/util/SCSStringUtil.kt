package com.smartadserver.android.coresdk.util

/**
 * Utility class for String manipulation.
 */
object SCSStringUtil {

	/**
	 * Escapes the single quotes not already escaped in the given string.
	 *
	 * @param stringToEscape the string to process
	 * @return the string without any single-quote (') not already escaped by a backslash (\)
	 */
	@JvmStatic
	fun escapeUnescapedSingleQuotes(stringToEscape: String): String {
		// The lookbehind skips quotes already preceded by a backslash: "it's" becomes "it\'s",
		// while "it\'s" stays as is.
		return stringToEscape.replace("(?<!\\\\)'".toRegex(), "\\\\'")
	}

}
