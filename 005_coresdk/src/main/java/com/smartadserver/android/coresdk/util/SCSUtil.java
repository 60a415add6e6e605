package com.smartadserver.android.coresdk.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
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

import java.io.IOException;
import java.lang.reflect.Constructor;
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
 * Class that defines a number of utility helpers.
 */
public class SCSUtil {

    /**
     * Log tag string
     */
    public static final String TAG = SCSUtil.class.getSimpleName();

    /**
     * int used accross the SDK class to identify the connection with UNKNOW type
     */
    public static final int NETWORK_CONNECTION_TYPE_UNKNOWN = 0;

    /**
     * int used accross the SDK class to identify the connection with 2G type
     */
    public static final int NETWORK_CONNECTION_TYPE_2G = 1;

    /**
     * int used accross the SDK class to identify the connection with 3G type
     */
    public static final int NETWORK_CONNECTION_TYPE_3G = 2;

    /**
     * int used accross the SDK class to identify the connection with 3G+ type
     */
    public static final int NETWORK_CONNECTION_TYPE_3G_PLUS = 3;

    /**
     * int used accross the SDK class to identify the connection with H+ type
     */
    public static final int NETWORK_CONNECTION_TYPE_H_PLUS = 4;

    /**
     * int used accross the SDK class to identify the connection with 4G type
     */
    public static final int NETWORK_CONNECTION_TYPE_4G = 5;

    /**
     * int used accross the SDK class to identify the connection with WIFI type
     */
    public static final int NETWORK_CONNECTION_TYPE_WIFI = 6;

    /**
     * Display debug informations when calling callDebugLog(String)
     */
    public static boolean debugModeEnabled = true;

    /**
     * Last known {@link Context} used
     */
    @Nullable
    private static Context lastKnownApplicationContext = null;


