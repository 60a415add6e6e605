package com.smartadserver.android.coresdk.util

/**
 * Object containing utility methods for String.
 */
object SCSStringUtil {

    /**
     * Escapes unescaped single quotes from a string, leaving unchanged the escaped single quotes.
     * (i.e. `hello \'world'` becomes `hello \'world\'`).
     *
     * @param stringToEscape The string to escape.
     * @return The string with escaped single quotes.
     */
    @JvmStatic
    fun escapeUnescapedSingleQuotes(stringToEscape: String): String {
        // The lookbehind skips quotes already preceded by a backslash. The replacement writes a
        // literal backslash before each remaining quote.
        return stringToEscape.replace(Regex("(?<!\\\\)'"), "\\\\'")
    }
}
