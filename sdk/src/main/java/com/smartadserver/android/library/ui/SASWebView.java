package com.smartadserver.android.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.util.logging.SASLog;

/**
 * Wrapping class for a WebView, bringing extra functionality: <ul> <li>disable UI
 * scrollbars</li> </ul>
 * <p>
 * This is an internal class, do not use directly
 */
public class SASWebView extends RelativeLayout {

    private static final String TAG = SASWebView.class.getSimpleName();

    /**
     * Read and written only under this object's monitor, by destroy() and the inner WebView
     * overrides.
     */
    private boolean isDestroyed = false;

    /**
     * Internally wrapped WebView
     */

    private WebView mInternalWebView;

    /**
     * Was last call to internal WebView a call to
     * {@link WebView#loadDataWithBaseURL(String, String, String, String, String)} or
     * a non javascript {@link WebView#loadUrl(String)} ?
     */
    private boolean mLoadDataWithBaseURL = false;

    /**
     * Should JS function calls through loadUrl and evaluateJavascript be forwarded to the internal WebView ?
     * <p>They are only enabled once data has been loaded through
     * {@link #loadDataWithBaseURL(String, String, String, String, String)}.</p>
     */
    private boolean enableJsCalls = false;

    /**
     * Instantiating wrapping WebView class, this RelativeLayout being used as a UI wrapper
     * for internal WebView
     *
     * @param context
     */

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public SASWebView(Context context) {
        super(context);

        mInternalWebView = new WebView(context) {
            @Override
            public void loadUrl(String url) {
                // Locks the same monitor as destroy(), so a load cannot start while destroy()
                // runs, and any load after it is dropped instead of reaching a destroyed WebView.
                synchronized (SASWebView.this) {
                    if (!isDestroyed) {
                        super.loadUrl(url);
                    }
                }
            }

            @Override
            public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
                synchronized (SASWebView.this) {
                    if (!isDestroyed) {
                        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
                    }
                }
            }

            @Override
            public void clearView() {
                // Guarded like the loads, although this class's own clearView() loads about:blank
                // instead of calling this.
                synchronized (SASWebView.this) {
                    if (!isDestroyed) {
                        super.clearView();
                    }
                }
            }

            @Override
            public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
                boolean processed = false;

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // copy volume keys event to enclosing SASAdView
                    boolean callParent = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // if the keyboard is displayed, back key will be used to hide it only, without further processing
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                            // hideSoftInputFromWindow returns true only if it hid the keyboard;
                            // the back key reaches the parent only when no keyboard was shown.
                            callParent = !imm.hideSoftInputFromWindow(getWindowToken(), 0);
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            callParent = true;
                            break;
                    }

