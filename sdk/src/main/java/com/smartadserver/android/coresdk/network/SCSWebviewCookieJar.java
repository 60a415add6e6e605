/*
 * Bridges OkHttp's CookieJar to Android's WebView CookieManager. Cookies that OkHttp receives are
 * written into the CookieManager under the request URL. Cookies for a request are read back from
 * it and parsed into OkHttp cookies. Any exception from CookieManager, as on devices without
 * WebView, is logged and treated as no cookies.
 */
package com.smartadserver.android.coresdk.network;

import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar over the WebView cookie store, so that HTTP calls and WebViews share cookies.
 */
public class SCSWebviewCookieJar implements CookieJar {

    /**
     * Created lazily on first use; getSingleInstance is synchronized, so one instance serves all
     * callers.
     */
    @Nullable
    private static SCSWebviewCookieJar singleInstance;

    @NonNull
    public static synchronized SCSWebviewCookieJar getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new SCSWebviewCookieJar();
        }
        return singleInstance;
    }

    @Override
    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                // Cookie.toString gives the Set-Cookie form with its attributes, which is the form
                // setCookie takes.
                cookieManager.setCookie(url.toString(), cookie.toString());
            }
        } catch (Exception e) {
            // no WebView on this device: cookies are not kept
            SCSLog.getSharedInstance().logDebug("SCSWebviewCookieJar", "Cannot save cookies: " + e);
        }
    }

    @NonNull
    @Override
    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        String cookieHeader = null;
        try {
            // getCookie returns the request header form "name=value; name=value", which carries no
            // attributes.
            cookieHeader = CookieManager.getInstance().getCookie(url.toString());
        } catch (Exception e) {
            SCSLog.getSharedInstance().logDebug("SCSWebviewCookieJar", "Cannot load cookies: " + e);
        }
        if (cookieHeader == null || cookieHeader.isEmpty()) {
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<>();
        // Each ";"-separated pair is parsed against the request URL, so "a=1; b=2" gives cookies a
        // and b, and a pair that Cookie.parse rejects is dropped. With no attributes, the parsed
        // cookies are host-only and non-persistent.
        for (String part : cookieHeader.split(";")) {
            Cookie cookie = Cookie.parse(url, part.trim());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
