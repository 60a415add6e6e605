package com.smartadserver.android.coresdk.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.smartadserver.android.coresdk.network.SCSNetworkInfo;
import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.network.SCSPixelManagerInterface;
import com.smartadserver.android.coresdk.network.SCSWebviewCookieJar;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class providing util functions.
 */
@SuppressWarnings("WeakerAccess")
public class SCSUtil {

    /**
     * Class for callback of web view javascript execution
     */
    public interface StringCallback {
        void javascriptExecuted(@NonNull String param);
    }

    /**
     * Debug tag for scs log issues.
     */
    public final static String TAG = SCSUtil.class.getSimpleName();

    /**
     * Network connection info. Unknown network
     */
    public static final int NETWORK_CONNECTION_TYPE_UNKNOWN = 0;

    /**
     * Network connection info. 2G network
     */
    public static final int NETWORK_CONNECTION_TYPE_2G = 1;

    /**
     * Network connection info. 3G network
     */
    public static final int NETWORK_CONNECTION_TYPE_3G = 2;

    /**
     * Network connection info. 3GPlus network
     */
    public static final int NETWORK_CONNECTION_TYPE_3G_PLUS = 3;

    /**
     * Network connection info. HPlus network
     */
    public static final int NETWORK_CONNECTION_TYPE_H_PLUS = 4;

    /**
     * Network connection info. 4G network
     */
    public static final int NETWORK_CONNECTION_TYPE_4G = 5;

    /**
     * Network connection info. Wifi connection
     */
    public static final int NETWORK_CONNECTION_TYPE_WIFI = 6;

    /**
     * Used to enable/disable debug mode.
     */
    public static final boolean debugModeEnabled = false;

    /**
     * String for unknown user agent.
     */
    private static final String UNKNOWN_USER_AGENT = "unknownUserAgent";


    private static @Nullable Context lastKnownApplicationContext = null;