                    if (callParent) {
                        // Only a direct SASAdView parent gets the event; deeper nesting is not
                        // searched.
                        if (SASWebView.this.getParent() instanceof SASAdView) {
                            SASAdView parentAdView = (SASAdView) SASWebView.this.getParent();

                            // forward keyEvent to parent SASAdView
                            processed = parentAdView.onKeyPreIme(keyCode, event);
                        }
                    }
                }

                // False for key down events, other keys, or a parent that is not a SASAdView, so
                // the event goes on to normal dispatch.
                return processed;
            }
        };

        // obtain main settings object
        WebSettings webSettings = mInternalWebView.getSettings();

        // enable javascript interpretations
        webSettings.setJavaScriptEnabled(true);

        // enable plugins
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // setMediaPlaybackRequiresUserGesture exists only from API 17; the guard keeps older
        // devices from failing on the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // allow multimedia ads to play automatically
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // allow DOM Storage API operations
        webSettings.setDomStorageEnabled(true);

        // disable scrollbars
        mInternalWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Together with the overlay style above, no scrollbar is drawn in either direction.
        mInternalWebView.setVerticalScrollBarEnabled(false);
        mInternalWebView.setHorizontalScrollBarEnabled(false);

        // enable focus for EditText fields
        mInternalWebView.setFocusable(true);
        mInternalWebView.setFocusableInTouchMode(true);

        // the internal WebView fills this wrapping container
        this.addView(mInternalWebView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // make the wrapping container transparent
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Colors go to the inner WebView; the constructor calls super directly so the wrapper itself
     * stays transparent.
     */
    @Override
    public void setBackgroundColor(int color) {
        mInternalWebView.setBackgroundColor(color);
    }

    /**
     * Set a touch listener, which forwards event to internal WebView
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // The inner WebView fills this container and receives the touches, so the listener is set
        // on it.
        mInternalWebView.setOnTouchListener(onTouchListener);
    }

    /**
     * Return current WebSettings object used by internal WebView
     *
     * @return WebSettings object
     * @see WebView#getSettings()
     */
    public WebSettings getSettings() {
        return mInternalWebView.getSettings();
    }

    /**
     * Add a JavascriptInterface object to the current WebView
     *
     * @param javascriptInterface
     * @param name
     */

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object javascriptInterface, String name) {
        mInternalWebView.addJavascriptInterface(javascriptInterface, name);
    }

    /**
     * Load an url in the internal WebView
     *
     * @param url
     * @see WebView#loadUrl(String)
     */
    public void loadUrl(String url) {
        // A javascript: url clears the flag even when it is dropped below, so
        // isLoadDataWithBaseURL() reports the last call made, not the last call run.
        if (url.startsWith("javascript:")) {
            mLoadDataWithBaseURL = false;
            // javascript urls are only loaded once data has been loaded through loadDataWithBaseURL
            if (enableJsCalls) {
                mInternalWebView.loadUrl(url);
            }
        } else {
            // load url
            mLoadDataWithBaseURL = true;
            // A plain url sets the flag but does not enable JS calls; only loadDataWithBaseURL
            // does that.
            mInternalWebView.loadUrl(url);
        }
    }

    /**
     * Load data in the internal WebView
     *
     * @param baseURL
     * @param data
     * @param mimeType
     * @param encoding
     * @param historyUrl
     * @see WebView#loadDataWithBaseURL(String, String, String, String, String)
     */
    @SuppressWarnings("SameParameterValue")
    public void loadDataWithBaseURL(String baseURL, String data, String mimeType, String encoding, String historyUrl) {
        // Set before the load. enableJsCalls is only turned on after the data call returns, and no
        // shown code turns it off again, not even destroy().
        mLoadDataWithBaseURL = true;
        mInternalWebView.loadDataWithBaseURL(baseURL, data, mimeType, encoding, historyUrl);

        // enable calls to JS functions through this WebView
        enableJsCalls = true;
    }

    /**
     * Clears current internal WebView, simply by loading an "about:blank" url
     *
     * @see WebView#clearView()
     */
    public void clearView() {
        // clear current page without extra server call
        this.loadUrl("about:blank");
    }

    /**
     * Assign a new WebView client to internal WebView
     *
     * @param webViewClient
     * @see WebView#setWebViewClient(WebViewClient)
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        mInternalWebView.setWebViewClient(webViewClient);
    }

    /**
     * Assign a new WebViewChromeClient to internal WebView
     *
     * @param client
     * @see WebView#setWebChromeClient(android.webkit.WebChromeClient)
     */
    public void setWebChromeClient(WebChromeClient client) {
        mInternalWebView.setWebChromeClient(client);
    }

    /**
     * Evaluate javascript in the internal WebView, if JS calls are enabled.
     *
     * @param script
     * @param callback
     * @see WebView#evaluateJavascript(String, android.webkit.ValueCallback)
     */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {

        // When JS calls are not yet enabled the script is dropped and the callback is never
        // invoked.
        if (enableJsCalls) {
            mInternalWebView.evaluateJavascript(script, callback);
        }
    }

    /**
     * Remove the WebView cache
     *
     * @param includeDiskFiles true to include the WebView disk files, false if you want to clear only the RAM objects.
     */
    public void clearCache(boolean includeDiskFiles) {
        mInternalWebView.clearCache(includeDiskFiles);
    }

    /**
     * Destroys internal WebView
     *
     * @see WebView#destroy()
     */
    public synchronized void destroy() {

        SASLog.getSharedInstance().logDebug(TAG, "onDestroy called on webview: " + this);

        // Repeat calls do nothing. The flag is set first, under the lock, so the inner WebView's
        // overridden load methods refuse any later call; the clients are detached before the
        // WebView is destroyed.
        if (!isDestroyed) {
            isDestroyed = true;

            // remove methods associated with WebChromeClient
            mInternalWebView.setWebChromeClient(null);

            // remove methods associated with WebViewClient
            mInternalWebView.setWebViewClient(null);

            // finally destroy WebView
            mInternalWebView.destroy();
        }
    }

    /**
     * Was last call to internal WebView a call to
     * {@link WebView#loadDataWithBaseURL(String, String, String, String, String)} or a non javascript
     * {@link #loadUrl(String)} ?
     *
     * @return true if last call to internal WebView was a call to {@link
     * WebView#loadDataWithBaseURL(String, String, String, String, String)} or a non javascript
     * {@link #loadUrl(String)}, false otherwise
     */
    public boolean isLoadDataWithBaseURL() {
        return mLoadDataWithBaseURL;
    }
}
