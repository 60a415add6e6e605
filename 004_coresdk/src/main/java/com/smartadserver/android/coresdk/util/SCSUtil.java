package com.smartadserver.android.coresdk.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.smartadserver.android.coresdk.network.SCSNetworkInfo;
import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.network.SCSWebviewCookieJar;

import java.io.IOException;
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
 * Smart utility class.
 */
public class SCSUtil {


    public static final String TAG = SCSUtil.class.getSimpleName();

    /**
     * Network connection type enum.
     */
    public static final int NETWORK_CONNECTION_TYPE_WIFI = 6;
    public static final int NETWORK_CONNECTION_TYPE_4G = 5;
    public static final int NETWORK_CONNECTION_TYPE_H_PLUS = 4;
    public static final int NETWORK_CONNECTION_TYPE_3G_PLUS = 3;
    public static final int NETWORK_CONNECTION_TYPE_3G = 2;
    public static final int NETWORK_CONNECTION_TYPE_2G = 1;
    public static final int NETWORK_CONNECTION_TYPE_UNKNOWN = 0;

    /**
     * Flag for debug mode.
     */
    public static boolean debugModeEnabled = true; // can be overridden manually by setting it at the beginning of your app.

    // single unknown user agent string
    private static final String UNKNOWN_USER_AGENT = "unknownUserAgent";

    // last known application context fetched
    @Nullable
    private static Context lastKnownApplicationContext = null;

