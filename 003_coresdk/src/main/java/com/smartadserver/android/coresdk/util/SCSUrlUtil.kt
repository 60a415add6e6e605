package com.smartadserver.android.coresdk.util

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

object SCSUrlUtil {
    /**
     * url-encode a string
     * @return encoded string
     */
    @JvmStatic
    fun urlEncode(parameter: String): String {
        return try {
            // URLEncoder turns spaces into "+" and encodes a literal plus as "%2B". Replacing "+"
            // therefore only affects spaces. Example: "a b+c" gives "a%20b%2Bc".
            URLEncoder.encode(parameter, "UTF-8").replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            parameter
        }
    }

    @JvmStatic
    fun getBaseUrlFromUrlString(urlString : String?) : String?
    {
        try
        {
            // A null or malformed string throws MalformedURLException, so the method returns null.
            val url = URL(urlString)

            val firstPart = url.protocol  + "://" + url.host
            val path =  url.path
            val lastIndexOfSlash = path.lastIndexOf("/")
            val secondPart = url.path.substring(0, lastIndexOfSlash + 1)

            return "$firstPart$secondPart"
        }
        catch (e : MalformedURLException)
        {
            return null
        }
    }

    /**
     * Creates a query string from a dictionary of query string keys/values
     * @param parameters the parameters map
     * @return the query string
     */
    @JvmStatic
    fun getQueryStringFromParametersMap(parameters: Map<String, String>): String {
        val queryString = StringBuilder()

        for ((key, value) in parameters) {
            if (value != null) {
                // Keys are appended unencoded and values are encoded. Pairs follow the map's
                // iteration order. An empty map gives "".
                if (queryString.isNotEmpty()) {
                    queryString.append("&")
                }
                queryString.append(key + "=" + urlEncode(value))
            }
        }
        return queryString.toString()
    }

    /**
     * Replaces macro placeholders (in following format [MACRO_NAME]) in given url with the given macro value
     * @param url    the url on which macros must be replaced
     * @param macros macro names MUST match format of the macro wchich will be replace in the url
     * @return the input url with macros replaced by corresponding values
     */
    @JvmStatic
    fun replaceMacroInUrl(url: String, macros: Map<String, String>) : String
    {
        if (macros.isEmpty())
        {
            return url
        }

        var urlResult = url

        for((key, value) in macros)
        {
            val macroSTring = "[$key]"

            // Every occurrence is replaced, one key at a time in map order. A value containing
            // another placeholder may be replaced by a later key. Values are inserted without
            // encoding.
            urlResult = urlResult.replace(macroSTring, value)
        }

        return urlResult
    }

}
