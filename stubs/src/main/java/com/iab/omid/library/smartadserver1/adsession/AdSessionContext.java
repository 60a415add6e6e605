/*
 * Stand-in for the Open Measurement partner SDK (no registry here serves it): only the members the
 * core's Open Measurement manager calls, keeping the SDK's session rules. It measures nothing;
 * it logs each session event under the tag "OMID".
 */
package com.iab.omid.library.smartadserver1.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final List<VerificationScriptResource> verificationScriptResources;

    private AdSessionContext(Partner partner, WebView webView, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.webView = webView;
        this.verificationScriptResources = resources;
    }

    /**
     * contentUrl and customReferenceData are discarded in this stub, whereas the SDK keeps both in
     * the context.
     */
    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, new ArrayList<VerificationScriptResource>());
    }

    /**
     * contentUrl and customReferenceData are discarded here as well.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || omidJsScriptContent.isEmpty() || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner, OM SDK JS script content and verification resources are required");
        }
        return new AdSessionContext(partner, null, new ArrayList<>(verificationScriptResources));
    }
}