    /**
     * Internal method to keep the last known Application Context.
     *
     * @param context The context.
     */
    private static void updateApplicationContext(Context context) {
        // Null is ignored, so the previous context is kept. Storing the application context avoids
        // retaining an Activity that was passed in.
        if (context != null) {
            lastKnownApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * Return the last known application context that can be initialized at the SDK startup @see#initSDK(Context)
     *
     * @return the last known application context if any
     */
    @Nullable
    public static Context getLastKnownApplicationContext() {
        return lastKnownApplicationContext;
    }

    /**
     * Returns the cellular network subtype.
     * <p>
     * Method requires ACCESS_NETWORK_STATE permission
     *
     * @return the cellular network subtype (NETWORK_CONNECTION_TYPE_2G, NETWORK_CONNECTION_TYPE_3G, NETWORK_CONNECTION_TYPE_4G, NETWORK_CONNECTION_TYPE_H_PLUS, NETWORK_CONNECTION_TYPE_3G_PLUS, NETWORK_CONNECTION_TYPE_UNKNOWN) or NETWORK_CONNECTION_TYPE_UNKNOWN if an error occurs.
     * @deprecated in favor of SCSNetworkInfo methods
     */
    @SuppressLint("MissingPermission")
    @Deprecated
    public static int getNetworkConnectionType() {
        return SCSNetworkInfo.getNetworkType().getValue();
    }

    /**
     * Method to test if network is available in Wifi or cellular.
     *
     * @param context The application context.
     * @return true if the phone is connected, false otherwise
     * @deprecated in favor of SCSNetworkInfo methods
     */
    @Deprecated
    public static boolean isConnected(@NonNull Context context) {
        return SCSNetworkInfo.isNetworkReachable(context);
    }

    /**
     * Get the connection type as a string (used to insert in ad call as connection parameter).
     *
     * @return Connexion type string (Wifi or Cell)
     * @deprecated in favor of SCSNetworkInfo methods
     * Note: due to a typo mistake, this method was left with a properly spelt replacement called getConnection()
     */
    @Deprecated
    @NonNull
    public static String getConnexion() {
        return getConnection();
    }

    /**
     * Get the connection type as a string (used to insert in ad call as connection parameter).
     *
     * @return Connection type string (Wifi or Cell)
     * @deprecated in favor of SCSNetworkInfo methods; this method replaces the previous getConnexion method that was due to a typo mistake
     */
    @Deprecated
    @NonNull
    public static String getConnection() {
        // Anything other than wifi, including an unknown network type, is reported as "cell".
        return SCSNetworkInfo.getNetworkType() == SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_WIFI ? "wifi" : "cell";
    }

    /**
     * Get the radio technology (used to insert in ad call as a parameter).
     *
     * @return Radio technology
     * @deprecated in favor of SCSNetworkInfo methods
     */
    @Deprecated
    @Nullable
    public static String getRadioAccessTechnology() {
        return SCSNetworkInfo.getRadioAccessTechnology();
    }

    /**
     * Init method, to be called from one of the activity's onCreate method.
     * Note : This will only be called once
     *
     * @param context The context.
     */
    public static boolean initSDKCalled = false;

    /**
     * Only the first call has any effect. Later calls are ignored, even with another context.
     */
    public static void initSDK(@NonNull Context context) {
        if (!initSDKCalled) {
            initSDKCalled = true;

            // initialize the platform services api proxy
            initPlaftormServicesApiProxy(context);

            // Called only to create the shared pixel manager with the application context. The
            // returned instance is not kept.
            SCSPixelManager.getSharedInstance(context.getApplicationContext());

            // Gets the application type (tv or mobile) from ui mode manager
            UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // isTelevision and isAmazonFireTV stay false until this code runs.
            isTelevision = manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

            isAmazonFireTV = context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
        }
    }

    // store which Api provider should be used for communication with platform services regarding location and advertising id fetch
    private static boolean googleAPIAvailability = false;
    private static boolean huaweiAPIAvailability = false;
    private static SCSPlaftormServicesApiProxy plaftormServicesApiProxy = null;

    /**
     * Return true if the device runs on a TV flavor android, false otherwise
     */
    private static boolean isTelevision = false;

    /**
     * Return true if the device runs on Amazon FireTV OS, false otherwise
     */
    private static boolean isAmazonFireTV = false;

    private static synchronized void initPlaftormServicesApiProxy(Context context) {
        updateApplicationContext(context);

        // check API availability
        try {
            // Throwable is caught so that missing Play services classes (NoClassDefFoundError)
            // leave the flag false instead of failing initSDK.
            googleAPIAvailability = (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
        } catch (Throwable e) {
            // do nothing
        }

        try {
            // Any failure, including missing Huawei classes, leaves the flag false.
            huaweiAPIAvailability = (0 == HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context));
        } catch (Throwable e) {
            // do nothing
        }

        // Google is preferred when both are available. If neither is, the proxy stays null, and
        // the location, advertising id and tracking getters return null, null and false.
        if (googleAPIAvailability) {
            plaftormServicesApiProxy = new SCSGoogleServicesApiProxy(context);
        } else if (huaweiAPIAvailability) {
            plaftormServicesApiProxy = new SCSHuaweiServicesApiProxy(context);
        }
    }

    /**
     * Returns the current automatic location of the device
     *
     * @return The current automatic location of the device, can be null
     */
    @Nullable
    public static synchronized Location getAutomaticLocation() {
        // Returns null until initSDK has installed a proxy.
        Location automaticLocation = null;
        if (plaftormServicesApiProxy != null) {
            automaticLocation = plaftormServicesApiProxy.getPlatformLocation();
        }
        return automaticLocation;
    }

    /**
     * Returns the current Advertising id
     *
     * @param context The application context
     * @return The current Advertising id if available, null if not
     */
    @Nullable
    public static synchronized String getAdvertisingID(@NonNull Context context) {
        String advertisingId = null;
        if (plaftormServicesApiProxy != null) {
            advertisingId = plaftormServicesApiProxy.getAdvertisingID(context);
        }
        return advertisingId;
    }

    /**
     * Returns the current user's "Limited tracking" status
     *
     * @param context The application context
     * @return The limit ad tracking enabled flag
     */
    public static synchronized boolean isLimitAdTrackingEnabled(@NonNull Context context) {
        boolean limitedTracking = false;
        if (plaftormServicesApiProxy != null) {
            limitedTracking = plaftormServicesApiProxy.isLimitAdTrackingEnabled(context);
        }
        return limitedTracking;
    }

    /**
     * Utility method to retrieve the app package name.
     *
     * @param context The context.
     * @return The package name.
     */
    @NonNull
    public static String getAppPackageName(@NonNull Context context) {
        // Also refreshes the last known application context as a side effect.
        updateApplicationContext(context);
        return context.getPackageName();
    }

    public static final String UNKNOWN_PACKAGE = "unknown package";
    public static final String UNKNOWN_APP = "unknown app";


    /**
     * Utility method to retrieve the app name.
     *
     * @param context The application context
     * @return The app name.
     */
    @NonNull
    public static String getAppName(@NonNull Context context) {
        updateApplicationContext(context);
        return (context.getPackageManager().getApplicationLabel(context.getApplicationInfo())).toString();
    }

    /**
     * Returns the UID identifying the device
     *
     * @param context the current context
     * @param hash    a boolean corresponding to a choice between MD5 hash or not
     * @return the UID, hashed with MD5 or in clear text, but never null
     */
    @NonNull
    public static String getUID(@NonNull Context context, boolean hash) {

        updateApplicationContext(context);

        // ANDROID_ID can be null. A fixed placeholder takes its place and is hashed like any other
        // id, so all such devices share one UID.
        String UID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (UID == null) {
            UID = "0000000000000000";
        }

        if (hash) {
            try {
                UID = SCSUtil.getMD5Hash(UID);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return UID;
    }

    /*
     * Get the SHA-256 of a string
     */
    @NonNull
    public static String getSHA256Hash(@NonNull String mes) throws NoSuchAlgorithmException {
        return getHash(mes, "SHA-256");
    }

    /*
     * Get the MD5 of a string
     */
    @NonNull
    public static String getMD5Hash(@NonNull String mes) throws NoSuchAlgorithmException {
        return getHash(mes, "MD5");
    }

    /**
     * Method to get the hash of a string
     */
    private static String getHash(String mes, String algo) throws NoSuchAlgorithmException {
        MessageDigest msgDigest = MessageDigest.getInstance(algo);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        msgDigest.update(mes.getBytes());
        byte messageDigest[] = msgDigest.digest();
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < messageDigest.length; i++) {
            // The mask turns the signed byte into 0..255, so -1 gives "ff" rather than "ffffffff".
            // Values below 16 are padded, so 10 gives "0a". MD5 yields 32 characters and SHA-256
            // yields 64.
            String h = Integer.toHexString(0xFF & messageDigest[i]);
            if (h.length() < 2) {
                hexString.append("0");
            }
            hexString.append(h);
        }
        return hexString.toString();
    }

    /**
     * Method to generate a timestamp
     *
     * @return The timestamp.
     */
    @NonNull
    public static String getTimestamp() {
        // hh is the 12-hour clock with no AM/PM field, so 02:00 and 14:00 give the same digits.
        // Uses the default locale and time zone.
        SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
        return s.format(new Date());
    }

    /**
     * Creates an double array from a JSONArray
     *
     * @param jsonArray the JSONArray to process
     * @return the double array or null if the provided jsonArray was null
     */
    @Deprecated
    @Nullable
    public static double[] doubleArrayFromJsonArray(@Nullable JSONArray jsonArray) {
        double[] result = null;
        if (jsonArray != null) {
            int length = jsonArray.length();
            result = new double[length];
            for (int i = 0; i < result.length; i++) {
                try {
                    // A slot whose element throws JSONException keeps 0.0. In the string variant,
                    // such a slot keeps null.
                    result[i] = ((Number) jsonArray.get(i)).doubleValue();
                } catch (JSONException e) {
                    //ignore JSONException
                }
            }
        }
        return result;
    }

    /**
     * Creates an String array from a JSONArray
     *
     * @param jsonArray the JSONArray to process
     * @return the string array or null if the provided jsonArray is null
     */
    @Deprecated
    @Nullable
    public static String[] stringArrayFromJsonArray(@Nullable JSONArray jsonArray) {
        String[] result = null;
        if (jsonArray != null) {
            int length = jsonArray.length();
            result = new String[length];
            for (int i = 0; i < result.length; i++) {
                try {
                    result[i] = (String) jsonArray.get(i);
                } catch (JSONException e) {
                    //ignore JSONException
                }
            }
        }
        return result;
    }

    //mainLooperHandler is a handler on the main looper to be used in non UI context
    private static Handler mainLooperHandler;

    /**
     * Getter for MainLooperHandler
     *
     * @return The main looper handler.
     */
    @NonNull
    public static Handler getMainLooperHandler() {
        // Bound to the main looper, so posted work runs on the UI thread whichever thread posts
        // it.
        if (mainLooperHandler == null) {
            mainLooperHandler = new Handler(Looper.getMainLooper());
        }
        return mainLooperHandler;
    }

    //single shared instance of okHttpClient
    private static OkHttpClient sharedOkHttpClient = null;

    /**
     * Lets you define a new shared OkHttpClient to use
     *
     * @param okHttpClient A new OkHttpClient. If set to null, the shared OkHttpClient will be re-created with default parameters (You can retrieve it by calling getSharedOkHttpClient()).
     */
    public static synchronized void setSharedOkHttpClient(@Nullable OkHttpClient okHttpClient) {
        // Passing null makes the next getSharedOkHttpClient call build a fresh client with default
        // settings.
        sharedOkHttpClient = okHttpClient;
    }

    /**
     * Getter for shared OkHttpClient
     *
     * @return The shared okHttpClient.
     */
    @NonNull
    public static synchronized OkHttpClient getSharedOkHttpClient() {
        if (sharedOkHttpClient == null) {
            // Timeouts are 10 s for connect, 10 s for write and 30 s for read. Cookies go through
            // the SCSWebviewCookieJar instance.
            sharedOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(SCSWebviewCookieJar.getSingleInstance())
                    .addNetworkInterceptor(new Interceptor() {
                        @NonNull
                        @Override
                        public Response intercept(@NonNull Chain chain) throws IOException {
                            // Replace User-agent header from webview by system User-agent
                            Headers headers = chain.request().headers().newBuilder().removeAll("User-Agent").addUnsafeNonAscii("User-Agent", SCSUtil.getUserAgent()).build();
                            Request requestWithSystemUserAgent = chain.request().newBuilder().headers(headers).build();
                            return chain.proceed(requestWithSystemUserAgent);
                        }
                    })
                    .build();
        }
        return sharedOkHttpClient;
    }

    /**
     * Retrieves the system User-Agent
     *
     * @return The system userAgent. guarantee of non null return
     */
    @NonNull
    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        // http.agent may be unset, and then a fixed placeholder is returned.
        return (ua != null) ? ua : "unkown user agent";
    }

    /**
     * Utility method for adapters to call error pixel easily.
     *
     * @param errorPixelUrls A list containing the error pixels URLs.
     * @param errorCode      The error code to replace in the errorPixelkUrl.
     * @param pixelManager   A pixel manager to call the pixel.
     */
    public static void callErrorPixels(@NonNull List<String> errorPixelUrls, int errorCode, @Nullable SCSPixelManager pixelManager) {

        // A null manager means no error pixel is called, silently.
        if (pixelManager == null) {
            return;
        }

        Map<String, String> macros = new HashMap<>();
        // The code is written in decimal, so 402 fills the ERRORCODE macro with "402".
        macros.put("ERRORCODE", String.valueOf(errorCode));

        for (String errorPixelUrl : errorPixelUrls) {
            errorPixelUrl = SCSUrlUtil.replaceMacroInUrl(errorPixelUrl, macros);
            pixelManager.callPixel(errorPixelUrl, true);
        }
    }

    @Deprecated
    @NonNull
    public static String replaceMacroInUrl(@NonNull String url, @NonNull Map<String, String> macros) {
        return SCSUrlUtil.replaceMacroInUrl(url, macros);
    }

    @Deprecated
    @NonNull
    public static String getQueryStringFromParametersMap(@NonNull Map<String, String> parametersMap) {
        return SCSUrlUtil.getQueryStringFromParametersMap(parametersMap);
    }

    @Deprecated
    @NonNull
    public static String URLEncode(@NonNull String parameter) {
        return SCSUrlUtil.urlEncode(parameter);
    }

    /**
     * Creates a JSONObject from a map by sorting parameters keys in alphabetical order
     *
     * @param map the map
     * @return a JSONObject, with values and keys from the map
     * @throws JSONException an exception
     */
    @NonNull
    public static <T> JSONObject mapToSortedJSONObject(@NonNull Map<String, T> map) throws JSONException {
        // sort keys in alphabetical order
        ArrayList<String> keys = new ArrayList<>(map.keySet());
        // Natural String order is case-sensitive, so "B" sorts before "a". Android's JSONObject
        // keeps insertion order, so the serialized keys come out sorted.
        Collections.sort(keys);

        //create JSONObject
        JSONObject jsonObject = new JSONObject();
        for (String key : keys) {
            // On Android, putting a null value removes the key, so null map entries are left out.
            jsonObject.put(key, map.get(key));
        }

        return jsonObject;
    }

    /**
     * false until initSDK has run.
     */
    public static boolean isTelevision() {
        return isTelevision;
    }

    public static boolean isAmazonFireTV() {
        return isAmazonFireTV;
    }
}