    /**
     * A null context is ignored and the previously kept application context stays.
     */
    private static void updateApplicationContext(@Nullable Context context) {
        if (context != null) {
            // The application context is kept rather than the given one, so no Activity is held by
            // this static field.
            lastKnownApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * Null until one of the methods taking a Context has been called with a non-null one.
     */
    @Nullable
    public static Context getLastKnownApplicationContext() {
        return lastKnownApplicationContext;
    }


    /**
     * Get current network connection type with performance overview.
     *
     * @return {@link #NETWORK_CONNECTION_TYPE_UNKNOWN},
     * {@link #NETWORK_CONNECTION_TYPE_2G},
     * {@link #NETWORK_CONNECTION_TYPE_3G},
     * {@link #NETWORK_CONNECTION_TYPE_3G_PLUS},
     * {@link #NETWORK_CONNECTION_TYPE_H_PLUS},
     * {@link #NETWORK_CONNECTION_TYPE_4G} or
     * {@link #NETWORK_CONNECTION_TYPE_WIFI} depending on your network.
     */
    @Deprecated
    @SuppressLint("MissingPermission")
    public static int getNetworkConnectionType() {
        return SCSNetworkInfo.getNetworkType().getValue();
    }


    /**
     * Returns whether the device is connected.
     *
     * @param context The {@link Context} providing info about the network connection.
     * @return true if the device is connected.
     */
    @Deprecated
    public static boolean isConnected(@NonNull Context context) {
        return SCSNetworkInfo.isNetworkReachable(context);
    }

    /**
     * Get current connection info.
     *
     * @return "cell" if not WIFI connection, "wifi" otherwise.
     */
    @Deprecated
    @NonNull
    public static String getConnexion() {
        return getConnection();
    }


    /**
     * Get current connection info.
     *
     * @return "cell" if not WIFI connection, "wifi" otherwise.
     */
    @Deprecated
    @NonNull
    public static String getConnection() {
        // Any type other than WIFI, including unknown or no network, reports "cell".
        return SCSNetworkInfo.getNetworkType() == SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_WIFI ? "wifi" : "cell";
    }

    /**
     * Returns the radio access technology currently in use for the data connection.
     *
     * @return the radio access technology as provided by {@link SCSNetworkInfo#getRadioAccessTechnology()}.
     */
    @Deprecated
    @Nullable
    public static String getRadioAccessTechnology() {
        return SCSNetworkInfo.getRadioAccessTechnology();
    }


    /**
     * Set to true by the first initSDK call.
     */
    public static boolean initSDKCalled = false;

    /**
     * Method to initialize the SDK utility methods.
     */
    public static void initSDK(@NonNull Context context) {

        // Runs once per process. The flag is set before the work, so if a later step throws, later
        // calls still return early and do not retry.
        if (initSDKCalled) {
            return;
        }

        initSDKCalled = true;

        // Runs before the proxy getters are usable. Until then they return null or false.
        initPlatformServicesApiProxy(context);

        // Uses the application context for the shared pixel manager.
        SCSPixelManager.getSharedInstance(context.getApplicationContext());

        final UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Read once here: isTelevision() and isAmazonFireTV() return false until initSDK has run.
        isTelevision = modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        isAmazonFireTV = context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");

    }

    /**
     * Used to remember if the Google Play Services library is available on the device.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static boolean googleAPIAvailability = false;

    /**
     * Instance of the platform api proxy. May provide location, limit tracking and advertising ID
     */
    private static Object platformServicesApiProxy = null;

    /**
     * Instance of the platform api proxy initialization.
     */
    private static synchronized void initPlatformServicesApiProxy(Context context) {

        // keep application context to prevent reference to an eventual activity context instead
        updateApplicationContext(context);

        try {
            // Throwable is caught so a missing Play Services library (NoClassDefFoundError) leaves
            // the flag false instead of crashing init.
            googleAPIAvailability = (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
        } catch (Throwable ignored) { }

        if (googleAPIAvailability) { // Google play services available

            // instantiate eqtv serviceProxy
            platformServicesApiProxy = new SCSGoogleServicesApiProxy(context);

        } else { // No google play services. Check Huawei Services.

            // Loaded by name so no compile-time dependency is needed. If the class or its
            // (Context) constructor is absent, the proxy stays null and the getters below return
            // their defaults.
            try {
                // Use reflection because no dependence on Huawei library
                @SuppressWarnings("unchecked") Class<Object> apiProxy = (Class<Object>) Class.forName("com.smartadserver.android.coresdk.util.SCSHuaweiServicesApiProxy");
                Constructor apiProxyConstructor = apiProxy.getConstructor(Context.class);
                platformServicesApiProxy = apiProxyConstructor.newInstance(context);
            } catch (Throwable ignored) { }

        }
    }


    /**
     * Returns null when no platform proxy was created or the lookup fails.
     */
    @Nullable
    public static synchronized Location getAutomaticLocation() {
        Location automaticLocation = null;
        if (platformServicesApiProxy != null) {

            // Call getPlatformLocation on object
            try {
                // getDeclaredMethod only finds methods declared on the proxy's own class, not
                // inherited ones. Any lookup or invocation failure is logged and yields null.
                final Method getPlatformLocation = platformServicesApiProxy.getClass().getDeclaredMethod("getPlatformLocation");
                automaticLocation = (Location) getPlatformLocation.invoke(platformServicesApiProxy);
            } catch (Exception e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Can not retrieve automatic location due to Exception: " + e);
            }
        }

        return automaticLocation;
    }


    /**
     * Returns the advertisingID if the ad services is available and enabled.
     *
     * @param context The {@link Context} containing information about tve advertising ID.
     * @return advertisingID if the ad services is available and enabled.
     */
    @Nullable
    public static synchronized String getAdvertisingID(@NonNull Context context) {
        // Returns null when no platform proxy was created, the call fails or the ID is all zeros.
        String advertisingID = null;
        if (platformServicesApiProxy != null) {
            try {

                // Call the getAdvertisingID method on object
                final Method getAdvertisingId = platformServicesApiProxy.getClass().getDeclaredMethod("getAdvertisingID", Context.class);
                advertisingID = (String) getAdvertisingId.invoke(platformServicesApiProxy, context);

                // An all-zero ID is reported as null, the same as an unavailable one.
                if ("00000000-0000-0000-0000-000000000000".equalsIgnoreCase(advertisingID)) {
                    advertisingID = null;
                }
            } catch (Exception e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Can not retrieve advertising ID due to Exception: " + e);
            }
        }

        return advertisingID;
    }


    /**
     * Returns true if the user has limited ad tracking.
     *
     * @param context The {@link Context} containing information about the privacy choice.
     * @return true if ad tracking is limited, false otherwise or if it can not be retrieved.
     */
    public static synchronized boolean isLimitAdTrackingEnabled(@NonNull Context context) {
        // Defaults to false when no proxy was created or the call fails.
        boolean isTrackingLimited = false;
        if (platformServicesApiProxy != null) {
            try {

                // Call the isLimitAdTrackingEnabled method on object
                final Method isLimitAdTrackingEnabled = platformServicesApiProxy.getClass().getDeclaredMethod("isLimitAdTrackingEnabled", Context.class);
                // A null result fails to unbox and lands in the catch, so the method returns
                // false.
                isTrackingLimited = (Boolean) isLimitAdTrackingEnabled.invoke(platformServicesApiProxy, context);

            } catch (Exception e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Can not retrieve limited ad tracking flag due to Exception: " + e);
            }
        }

        return isTrackingLimited;
    }


    /**
     * Default String for unknown packages.
     */
    public static final String UNKNOWN_PACKAGE = "unknown package";

    /**
     * Default String for unknown apps.
     */
    public static final String UNKNOWN_APP = "unknown app";

    /**
     * Get current app package name.
     */
    @NonNull
    public static String getAppPackageName(@NonNull Context context) {

        // keep application context to prevent reference to an eventual activity context instead
        updateApplicationContext(context);

        return context.getPackageName();

    }

    /**
     * Get current app name.
     */
    @NonNull
    public static String getAppName(@NonNull Context context) {
        // keep application context to prevent reference to an eventual activity context instead
        updateApplicationContext(context);

        // Returns the label the package manager resolves for this app's ApplicationInfo.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }


    /**
     * Returns the android_id or android_id in MD5 format depending on hashedDevice boolean.
     *
     * @param context      The {@link Context} used to read the android_id.
     * @param hashedDevice Used to know if the android_id must be returned in MD5 format.
     * @return android_id or android_id in MD5 format depending on hashedDevice boolean.
     */
    @NonNull
    public static String getUID(@NonNull Context context, boolean hashedDevice) {
        // keep application context to prevent reference to an eventual activity context instead
        updateApplicationContext(context);

        // ANDROID_ID can be null. It is replaced by sixteen zeros so the method never returns
        // null, and hashing still has input.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "0000000000000000";
        }

        if (hashedDevice) {
            try {
                // If MD5 is unavailable, the unhashed id is returned even though hashedDevice was
                // true.
                androidId = getMD5Hash(androidId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return androidId;
    }


    /**
     * Get SHA256 hash of the string passed in parameter.
     *
     * @param stringToHash The string to hash
     * @return The SHA256 hash
     */
    @NonNull
    public static String getSHA256Hash(@NonNull String stringToHash) throws NoSuchAlgorithmException {
        return getHash(stringToHash, "SHA-256");
    }

    /**
     * Get MD5 hash of the string passed in parameter.
     *
     * @param stringToHash The string to hash
     * @return The MD5 hash
     */
    @NonNull
    public static String getMD5Hash(@NonNull String stringToHash) throws NoSuchAlgorithmException {
        return getHash(stringToHash, "MD5");
    }

    /**
     * Digests the string's bytes in the platform default charset and returns lowercase hex, two
     * characters per byte: 32 characters for MD5 (16 bytes) and 64 for SHA-256 (32 bytes).
     */
    private static String getHash(String stringToHash, String hashType) throws NoSuchAlgorithmException {
        MessageDigest msgDigest = MessageDigest.getInstance(hashType);

        msgDigest.update(stringToHash.getBytes());

        byte[] messageDigest = msgDigest.digest();
        StringBuilder hashBuffer = new StringBuilder();

        for (byte aMessageDigest : messageDigest) {
            // Masking with 0xFF keeps a negative byte from sign-extending: byte -1 gives "ff"
            // rather than "ffffffff".
            String hex = Integer.toHexString(0xFF & aMessageDigest);

            // toHexString drops the leading zero, so byte 0x0A comes back as "a" and is padded
            // here to "0a" to keep every byte two characters wide.
            if (hex.length() < 2) {
                hashBuffer.append("0");
            }
            hashBuffer.append(hex);
        }

        return hashBuffer.toString();
    }


    @NonNull
    public static String getTimestamp() {
        // Produces 14 digits: day, month, four-digit year, then hour on a 12-hour clock (hh, no
        // AM/PM marker), minutes and seconds.
        SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
        return s.format(new Date());
    }


    @Deprecated
    @Nullable
    public static double[] doubleArrayFromJsonArray(@Nullable JSONArray jsonArray) {

        // Null input gives null and an empty array gives an empty result. An element that is not a
        // Number, including JSON null, throws ClassCastException out of the method.
        double[] result = null;
        if (jsonArray != null) {
            int length = jsonArray.length();

            result = new double[length];

            for (int i = 0; i < result.length; i++) {
                try {
                    result[i] = ((Number) jsonArray.get(i)).doubleValue();
                } catch (JSONException ignored) {
                }
            }
        }
        return result;
    }

    @Deprecated
    @Nullable
    public static String[] stringArrayFromJsonArray(@Nullable JSONArray jsonArray) {

        // Null input gives null. A non-string element, including JSON null, throws
        // ClassCastException out of the method.
        String[] result = null;
        if (jsonArray != null) {
            int length = jsonArray.length();

            result = new String[length];

            for (int i = 0; i < result.length; i++) {
                try {
                    result[i] = (String) jsonArray.get(i);
                } catch (JSONException ignored) {
                }
            }
        }
        return result;
    }


    // Handler to be able to run operation on UI thread
    private static Handler mainLooperHandler;

    @NonNull
    public static Handler getMainLooperHandler() {
        // Created on first use and reused afterwards. It posts to the main thread whatever thread
        // calls it.
        if (mainLooperHandler == null) {
            mainLooperHandler = new Handler(Looper.getMainLooper());
        }
        return mainLooperHandler;
    }

    

    /* ++++++++++++++++++++++++
    OkHttpClient management section
    ++++++++++++++++++++++++ */

    /**
     * Shared ok http client and the object for synchronization in its instantiation
     */
    private static OkHttpClient sharedOkHttpClient = null;
    /**
     * Separate locks let the two shared clients be built and replaced independently.
     */
    private static Object sharedOkHttpClientLock = new Object();

    /**
     * Shared ok http client without cookies and the object for synchronization in its instantiation
     */
    private static OkHttpClient sharedOkHttpClientWithoutCookies = null;
    private static Object sharedOkHttpClientWithoutCookiesLock = new Object();

    /**
     * Allows another OkHttpClient object to be used for network operations when it is available.
     * You must set the OkHttpClient instance back to null when not needed anymore
     * to ensure that it can be garbage collected by the system.
     *
     * @param okHttpClient The OkHttpClient instance to use, or null to use the SDK default OkHttpClient.
     */
    public static void setSharedOkHttpClient(@Nullable OkHttpClient okHttpClient) {
        // Passing null makes the next getSharedOkHttpClient() call build the default client again.
        synchronized (sharedOkHttpClientLock) {
            SCSUtil.sharedOkHttpClient = okHttpClient;
        }
    }

    /**
     * Allows another OkHttpClient object to be used for network operations when it is available.
     * You must set the OkHttpClient instance back to null when not needed anymore
     * to ensure that it can be garbage collected by the system.
     *
     * @param okHttpClient The OkHttpClient instance to use, or null to use the SDK default OkHttpClient.
     */
    public static void setSharedOkHttpClientWithoutCookies(@Nullable OkHttpClient okHttpClient) {
        // Passing null makes the next getSharedOkHttpClientWithoutCookies() call build the default
        // client again.
        synchronized (sharedOkHttpClientWithoutCookiesLock) {
            SCSUtil.sharedOkHttpClientWithoutCookies = okHttpClient;
        }
    }

    /**
     * Method to get the shared OkHttpClient instance used for all SCS Network operations.
     *
     * @return The shared OkHttpClient instance.
     */
    @NonNull
    public static OkHttpClient getSharedOkHttpClient() {
        synchronized (sharedOkHttpClientLock) {
            if (SCSUtil.sharedOkHttpClient == null) {
                // Built lazily under the lock so concurrent callers share one instance. Connect
                // and write time out after 10 s, read after 30 s. Cookies go through the WebView
                // cookie jar, shared with WebViews.
                SCSUtil.sharedOkHttpClient =
                        new OkHttpClient.Builder()
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .cookieJar(SCSWebviewCookieJar.getSingleInstance())
                                .addNetworkInterceptor(
                                        new Interceptor() {
                                            // As a network interceptor this runs on each request
                                            // actually sent, after redirects, and replaces any
                                            // caller-supplied User-Agent with the value of
                                            // getUserAgent().
                                            @Override
                                            public @NonNull
                                            Response intercept(@NonNull Chain chain) throws IOException {

                                                //create a new header with the user agent info and replace the existing User-Agent header with it
                                                Headers headers = chain.request().headers().newBuilder()
                                                        .removeAll(USER_AGENT_PARAM)
                                                        .addUnsafeNonAscii(USER_AGENT_PARAM, getUserAgent())
                                                        .build();

                                                //create a new request with proper User-Agent info and use it in for chain.proceed
                                                Request requestWithSystemUserAgent = chain.request().newBuilder()
                                                        .headers(headers).build();

                                                return chain.proceed(requestWithSystemUserAgent);

                                            }
                                        })
                                .build();

            }
            return SCSUtil.sharedOkHttpClient;
        }

    }

    /**
     * Method to get the shared OkHttpClient instance used for all SCS Network operations that do not require cookies.
     *
     * @return The shared OkHttpClient instance.
     */
    @NonNull
    public static OkHttpClient getSharedOkHttpClientWithoutCookies() {
        synchronized (sharedOkHttpClientWithoutCookiesLock) {
            if (SCSUtil.sharedOkHttpClientWithoutCookies == null) {
                // Same timeouts and User-Agent rewrite as the shared client, but with no cookie
                // jar, so cookies are neither sent nor stored.
                SCSUtil.sharedOkHttpClientWithoutCookies =
                        new OkHttpClient.Builder()
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .addNetworkInterceptor(
                                        new Interceptor() {
                                            @Override
                                            public @NonNull
                                            Response intercept(@NonNull Interceptor.Chain chain) throws IOException {

                                                //create a new header with the user agent info and replace the existing User-Agent header with it
                                                Headers headers = chain.request().headers().newBuilder()
                                                        .removeAll(USER_AGENT_PARAM)
                                                        .addUnsafeNonAscii(USER_AGENT_PARAM, getUserAgent())
                                                        .build();

                                                //create a new request with proper User-Agent info and use it in for chain.proceed
                                                Request requestWithSystemUserAgent = chain.request().newBuilder()
                                                        .headers(headers).build();

                                                return chain.proceed(requestWithSystemUserAgent);


                                            }
                                        })
                                .build();

            }
            return SCSUtil.sharedOkHttpClientWithoutCookies;
        }

    }


    private static final String USER_AGENT_PARAM = "User-Agent";

    @NonNull
    public static String getUserAgent() {

        String userAgentDefault = System.getProperty("http.agent");

        // Falls back to a fixed string when the http.agent system property is not set.
        return (userAgentDefault != null) ? userAgentDefault : "unkown user agent";

    }


    /* ++++++++++++++++++++++++
    Pixels handling
    ++++++++++++++++++++++++ */

    /**
     * Method to call a list of pixels with a particular error code
     *
     * @param errorPixelUrlList The list of error pixel urls containing a ERRORCODE macro to replace with the error code
     * @param errorCode         The error code to send in error pixels
     * @param iScsPixelManager  The SCSPixelManager used to call the pixels
     */
    public static void callErrorPixels(@NonNull List<String> errorPixelUrlList, int errorCode, @Nullable SCSPixelManagerInterface iScsPixelManager) {

        // Without a pixel manager no pixel is called.
        if (iScsPixelManager == null) {
            return;
        }

        Map<String, String> macros = new HashMap<>();
        // Every URL in the list gets the same ERRORCODE value, e.g. errorCode 403 replaces the
        // macro with "403".
        macros.put("ERRORCODE", String.valueOf(errorCode));

        for (String errorPixelUrl : errorPixelUrlList) {
            // The macro map is applied to each URL before it is called.
            errorPixelUrl = SCSUrlUtil.replaceMacroInUrl(errorPixelUrl, macros);
            iScsPixelManager.callPixel(errorPixelUrl, true);
        }

    }


    /* ++++++++++++++++++++++++
    Macro utilities
    ++++++++++++++++++++++++ */

    /**
     * Method to replace macros in URLs.
     *
     * @param urlString The URL String used. May contain macros
     * @param macros    A Map containing for each kept key the value that will be replaced. Original values must be url encoded.
     * @return The new URL String with the keyed macros replaced by their values
     * @deprecated Use {@link SCSUrlUtil#replaceMacroInUrl(String, Map)} instead
     */
    @Deprecated
    @NonNull
    public static String replaceMacroInUrl(@NonNull String urlString, @NonNull Map<String, String> macros) {
        return SCSUrlUtil.replaceMacroInUrl(urlString, macros);
    }

    /**
     * Creates a query string from a URL's parameters expressed by a Map
     *
     * @param parametersMap The Map object containing the parameters to use to build the String.
     * @return The query String
     * @deprecated Use {@link SCSUrlUtil#getQueryStringFromParametersMap(Map)} instead
     */
    @Deprecated
    @NonNull
    public static String getQueryStringFromParametersMap(@NonNull Map<String, String> parametersMap) {
        return SCSUrlUtil.getQueryStringFromParametersMap(parametersMap);
    }

    /**
     * @param stringToURLEncode String to URL Encode
     * @return The encoded string
     * @deprecated Use {@link SCSUrlUtil#urlEncode(String)} instead
     */
    @Deprecated
    @NonNull
    public static String URLEncode(@NonNull String stringToURLEncode) {
        return SCSUrlUtil.urlEncode(stringToURLEncode);
    }


    @NonNull
    public static <T> JSONObject mapToSortedJSONObject(@NonNull Map<String, T> map) throws JSONException {

        // Get all keys and sort them
        ArrayList<String> sortedKeys = new ArrayList<>(map.keySet());
        // Keys are inserted in ascending String order, uppercase before lowercase: {"b","A","a"}
        // gives "A","a","b". Keys must be non-null for the sort. A null value makes put() leave
        // that key absent.
        Collections.sort(sortedKeys);

        // create result
        JSONObject jsonObject = new JSONObject();
        // Values are put as-is, so their JSON form follows JSONObject.put rules.
        for (String key : sortedKeys) {
            jsonObject.put(key, map.get(key));
        }

        return jsonObject;

    }


    private static boolean isTelevision = false;
    private static boolean isAmazonFireTV = false;

    // method to identify TV or Amazon Fire TV

    public static boolean isTelevision() {
        // Value detected from the UI mode at initSDK time.
        return isTelevision;
    }

    public static boolean isAmazonFireTV() {
        // Value detected from a system feature check at initSDK time.
        return isAmazonFireTV;
    }

    /* ++++++++++++++++++++++++
    WebView utilities
    ++++++++++++++++++++++++ */

    /**
     * To execute a JS piece of code on a webview
     *
     * @param webView     The WebView object on which to apply the javascript
     * @param javascript  The javascript code
     * @param runAfterwards (OPTIONAL) To run something after the javascript execution
     */
    public static void executeJavascriptOnWebView(@Nullable final WebView webView, @Nullable final String javascript, @Nullable final StringCallback runAfterwards) {
        // A null WebView, or null or empty script, does nothing, and the callback is not invoked.
        if ((webView == null) || (javascript == null) || (javascript.length() == 0)) {
            return;
        }

        // Always posted, even from the UI thread, so the script runs asynchronously on the main
        // thread and this method returns before it executes.
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // Called on the main thread with the result string the WebView reports for
                        // the script.
                        if (runAfterwards != null) {
                            runAfterwards.javascriptExecuted(s);
                        }
                    }
                });
            }
        });
    }

    /**
     * To know if the execution is on the UI thread
     */
    public static boolean isUIThread() {
        // A thread without a Looper has myLooper() null and is reported as not the UI thread.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }
}
