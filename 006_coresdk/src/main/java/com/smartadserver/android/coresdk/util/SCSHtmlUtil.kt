package com.smartadserver.android.coresdk.util

/**
 * Object containing utility for HTML code analysis and corrections.
 */
object SCSHtmlUtil {

    /**
     * HTML wrapping for fragments
     */
    private const val HTML_WRAPPER_BEGIN = "<!DOCTYPE html><html><head>"+
            "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>"+
            "</head><body style=\"text-align:center;margin:0\">"
    private const val HTML_WRAPPER_END = "</body></html>"

    /**
     * Transform any html source to a correct html code by adding head and body tag if they are not in the original code.
     * Handles case insensitive html, head and body tags.
     *
     * @param source the original code to correct.
     *
     * @return the corrected html code.
     */
    @JvmStatic
    fun correctHtml(source: String): String {
        var correctedHtml = source

        // html to lowercase
        val tags = arrayOf("<html", "<head", "</head>", "<body", "</body>", "</html>")
        // Case-insensitive replace rewrites each tag opener to lowercase, for example "<HEAD>" to
        // "<head>". This lets the case-sensitive contains checks below match any casing.
        for (tag in tags) {
            correctedHtml = correctedHtml.replace(tag, tag, true)
        }

        // Wrap the html in a 'html' and 'body' tags if it is a partial code
        if (!correctedHtml.contains("<html")) {
            // The wrapper already carries a head, so the empty-head insertion below is skipped for
            // wrapped fragments.
            correctedHtml = HTML_WRAPPER_BEGIN + correctedHtml + HTML_WRAPPER_END
        }

        // Add an empty 'head' tag before the 'body' tag if there is no 'head' tag
        if (!correctedHtml.contains("</head>")) {
            // Replaces every "<body" occurrence. If there is no "<body" at all, the code is left
            // unchanged.
            correctedHtml = correctedHtml.replace("<body", "<head></head><body")
        }

        return correctedHtml
    }


    /**
     * Inject source URL JS tag to html code.
     * If no head tag is found, the tag is added at the beginning or the end of the code.
     *
     * @param source the html code to modify.
     * @param scriptUrl the source URL for the JS tag to inject.
     * @param first if true injects the tag at the beginning of the `HEAD` tag, else at its end.
     *
     * @return the html code updated with the injected tag code.
     */
    @JvmStatic
    fun injectJavascriptTagUrl(source: String, scriptUrl: String, first: Boolean): String {
        val tag = "<script src=\"$scriptUrl\"></script>"
        return injectScript(source, tag, first)
    }

    /**
     * Inject JS code to html code.
     * If no head tag is found, the tag is added at the beginning or the end of the code.
     *
     * @param source the html code to modify.
     * @param scriptContent the content of the script to inject.
     * @param first if true injects the tag at the beginning of the `HEAD` tag, else at its end.
     *
     * @return the html code updated with the injected code.
     */
    @JvmStatic
    fun injectJavascriptTagContent(source: String, scriptContent: String, first: Boolean): String {
        val tag = "<script>$scriptContent</script>"
        return injectScript(source, tag, first)
    }

    private fun injectScript(source: String, scriptToInject: String, first: Boolean): String {
        // "$1" puts the matched opening head tag back, so the script lands right after it. That
        // includes any attributes on the tag.
        var modifiedHtml = if (first) source.replace(Regex("(<head\\b[^>]*>)"), "$1" + Regex.escapeReplacement(scriptToInject)) else source.replace(
            "</head>",
            scriptToInject + "</head>"
        )

        // Injection is detected by searching for the script text itself. Its absence means no head
        // tag was matched.
        if (!modifiedHtml.contains(scriptToInject)) {
            // no head tag found, we add the js tag at the beginning or the end of source
            modifiedHtml = if (first) scriptToInject + modifiedHtml else modifiedHtml + scriptToInject
        }

        return modifiedHtml
    }
}