    /**
     * Update the current application {@link Context}
     * @param context current {@link Context}
     */
    private static void updateApplicationContext(@Nullable Context context){

        // Only the application context is stored, so this static field never keeps an Activity
        // alive after it is destroyed.
        if(context != null){
            lastKnownApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * Get the last known application {@link Context} used
     * Warning:
     *      This method should be used with great care. ie  no view creation with it
     *      It should only be used for specific non UI dependent cases
     *
     * @return the {@link Context} or null if no context have been set yet
     */
    @Nullable
    public static Context getLastKnownApplicationContext(){
        // Stays null until initSDK, getAppPackageName, getAppName or getUID has been called with a
        // non-null context.
        return lastKnownApplicationContext;
    }

    /***** NETWORK ***** <- TO DELETE */

    /**
     * @deprecated Will be removed in future release.
     * Check network access permissions (i.e ACCESS_NETWORK_STATE & INTERNET)
     * hidden method call if internet is disabled
     *      -> leads to warnings but do not corrupt app flow
     *      or exception if ACCESS_NETWORK_STATE is disabled
     * @return int
     *      network type: {@link #NETWORK_CONNECTION_TYPE_4G}, etc.
     *      return SCSUtil.NETWORK_CONNECTION_TYPE_UNKNOWN, if device is offline
     */
    @SuppressLint("MissingPermission")
    @Deprecated
    public static int getNetworkConnectionType() {
        return SCSNetworkInfo.getNetworkType().getValue();

    }

    /**
     *
     * @param context current {@link Context}
     * @deprecated Will be removed in future release. Please use {@link SCSNetworkInfo#isNetworkReachable(Context)} instead
     * Test if network is reachable (activated and with access to the network)
     * @return  boolean
     */
    @Deprecated
    public static boolean isConnected(@NonNull Context context) {

        return SCSNetworkInfo.isNetworkReachable(context);
    }

    /**
     * @deprecated Will be removed in future release. Please use {@link #getConnection()} instead
     * Fix typo in method name
     * See {@link #getConnection()}
     */
    @NonNull
    @Deprecated
    public static String getConnexion() {
        return getConnection();
    }

    /**
     * @deprecated Will be removed in future release. Please use {@link SCSNetworkInfo#getNetworkType()} instead.
     * Method to know type of connection : wifi or cell
     * @return "wifi" if network is WIFI else "cell"
     */
    @NonNull
    @Deprecated
    public static String getConnection() {
        // Anything other than WiFi returns "cell", including an offline device.
        return SCSNetworkInfo.getNetworkType() == SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_WIFI ? "wifi" : "cell";
    }

    /**
     * @deprecated ill be removed in future release. Please use {@link SCSNetworkInfo#getRadioAccessTechnology()} ()} instead
     * Return details about the transport technology used by the current data connection.
     * Possibles values:
     *  LTE_RX, HSDPA, EvDo_A...
     * See constants of {@link android.telephony.TelephonyManager}
     * @return string describing the standard technology; null if network is not connected
     */
    @Nullable
    @Deprecated
    public static String getRadioAccessTechnology() {
        return SCSNetworkInfo.getRadioAccessTechnology();
    }

    /***** TOOLS ******/
    /**
     * Init SCSUtil components (automatic location services needed Google PlayServices for example) or if platform is a TV
     * /!\ MUST be called before using getAutomaticLocation() or getAdvertisingID()
     * /!\ ApiClient requires a context
     * @param context {@link Context}
     */
    /**
     * Whether initSDK has already been called
     */
    public static boolean initSDKCalled = false;

    /**
     * Init specific Smart Core Framework systems.
     *
     * This method has to be called at SDK initialization before any ad call.
     *
     * @param context application context
     */
    public static void initSDK(@NonNull Context context) {

        // Only allow to call initSDK once
        if (initSDKCalled) {
            // Every call after the first returns here, whatever context it passes.
            return;
        }

        // The flag is set before any of the work below, so if a later step throws, initSDK is not
        // run again.
        initSDKCalled = true;

        // Init plateforme Api Proxy to be able to request location service if needed
        initPlaftormServicesApiProxy(context);

        // Immediate webview CookieManager creation to allow cookie sharing between OKHTTP and webviews
        SCSWebviewCookieJar.getSingleInstance();

        // Init PixelManager for queueing and sending queued Pixels
        SCSPixelManager.getSharedInstance(context.getApplicationContext());

        // Check whether the device is a TV or not
        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
        // The TV and FireTV flags are computed only here, so isTelevision() and isAmazonFireTV()
        // return false until initSDK has run.
        isTelevision = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

        // Check whether the device is an Amazon FireTV
        isAmazonFireTV = context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /**
     * boolean representing the Google API availability or not
     */
    private static boolean googleAPIAvailability = false;

    /**
     * Constant containing default name of the application package
     * Default: unknown package
     */
    public static final String UNKNOWN_PACKAGE = "unknown package";

    /**
     * Constant containing default name of an application
     * Default: unknown app
     */
    public static final String UNKNOWN_APP = "unknown app";

    /**
     * Init {@link com.smartadserver.android.coresdk.util.SCSPlaftormServicesApiProxy} if it has never been initialized yet
     * @param context context
     */
    private static synchronized void initPlaftormServicesApiProxy(Context context) {

        // The context is recorded on every call, even when the proxy already exists.
        updateApplicationContext(context);

        // The proxy is built at most once. If both the Google and the reflective attempts fail, it
        // stays null, and the location, advertising ID and limit-ad-tracking getters return null
        // or false.
        if(plaftormServicesApiProxy == null) {
            try {
                // Throwable is caught because the Play Services classes may be missing at runtime,
                // which raises NoClassDefFoundError rather than an Exception.
                // googleAPIAvailability then stays false and the code falls through to the
                // reflective attempt.
                googleAPIAvailability = (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
            } catch (Throwable e) {
                //get a java.lang.NoClassDefFoundError exeption
            }

            // Google Mobile Service available
            if (googleAPIAvailability) {

                SCSUtil.plaftormServicesApiProxy = new SCSGoogleServicesApiProxy(context);
            }
            // Try with Huawei Mobile Service
            else {

                try {
                    // The class is loaded by name, so it does not have to be on the classpath. It
                    // must have a public constructor taking a Context and implement
                    // SCSPlaftormServicesApiProxy. Any failure, including the cast, is caught and
                    // leaves the proxy null.
                    Class<?> clazz = Class.forName("com.smartadserver.android.coresdk.util.SCSHuaweiServicesApiProxy" );

                    // Create a constructor that receives a Context as parameter
                    Constructor<?> ctor = clazz.getConstructor(Context.class);

                    // Instantiate class
                    SCSUtil.plaftormServicesApiProxy = (SCSPlaftormServicesApiProxy)ctor.newInstance(context);

                } catch (Throwable e) {
                    // Huawei library failed to load.
                    // This is a welcomed failure and might just mean the host application is not using a Huawei library or the library is not in the classpath
                }
            }
        }
    }

    /**
     * Object providing location based services.
     * Can be a Google or Huawei Api Proxy
     */
    private static SCSPlaftormServicesApiProxy plaftormServicesApiProxy = null;


    /**
     * Defines if the device is a TV device
     * see {@link #isTelevision()}
     */
    private static boolean isTelevision = false;

    /**
     * Defines if the device is an Amazon FireTV
     * see {@link #isAmazonFireTV()}
     */
    private static boolean isAmazonFireTV = false;

    /**
     * Get device's detected location
     *
     * @see SCSPlaftormServicesApiProxy#getPlatformLocation()
     *
     * @return {@link Location} containing detected position, or null if no platform services proxy is available.
     */
    @Nullable
    public static synchronized Location getAutomaticLocation() {

        // Like the other proxy getters, this is static synchronized and shares the SCSUtil class
        // lock. A slow advertising ID lookup on another thread therefore blocks this call.
        Location location = null;

        if(plaftormServicesApiProxy != null) {
            location = plaftormServicesApiProxy.getPlatformLocation();
        }

        return location;
    }

    /**
     * Gets Google/Huawei Advertising ID.
     *
     * Advertising IDs are supported by Google Mobile Services and Huawei Mobil Services
     *
     * If you must use an ad ID, use the Google Mobile Services SDK or Huawei Mobil Services SDK and call the getAdvertisingId() method.
     * If not using GMS or HMS SDK, you must use device based ID.
     *
     * <b>Warning:</b> This method should <b>not</b> be called from the UI Thread.
     *
     * @param context Context
     * @return String
     *         Advertising ID string representation.
     *         Returns null if no platform services proxy is available.
     *         Returns null if the advertising ID is the zeroed ID.
     */
    @Nullable
    public static synchronized String getAdvertisingID(@NonNull Context context) {

        String adId = null;

        if(plaftormServicesApiProxy != null) {
            // May block on platform services. The class lock is held for the whole call.
            adId = plaftormServicesApiProxy.getAdvertisingID(context);

            // a zeroed ID is not a valid advertising ID
            if ("00000000-0000-0000-0000-000000000000".equalsIgnoreCase(adId)) {
                // The comparison ignores case, so an upper-case zeroed ID is dropped as well. A
                // null returned by the proxy stays null, because equalsIgnoreCase(null) is false.
                adId = null;
            }
        }

        return adId;
    }

    /**
     * Indicates whether 'Limit Ad Tracking' is enabled or not.
     * This property is retrieved from Google Play Services or Huawei Mobile Services.
     *
     * <b>Warning:</b> This method should <b>not</b> be called from the UI Thread.
     *
     * @param context Context
     * @return this is a best effort operation, it will return false in any error cases or if Google Play Services and HMS are not available.
     */
    public static synchronized boolean isLimitAdTrackingEnabled(@NonNull Context context){

        // Defaults to false when no proxy exists.
        boolean isLATEnabled = false;

        if(plaftormServicesApiProxy != null) {
            isLATEnabled = plaftormServicesApiProxy.isLimitAdTrackingEnabled(context);
        }

        return isLATEnabled;
    }

    /**
     * Get current app's package name
     *
     * @param context current {@link Context}
     * @return  The returned string is the application's package name.
     */
    @NonNull
    public static String getAppPackageName(@NonNull Context context) {
        updateApplicationContext(context);

        // Also records the application context as a side effect.
        return context.getPackageName();
    }

    /**
     * Get name of current application
     *
     * @param context {@link Context}
     * @return The returned string is the application's app name.
     */
    @NonNull
    public static String getAppName(@NonNull Context context) {
        updateApplicationContext(context);

        final PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel((context.getApplicationInfo())).toString();
    }

    /**
     * Retrieve android device ID
     *
     * @see android.provider.Settings.Secure#ANDROID_ID
     *
     * @param context current {@link Context}
     * @param encrypt boolean true to hash UID in MD5
     *
     * @return uID or
     *      "0000000000000000" if that fails
     *      the unhashed uID if getMD5Hash(uID) fails with NoSuchAlgorithmException
     */
    @NonNull
    public static String getUID(@NonNull Context context, boolean encrypt) {
        updateApplicationContext(context);

        // ANDROID_ID can be null. The fallback below keeps the return value non-null. With encrypt
        // set, every device without an ID hashes to the same value.
        String uID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (uID == null) {

            uID = "0000000000000000";
        }

        if (encrypt) {
            try {
                // If MD5 is unavailable, the exception is swallowed and the unhashed ID is
                // returned.
                uID = getMD5Hash(uID);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return uID;
    }

    /**
     * Calculate SHA-256 Hash.
     *
     * @param param string to encrypt
     * @return String containing SHA-256 Hash
     * @throws NoSuchAlgorithmException if the algorithm is not available
     */
    @NonNull
    public static String getSHA256Hash(@NonNull String param) throws NoSuchAlgorithmException {
        return getHash(param, "SHA-256");
    }

    /**
     * Calculate MD5 hash.
     *
     * @param param string to encrypt
     * @return String containing MD5 Hash
     * @throws NoSuchAlgorithmException if the algorithm is not available
     */
    @NonNull
    public static String getMD5Hash(@NonNull String param) throws NoSuchAlgorithmException {
        return getHash(param, "MD5");
    }

    /**
     * Calculate Hash
     *
     * @param param     string to encrypt
     * @param algorithm encryption algorithm (SHA-256, MD5, ...)
     * @return String containing Hash
     * @throws NoSuchAlgorithmException if the algorithm is not available
     */
    private static String getHash(String param, String algorithm)
            throws NoSuchAlgorithmException {

        MessageDigest msgDigest = MessageDigest.getInstance(algorithm);
        // getBytes() uses the default charset, which is UTF-8 on Android, so non-ASCII input is
        // hashed as its UTF-8 bytes.
        msgDigest.update(param.getBytes());
        // MD5 yields 16 bytes, giving 32 hex characters. SHA-256 yields 32 bytes, giving 64 hex
        // characters.
        byte messageDigest[] = msgDigest.digest();

        // Create Hex String
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            // The mask turns the signed byte into 0..255. Without it, byte -1 would print as
            // "ffffffff" instead of "ff".
            String h = Integer.toHexString(0xFF & messageDigest[i]);
            // Pads single-digit values so every byte takes exactly two characters, e.g. byte 10
            // gives "a", which becomes "0a". Without padding, the output length would vary.
            while (h.length() < 2) {
                h = "0" + h;
            }
            hexString.append(h);
        }
        return hexString.toString();
    }

    /**
     * Generate timestamp as ddMMyyyyhhmmss.
     *
     * @return String
     */
    @NonNull
    public static String getTimestamp() {
        // A new formatter is created on every call, so no SimpleDateFormat instance is shared
        // between threads. The result is 14 digits with no separators, in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyhhmmss");
        return df.format(new Date());
    }

    /**
     * Converts a json jsonArrayFromJsonArray to an array of double
     * @param jsonArray {@link JSONArray} to convert
     * @return double[] containing json jsonArrayFromJsonArray elements, or null if error
     */
    @Deprecated
    @Nullable
    public static double[] doubleArrayFromJsonArray(@Nullable JSONArray jsonArray) {

        double[] arr = null;

        if (jsonArray != null) {
            // The result always has the same length as the input. An empty array gives an empty
            // array, not null. Entries whose get throws JSONException keep the default 0.0.
            arr = new double[jsonArray.length()];
            for (int i = 0; i < arr.length; i++) {
                try {
                    arr[i] = ((Number) jsonArray.get(i)).doubleValue();
                } catch (JSONException e) {

                }
            }
        }
        return arr;
    }

    /**
     * Converts a json jsonArrayFromJsonArray to an array of String
     * @param jsonArray {@link JSONArray} to convert
     * @return String[] containing json jsonArrayFromJsonArray elements, or null if error
     */
    @Deprecated
    @Nullable
    public static String[] stringArrayFromJsonArray(@Nullable JSONArray jsonArray) {

        String[] arr = null;

        if (jsonArray != null) {

            // An empty array gives an empty array. Entries whose get throws JSONException stay
            // null.
            arr = new String[jsonArray.length()];
            for (int i = 0; i < arr.length; i++) {
                try {
                    arr[i] = (String)jsonArray.get(i);
                } catch (JSONException e) {

                }
            }
        }
        return arr;
    }

    /**
     * Handler used for main thread.
     */
    private static Handler mainLooperHandler;

    /**
     * Provide a {@link Handler} for main application looper
     * @return {@link Handler}
     */
    @NonNull
    public static Handler getMainLooperHandler(){

        if(mainLooperHandler == null){

            // Runnables posted to this handler run on the UI thread, whichever thread posts them.
            mainLooperHandler = new Handler(Looper.getMainLooper());
        }

        return mainLooperHandler;
    }


    /***** OKHTTP ******/

    /**
     * Global static okhttp client object.
     */
    private static OkHttpClient sharedOkHttpClient = null;

    /**
     * Object synchronized lock object used for {@link #setSharedOkHttpClient(OkHttpClient)} and {@link #getSharedOkHttpClient()} method
     */
    private static Object sharedOkHttpClientLock = new Object();


    /**
     * Set optional shared OkHttpClient. If not set, the SDK will create its own.
     *
     * @param okHttpClient the OkHttpClient used by the SDK.
     */
    public static void setSharedOkHttpClient(@Nullable OkHttpClient okHttpClient) {

        // This uses the same lock as getSharedOkHttpClient, so setting a client cannot interleave
        // with the lazy creation of the default one. Passing null makes the next get build a new
        // default client.
        synchronized (sharedOkHttpClientLock) {

            sharedOkHttpClient = okHttpClient;
        }
    }

    /**
     * Get shared {@link OkHttpClient} used by Smart SDK or initialize a default OkHttpClient object.
     *
     * @return The {@link OkHttpClient} used by the SDK.
     */
    @NonNull
    public static OkHttpClient getSharedOkHttpClient() {

        synchronized (sharedOkHttpClientLock) {

            // The default client is built only when none is set. A client set later replaces it
            // for subsequent gets.
            if (sharedOkHttpClient == null) {

                // Default OkHttpClient.
                sharedOkHttpClient =
                        new OkHttpClient.Builder()
                                .connectTimeout(10, TimeUnit.SECONDS)    // Default is 10 seconds.
                                .writeTimeout(10, TimeUnit.SECONDS)     // Default is 10 seconds.
                                .readTimeout(30, TimeUnit.SECONDS)      // Default is 10 seconds to be safe for long response streaming.
                                .cookieJar(SCSWebviewCookieJar.getSingleInstance())
                                .addNetworkInterceptor(new Interceptor() {
                                    // As a network interceptor, this runs for each request that
                                    // actually goes to the network, including redirects and
                                    // retries. The header is therefore rewritten on every hop.
                                    @NonNull
                                    @Override
                                    public Response intercept(@NonNull Chain chain) throws IOException {

                                        // The user-agent used by the okhttp client should be the same as the webview one,
                                        // so we forced the user-agent header value here.
                                        Headers headerWithSystemUserAgent = chain.request().headers()
                                                .newBuilder()
                                                .removeAll("User-Agent")
                                                .addUnsafeNonAscii("User-Agent", getUserAgent())
                                                .build();

                                        // removeAll followed by a single add leaves exactly one
                                        // User-Agent header. addUnsafeNonAscii is used because the
                                        // system agent may contain non-ASCII characters, which the
                                        // plain add method rejects with an exception.
                                        Request requestWithSystemUserAgent = chain.request()
                                                .newBuilder()
                                                .headers(headerWithSystemUserAgent)
                                                .build();

                                        // The rewritten request replaces the original for the rest
                                        // of the chain.
                                        return chain.proceed(requestWithSystemUserAgent);
                                    }
                                })
                                .build();
            }


            // The client is returned inside the lock, so callers never see a half-set field.
            return sharedOkHttpClient;
        }
    }

    /**
     * Returns the user agent of the system.
     *
     * @return user agent or 'unkown user agent' if not found.
     */
    @NonNull
    public static String getUserAgent(){

        String userAgent = System.getProperty("http.agent");
        // The fallback keeps the return value non-null. The interceptor above relies on this,
        // because it always adds the value as a header.
        if (userAgent == null) {
            userAgent = "unkown user agent";
        }

        return userAgent;
    }

    /**
     * Constant specifying default user agent in case of errors
     */
    private static final String UNKNOWN_USER_AGENT = "unknownUserAgent";

    /**
     * Calls every route in a List<String> from the errors tag
     *
     * @param urlList list of Pixel strings
     * @param errorCode number indicating the type of error.
     * @param pixelManager object to use for pixel management
     */
    public static void callErrorPixels(@NonNull List<String> urlList,
                                       int errorCode,
                                       @Nullable SCSPixelManagerInterface pixelManager){
        // With no pixel manager, no pixel is called and no error is raised.
        if(pixelManager == null){
            return;

        }

        // Add the ERRORCODE macro to make a map
        Map<String, String> macrosMap = new HashMap<>();
        // The code is inserted as a decimal string, e.g. 404 becomes "404".
        macrosMap.put("ERRORCODE", String.valueOf(errorCode));

        // Call all the error pixels
        for (String url : urlList) {
            // Replace errorCode macro if needed
            url = SCSUrlUtil.replaceMacroInUrl(url, macrosMap);
            // Each URL is handled independently. An empty list sends nothing, and a duplicate URL
            // is called once per occurrence.
            pixelManager.callPixel(url, true);
        }
    }

    /**
     * Replaces the passed macros
     *
     * @deprecated will be removed in next version, see {@link SCSUrlUtil#replaceMacroInUrl(String, Map)}
     *
     * @param urlString URL String
     * @param replacementMap a Map<String, String> containing {MACRO_NAME, macro_value} to replace in the url String
     * @return the URL String with the macros replaced
     */
    @Deprecated
    @NonNull
    public static String replaceMacroInUrl(@NonNull String urlString, @NonNull Map<String, String> replacementMap)
    {
        return SCSUrlUtil.replaceMacroInUrl(urlString, replacementMap);
    }

    /**
     * Convert parameters Map<String, String> to String formatted as key=value1&key2=value2...
     * Note that no check is performed against matching against existing parameters in case already existing keys is added in the paramMap
     *
     * @deprecated will be removed in next version, see {@link SCSUrlUtil#getQueryStringFromParametersMap(Map)}
     *
     * @param parametersMap the parameters keys and values to add to the query string
     * @return String
     */
    @Deprecated
    @NonNull
    public static String getQueryStringFromParametersMap(@NonNull Map<String, String> parametersMap) { return SCSUrlUtil.getQueryStringFromParametersMap(parametersMap); }

    /**
     * Method used to encode parameter in url construction
     *
     * @deprecated will be removed in next version, see {@link SCSUrlUtil#urlEncode(String)}
     *
     * @param parameter string to encode
     * @return encoded string
     */
    @Deprecated
    @NonNull
    public static String URLEncode(@NonNull String parameter) { return SCSUrlUtil.urlEncode(parameter); }

    /**
     * Convert Map to JSONObjects with ordered keys, sorted alphabetically
     * @param map {@link Map<String, T>} to sort
     * @param <T> value type
     * @return {@link JSONObject}
     * @throws JSONException exception
     */
    @NonNull
    public static <T> JSONObject mapToSortedJSONObject(@NonNull Map<String, T> map) throws JSONException {
        List<String> sortedKeys = new ArrayList<>(map.keySet());
        // Natural String order is case-sensitive, e.g. "Zeta" sorts before "alpha".
        Collections.sort(sortedKeys);
        JSONObject obj = new JSONObject();
        for (String key: sortedKeys) {
            // On Android, JSONObject keeps insertion order, which makes the sorted order visible
            // in toString. A null value removes the key instead of adding it, and a NaN or
            // infinite double throws JSONException.
            obj.put(key, map.get(key));
        }
        return obj;
    }

    /**
     * Check if the device is a TV device
     * @return  true if the device is a TV device, false otherwise
     * @see <a href="https://developer.android.com/training/tv/start/hardware.html#filter-declare">Supporting Different Hardware Features</a>
     */
    public static boolean isTelevision() {
        // False until initSDK has run.
        return isTelevision;
    }

    /**
     * Check if the device is an Amazon FireTV device
     * @return  true if the device is an Amazon FireTV device, false otherwise
     * @see <a href="http://developer.amazon.com/public/solutions/devices/fire-tv/docs/building-android-tv-compatible-app-fire-tv">Amazon FireTV documentation</a>
     */
    public static boolean isAmazonFireTV() {
        // False until initSDK has run.
        return isAmazonFireTV;
    }

    /**
     * Execute the selected javascript into selected webview +  call the runAfterwards method with returned javascript evaluation
     * @param webview {@link WebView} to update
     * @param jsScript javascript executed by webview
     * @param runAfterwards {@link StringCallback} to call after javascript evaluated
     */
    public static void executeJavascriptOnWebView(@Nullable final WebView webview, @Nullable final String jsScript, @Nullable final StringCallback runAfterwards){

        // For these inputs, runAfterwards is never called.
        if(webview == null || jsScript  == null || jsScript.length() == 0){
            return;
        }
        // The script is always posted, even when the caller is already on the UI thread, so it
        // never runs synchronously. WebView methods must be called on the UI thread.
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                webview.evaluateJavascript(jsScript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                        if(runAfterwards != null){
                            // s holds the JSON-encoded result, e.g. a JS string comes back quoted,
                            // and undefined comes back as "null".
                            runAfterwards.javascriptExecuted(s);
                        }
                    }
                });
            }
        });
    }

    /**
     * Interface to callback when {@link #executeJavascriptOnWebView(WebView, String, StringCallback)} is called.
     */
    public interface StringCallback {
        void javascriptExecuted(@NonNull String jsCalled);
    }

    /**
     * Detect if UI thread is calling or not
     * @return true if UI thread, false otherwise
     */
    public static boolean isUIThread(){
        // myLooper() is null on threads without a Looper, so such threads report false.
        return ((Looper.myLooper() != null)
                && (Looper.myLooper() == Looper.getMainLooper()));
    }
}
