package com.smartadserver.android.coresdk.util

/**
 * Utility class for HTML data manipulation.
 */
object SCSHtmlUtil {
	private const val HTML_WRAPPER_BEGIN =
		"<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/></head><body style=\"text-align:center;margin:0\">"
	private const val HTML_WRAPPER_END = "</body></html>"

	/**
	 * Checks for the completeness of html/head/body tags in a HTML source. If the html tag is missing, the final HTML
	 * is heavily modified : the whole source becomes the content of the body of a freshly built clean html document :
	 * `<!DOCTYPE html><html><head><meta name="viewport" content="initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no"/></head><body style="text-align:center;margin:0">{@param source}</body></html>`
	 * @param source the HTML source to correct
	 * @return the corrected HTML
	 */
	@JvmStatic
	fun correctHtml(source: String): String {
		var htmlContent = source

		// Correction of invalid <head> and <body> tags : replace all tags with their lowercase equivalent,
		// whatever their case.
		for (s in arrayOf(
			"<html", "<head", "</head>", "<body",
			"</body>", "</html>"
		)) {
			// The match ignores case and the replacement is lowercase, so "<HEAD>" becomes
			// "<head>"; the contains checks below are case-sensitive and rely on this.
			htmlContent = htmlContent.replace(s, s, true)
		}

		// check for completeness
		if (!htmlContent.contains("<html")) {
			// The wrapper already holds a head, so the check below only affects sources that had
			// their own html tag.
			htmlContent =
				HTML_WRAPPER_BEGIN + htmlContent + HTML_WRAPPER_END
		}
		if (!htmlContent.contains("</head>")) {
			// Inserts an empty head before every "<body" occurrence; without a body tag nothing
			// changes.
			htmlContent = htmlContent.replace("<body", "<head></head><body")
		}
		return htmlContent
	}

	/**
	 * Inject a javascript with its src url in the given HTML.
	 * @param source The HTML in which the JS must be injected.
	 * @param scriptUrl The javascript src.
	 * @param first Whether to inject the script right after the opening head tag (`true`)
	 * or right before the closing one (`false`).
	 */
	@JvmStatic
	fun injectJavascriptTagUrl(source: String, scriptUrl: String, first: Boolean): String {
		return injectScript(
			source,
			"<script src=\"$scriptUrl\"></script>",
			first
		)
	}

	/**
	 * Inject a JS script in the given plain HTML.
	 * @param source The HTML in which the JS must be injected.
	 * @param scriptContent The javascript content to inject.
	 * @param first Whether to inject the script right after the opening head tag (`true`)
	 * or right before the closing one (`false`).
	 */
	@JvmStatic
	fun injectJavascriptTagContent(source: String, scriptContent: String, first: Boolean): String {
		return injectScript(
			source,
			"<script>$scriptContent</script>",
			first
		)
	}

	/**
	 * Inject a <script> tag containing the given JavaScript item (either a url or some code) in the given HTML.
	 * @param htmlContent The HTML in which the JS must be injected.
	 * @param scriptToInject The javascript url or content to inject.
	 * @param replaceFirstHead Whether to inject the script right after the opening head tag (`true`)
	 * or right before the closing one (`false`).
	 */
	@JvmStatic
	private fun injectScript(
		htmlContent: String,
		scriptToInject: String,
		replaceFirstHead: Boolean
	): String {
		var processedHtml : String

		// inject script after the *opening* head tag if it exists or before the *closing* one
		processedHtml = if (replaceFirstHead) {
			// The matched opening tag, attributes included, is kept and the script follows it;
			// every match is replaced.
			"<head\\b[^>]*>".toRegex().replace(htmlContent) { it.value + scriptToInject }
		} else {
			htmlContent.replace("</head>", "$scriptToInject</head>")
		}

		// We can have no head tag, but we must have the script
		if (!processedHtml.contains(scriptToInject)) {
			if (replaceFirstHead) {
				processedHtml = "$scriptToInject$processedHtml"
			} else {
				processedHtml += scriptToInject
			}
		}
		return processedHtml
	}
}
