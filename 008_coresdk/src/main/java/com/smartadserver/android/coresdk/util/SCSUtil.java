package com.smartadserver.android.coresdk.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.network.SCSWebviewCookieJar;
import com.smartadserver.android.coresdk.util.logging.SCSLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for the Smart AdServer SDK. This class contains an initialization static method (to be called only once) and a lot of static methods used in the SDK.
 * This class is also used to hold statics constants used in the whole SDK.
 */
public class SCSUtil {

    /**
     * Tag for logs
     */
    public static final String TAG = SCSUtil.class.getSimpleName();

    /**
     * Network connection type unknown
     */
    public static final int NETWORK_CONNECTION_TYPE_UNKNOWN = 0;

    /**
     * EDGE connection
     */
    public static final int NETWORK_CONNECTION_TYPE_2G      = 1;

    /**
     * 3G connection
     */
    public static final int NETWORK_CONNECTION_TYPE_3G      = 2;

    /**
     * 3G+ connection
     */
    public static final int NETWORK_CONNECTION_TYPE_3G_PLUS = 3;

    /**
     * H+ connection
     */
    public static final int NETWORK_CONNECTION_TYPE_H_PLUS  = 4;

    /**
     * 4G connection
     */
    public static final int NETWORK_CONNECTION_TYPE_4G      = 5;

    /**
     * WiFi connection
     */
    public static final int NETWORK_CONNECTION_TYPE_WIFI    = 6;

    /**
     * Whether debug mode is enabled or not.
     */
    public static boolean debugModeEnabled = true;

    /**
     * Unknown user agent string
     */
    private static String UNKNOWN_USER_AGENT = "unknownUserAgent";

    /**
     * Object used to synchronize the creation of the shared OkHttpClient
     */
    private static final Object OK_HTTP_CLIENT_LOCK = new Object();

    /**
     * Contains google advertising info.
     */
    private static AdvertisingIdClient.Info sAdvertisingClientInfo = null;

    /**
     * Last known application context
     */
    private static Context lastKnownApplicationContext = null;

    /**
     * Google API client for location management.
     */
    private static GoogleApiClient sGoogleApiClient;

    /**
     * Fused location provider to get automatic location.
     */
    private static FusedLocationProviderClient sFusedLocationProviderClient = null;

    /**
     * true if the device is a television, false otherwise.
     */
    private static boolean isTelevision = false;

    /**
     * true if the device is amazon fire tv, false otherwise.
     */
    private static boolean isAmazonFireTV = false;

    /**
     * Whether initSDK has been performed.
     */
    public static boolean initSDKCalled = false;

    /**
     * The latest automatically retrieved location by the Fused location provider.
     */
    private static Location sAutomaticLocation = null;

    /**
     * Unknown package name value
     */
    public static String UNKNOWN_PACKAGE = "unknown package";

    /**
     * Unknown app name value
     */
    public static String UNKNOWN_APP = "unknown app";

    /**
     * The Handler of the main thread (main Looper)
     */
    private static Handler mainLooperHandler = null;

    /**
     * The shared OkHttpClient
     */
    private static OkHttpClient sharedOkHttpClient = null;

    /*
     * Static initialization block
     */
    static {
        // log library version
        SCSLog.getSharedInstance().logInfo("Current Core SDK Version : " + SCSLibraryInfo.getSharedInstance().getVersion() + " " + SCSLibraryInfo.getSharedInstance().getRevision());
    }

    /*
     * App context methods
     */

    /**
     * Updates the application context if the context passed as argument is not null.
     * To be called each time a method requires the context as argument.
     * @param context The application context
     */
    private static void updateApplicationContext(Context context) {
        if(context != null) {
            // Only the application context is kept, so this static field does not hold on to an
            // Activity passed in by a caller.
            lastKnownApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * Returns the last known application context by the SDK.
     * @return null if no context was previously provided.
     */
    public static Context getLastKnownApplicationContext() {
        return lastKnownApplicationContext;
    }

    /*
     * Network methods
     */

    /**
     * Getter used to know the current network connection type.
     *
     * @return the integer representing the current connection type.
     */
    public static int getNetworkConnectionType() {

        int currentNetworkType = NETWORK_CONNECTION_TYPE_UNKNOWN;
        // Without a context stored by an earlier call, the result is always UNKNOWN.
        Context appContext = SCSUtil.getLastKnownApplicationContext();
        if (appContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                if (activeNetworkInfo != null) {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        currentNetworkType = NETWORK_CONNECTION_TYPE_WIFI;
                    } else {

                        // Every active network that is not Wi-Fi is classified from the telephony
                        // network type, including non-mobile networks.
                        TelephonyManager mTelephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                        int networkType = mTelephonyManager.getNetworkType();

                        // The HSPAP and LTE checks come before the switch and are guarded by API
                        // level, because those constants only exist from those versions. The
                        // switch runs only if neither check matched.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && currentNetworkType == NETWORK_CONNECTION_TYPE_UNKNOWN && networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                            currentNetworkType = NETWORK_CONNECTION_TYPE_H_PLUS;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && currentNetworkType == NETWORK_CONNECTION_TYPE_UNKNOWN && networkType == TelephonyManager.NETWORK_TYPE_LTE){
                            currentNetworkType = NETWORK_CONNECTION_TYPE_4G;
                        }

                        if (currentNetworkType == NETWORK_CONNECTION_TYPE_UNKNOWN) {
                            switch (networkType) {
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    currentNetworkType = NETWORK_CONNECTION_TYPE_UNKNOWN;
                                    break;

                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    currentNetworkType = NETWORK_CONNECTION_TYPE_3G_PLUS;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                    currentNetworkType = NETWORK_CONNECTION_TYPE_3G;
                                    break;
                                // Any mobile type not listed, including types newer than this
                                // list, falls back to 2G rather than UNKNOWN.
                                default:
                                    // any other mobile network is considered as 2G
                                    currentNetworkType = NETWORK_CONNECTION_TYPE_2G;
                                    break;
                            }
                        }
                    }
                }
            }
        }

        return currentNetworkType;
    }

    /*
     * Main initialization method
     */

    /**
     * SCSUtil initialization method. This method has to be called at least once before any display request method.
     *
     * @param context  The current context (can be either the app or any activity)
     */
    public static void initSDK(Context context) {

        // this method can be called multiple times, but it only has to be performed one time.
        if (initSDKCalled) {
            return;
        }
        // The flag is set before any work is done, so repeated calls return at the guard even if
        // initialization later fails.
        initSDKCalled = true;

        // This runs first so that the application context is stored before the rest of
        // initialization runs.
        initGoogleApi(context);

        // Initialize the SCSPixelManager shared instance as soon as possible
        SCSPixelManager.getSharedInstance(context.getApplicationContext());

        // initialize TV or not
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // These flags are read by isTelevision and isAmazonFireTV. They stay false until initSDK
        // has run.
        isTelevision = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);

        // initialize Amazon Fire TV
        isAmazonFireTV = context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /**
     * Initializes Google API : contains all available google API call in a background thread
     * @param context The current context
     */
    private static void initGoogleApi(Context context) {

        updateApplicationContext(context);

        // Call the available Google APIs on a background thread, started from the main thread
        final Context applicationContext = context.getApplicationContext();
        // The post runs on the main thread, which then starts a separate thread for the blocking
        // Google calls. The caller returns without waiting for any of them.
        getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                Thread googleApiInitThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // get google advertising client info in a background thread since it might block
                            getAdvertisingIdClientInfo(applicationContext, true);
                            // init google play service APi client
                            getGoogleApiClient(applicationContext);
                            // initialize android fusedLocationProviderClient
                            getFusedLocationProviderClient(applicationContext);
                            // call the automatic location retrieval to force its initialization
                            getAutomaticLocation();
                        } catch (NoClassDefFoundError ncdfe) {
                            // no google play services framework: silently fail
                            SCSLog.getSharedInstance().logWarning("Missing Google play services framework : " + ncdfe.getMessage());
                        }
                    }
                });
                googleApiInitThread.start(); // Start the Thread
            }
        });

    }

    /*
     * Get advertising methods
     */

    /**
     * Returns the latest automatically retrieved location and launches an asynchronous task to update
     * this automatic location.
     * @return GPS Location obtained automatically. null when location was not initialized.
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public static synchronized Location getAutomaticLocation() {

        final long timeBefore = System.currentTimeMillis();
        // let the location be fetched asynchronously in background
        FusedLocationProviderClient locationProviderClient = getFusedLocationProviderClient(null);
        if (locationProviderClient != null) {
            final Task<Location> lastLocation = locationProviderClient.getLastLocation();
            if (lastLocation != null) {
                lastLocation.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(final Location location) {
                        // After a successful fetch this replaces the cached location, which may
                        // also be null.
                        synchronized (this) {
                            sAutomaticLocation = location;
                            SCSLog.getSharedInstance().logDebug(TAG, "Took " + (System.currentTimeMillis() - timeBefore) + "ms to fetch location " + location);
                        }
                    }
                });
            }
        }

        // This returns the location cached by an earlier success callback, not the one just
        // requested. The first call therefore usually returns null, and later calls return one
        // update behind.
        return sAutomaticLocation;
    }

    /**
     * Getter for the shared Google Api client. If does not already exist, it is created and connected.
     *
     * @param context Context used to create the google api client
     * @return The Google API client.
     */
    public synchronized static GoogleApiClient getGoogleApiClient(@Nullable Context context) {

        // Check if we need to create the API client
        if (sGoogleApiClient == null && context != null) {
            try {
                // A missing or broken Play services setup surfaces as an Error rather than an
                // Exception, so only catching Throwable keeps it from escaping. On failure the
                // client stays null and the connect step is skipped.
                sGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .build();
            } catch (Throwable e) { // this does not throw any Exception, but Errors!
                // do nothing
            }
        }

        // Check if we need to connect the API client
        if (sGoogleApiClient != null && !sGoogleApiClient.isConnecting() && !sGoogleApiClient.isConnected()) {
            // This runs on every call while the client is neither connecting nor connected, so a
            // client that was disconnected gets reconnected the next time it is fetched.
            sGoogleApiClient.connect();
        }

        return sGoogleApiClient;
    }

    /**
     * Getter for android fusedLocationProviderClient
     * @param context application context
     * @return the singleton instance of fusedLocationProviderClient
     */
    @Nullable
    public synchronized static FusedLocationProviderClient getFusedLocationProviderClient(@Nullable Context context) {
        // Initialize the location client
        if (null == sFusedLocationProviderClient && context != null) {
            sFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return sFusedLocationProviderClient;
    }

    /**
     * Method to be used to retrieve info about the google advertising identifier.
     * As the Google advertising info retrieval can be blocking, this method should be used in a background thread (in a AsyncTask for instance).
     *
     * @param context            The current context
     * @param requestNewInfo     Pass true to force a refresh of advertising info.
     * @return sAdvertisingClientInfo - Value of the Google advertising identfier (null if it could not be retrieved or if an error occurred).
     * @throws java.lang.NoClassDefFoundError - Thrown if the com.google.android.gms.ads.identifier.AdvertisingIdClient class is missing
     */
    public static synchronized AdvertisingIdClient.Info getAdvertisingIdClientInfo(Context context, boolean requestNewInfo) throws NoClassDefFoundError {

        updateApplicationContext(context);
        // With requestNewInfo set to false, a cached value is reused and no blocking call is made.
        boolean isAsyncInfoRetrieveNeeded = (null == sAdvertisingClientInfo || requestNewInfo);
        long time = System.currentTimeMillis();
        if (null != context && isAsyncInfoRetrieveNeeded) {
            try {
                // This call can block. Because the method is synchronized, concurrent callers wait
                // for it to finish. On an exception the previously cached info is kept and
                // returned unchanged.
                sAdvertisingClientInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                SCSLog.getSharedInstance().logDebug(TAG, "Retrieved Google Advertising id in : " + (System.currentTimeMillis() - time) + " ms");
            } catch (Exception e) {
                SCSLog.getSharedInstance().logWarning("Can not retrieve Google Advertising id due to exception: " + e.getMessage());
            }
        }

        return sAdvertisingClientInfo;

    }

    /**
     * Returns the google advertising ID or null if it is not set
     * @param context The current context
     * @param allow Pass true to force a refresh of advertising info.
     * @return The google advertising ID or null if it is not set.
     */
    @Nullable
    public static synchronized String getAdvertisingID(Context context, boolean allow) {
        // force the advertising info retrieval if needed
        if (allow) {
            // Passing true forces a blocking fetch, so calls with true belong off the main thread.
            getAdvertisingIdClientInfo(context, true);
        }
        if (sAdvertisingClientInfo != null) {
            return sAdvertisingClientInfo.getId();
        }
        else
        {
            // try to get the advertisingID with the old way (before GoogleAdId)
            String advertisingID;
            // The settings fallback is tried only when no Google info has been cached. A null
            // context throws inside this try and is caught, giving a null result.
            try {
                advertisingID = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            } catch (Exception e) {
                SCSLog.getSharedInstance().logWarning("Can not retrieve Advertising id due to exception: " + e.getMessage());
                advertisingID = null;
            }
            return advertisingID;
        }
    }

    /**
     * Returns true if Ad Tracking limited is set
     * @param context The current context
     * @return true if Ad Tracking limited is set, otherwise, returns false
     */
    public static synchronized boolean isLimitAdTrackingEnabled(Context context) {
        // This never fetches advertising info. It reads only the cache filled by
        // getAdvertisingIdClientInfo, and otherwise defaults to false.
        boolean isLimitTrackingEnabled = false;
        // check if advertising info was previously set from method
        if (sAdvertisingClientInfo != null) {
            isLimitTrackingEnabled = sAdvertisingClientInfo.isLimitAdTrackingEnabled();

        } else {
            // try to get the LimitTracking with the old way (before GoogleAdId)
            try {
                // If the setting is missing, getInt throws. A null context also throws. Both are
                // swallowed, so the result stays false.
                isLimitTrackingEnabled = Settings.Secure.getInt(context.getContentResolver(),"limit_ad_tracking") != 0;
            } catch (Exception ignored) {
                // do nothing
            }
        }
        return isLimitTrackingEnabled;
    }

    /*
     * Application packageName and name information methods
     */

    /**
     * Gets application pakage name (to be called on the main thread!)
     * @param context the app context application called
     * @return The package name
     */
    public static String getAppPackageName(@Nullable Context context) {

        updateApplicationContext(context);

        String packageName = UNKNOWN_PACKAGE;
        if (context != null) {
            // Only this method falls back to UNKNOWN_PACKAGE on null. getAppName does the same
            // with UNKNOWN_APP.
            packageName = context.getPackageName();
        }

        return packageName;
    }

    /**
     * Gets app name (to be called on the main thread!)
     * @param context the app context application called
     * @return The app name
     */
    public static String getAppName(Context context) {

        updateApplicationContext(context);

        String applicationName = UNKNOWN_APP;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            applicationName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
        }

        return applicationName;
    }

    /*
     * User identifier methods
     */

    /**
     * Gets user identifier
     *
     * This method retrieves the user identifier which is either the MD5 hash of the received ANDROID_ID,
     * or the ANDROID_ID itself depending on the @hash argument.
     *
     * @param context the application context
     * @param hash If true, the returned value will be the MD5 hash id. Otherwise it will be the ANDROID_ID
     * @return The user identifier (either the MD5 hash id or the ANDROID_ID depending on the hash parameter)
     */
    public static String getUID(Context context, boolean hash) {

        updateApplicationContext(context);

        // The context must be non-null. Only the call above tolerates null, and this line
        // dereferences the context directly.
        String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // This fallback means the method never returns null.
            androidId =  "0000000000000000";  //necessary to continue but should be very rare
        }

        if (hash)
        {
            try
            {
                // If the algorithm is unavailable, the exception is only printed and the raw
                // ANDROID_ID is returned unhashed.
                androidId = getMD5Hash(androidId);
            }
            catch(NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }

        return androidId;
    }


    /**
     * Helper method to hash a string with SHA-256 algorithm
     *
     * @param stringToHash the string to hash with SHA-256 algorithm
     * @return The SHA256 hashed string
     */
    public static String getSHA256Hash(String stringToHash) throws NoSuchAlgorithmException {
        return getHash(stringToHash, "SHA-256");
    }

    /**
     * Helper method to hash a string with MD5 algorithm
     *
     * @param stringToHash the string to hash with mD5 algorithm
     * @return The MD5 hashed string
     */
    public static String getMD5Hash(String stringToHash) throws NoSuchAlgorithmException {
        return getHash(stringToHash, "MD5");
    }

    /**
     *  Helper method to hash a string with the specified hashing algorithm
     * @param stringToHash the string to hash
     * @param hashType the hashing algorithm, e.g. MD5 or SHA-256
     * @return the hashed string
     * @throws NoSuchAlgorithmException
     */
    private static String getHash(String stringToHash, String hashType) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance(hashType);
        // getBytes() uses the platform default charset, so the same input text hashes the same
        // only under the same charset.
        m.update(stringToHash.getBytes());
        byte[] messageDigest = m.digest();
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < messageDigest.length; i++) {
            // Masking with 0xFF keeps sign extension out of the result. For example, byte -1
            // becomes "ff", not "ffffffff", and byte 0x0A becomes "a" before padding.
            String h = Integer.toHexString(0xFF & messageDigest[i]);
            // A single-digit hex value is left-padded to keep two characters per byte. This gives
            // 32 characters for MD5 (16 bytes) and 64 for SHA-256 (32 bytes).
            if (h.length() < 2) {
                hexString.append("0");
            }
            hexString.append(h);
        }

        return hexString.toString();
    }

    /**
     * Helper method to test network connectivity
     *
     * This method does not guarantee network access but rather that the device has an up-to-date connection.
     * @return Returns true if the current Android device has some network connectivity. False otherwise.
     */
    public static boolean isConnected(Context context) {

        updateApplicationContext(context);
        boolean isConnected = false;

        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The context must be non-null. A connecting network also counts as connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null)
        {
            isConnected = netInfo.isConnectedOrConnecting() ;
        }

        return isConnected;
    }

    /**
     * Helper method to get timestamp
     *
     * @return Current timestamp
     */
    public static String getTimestamp() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
        String retValue = simpleDateFormat.format(new Date());

        return retValue;
    }

    /**
     * Creates a raw double array from the passed JSONArray, that must contain Double values only.
     *
     * @return The raw double array
     */
    public static double[] doubleArrayFromJsonArray(JSONArray jsonArray) {

        double[] doubleArray = null;

        if (jsonArray != null) {
            int jsonArrayLength = jsonArray.length();
            doubleArray = new double[jsonArrayLength];

            for (int i = 0; i < doubleArray.length; i++) {
                try {
                    // Each element must be a number. A non-number element, including JSON null,
                    // throws ClassCastException, which this catch does not handle. A null array
                    // yields null.
                    Number n = (Number) jsonArray.get(i);
                    double d = n.doubleValue();
                    doubleArray[i] = d;
                } catch (JSONException e) {
                }
            }
        }
        return doubleArray;
    }

    /**
     * Creates an array of String from the passed JSONArray
     *
     * @return The array of sring
     */
    public static String[] stringArrayFromJsonArray(JSONArray jsonArray) {

        String[] stringArray = null;

        if (jsonArray != null) {
            int jsonArrayLength = jsonArray.length();
            stringArray = new String[jsonArrayLength];

            for (int i = 0; i < stringArray.length; i++) {
                try {
                    // Each element must be a String. Other types throw ClassCastException, which
                    // is not caught. A slot whose get fails stays null.
                    stringArray[i] = (String)jsonArray.get(i);
                } catch (JSONException e) {
                }
            }
        }
        return stringArray;
    }

    /**
     * Getter for the Looper of the main thread
     *
     * @return The Handler of the main thread
     */
    public static Handler getMainLooperHandler() {

        if (mainLooperHandler == null) {
            // The Handler is bound to the main Looper, so anything posted through it runs on the
            // main thread whichever thread posts it.
            mainLooperHandler = new Handler(Looper.getMainLooper());
        }
        return mainLooperHandler;
    }

    /*
     * Deprecated methods
     */

    /**
     * Convenience method to display the network currently in use.
     * @deprecated The spelling is wrong!
     * @see #getConnection()
     * @return "wifi" if the current connection is WiFi, "cell" otherwise
     */
    @Deprecated
    public static String getConnexion() {
        return getConnection();
    }

    /**
     * Returns the network connection type
     *
     * @return String value corresponding to the network current connection type
     */
    public static String getConnection() {
        // Every result other than Wi-Fi reports "cell", including UNKNOWN and no active network.
        String sConnection = "cell";
        if (getNetworkConnectionType() == NETWORK_CONNECTION_TYPE_WIFI) {
            sConnection = "wifi" ;
        }
        return sConnection;
    }

    /**
     * Returns Radio Access Technology
     *
     * @return String value corresponding to the Radio Access Technology
     */
    public static String getRadioAccessTechnology() {
        String sRadioAccessTechnology = null;
        int iNetworkConnectionType = getNetworkConnectionType();
        switch (iNetworkConnectionType) {
            case NETWORK_CONNECTION_TYPE_WIFI:
                sRadioAccessTechnology = "wifi";
                break;
            case NETWORK_CONNECTION_TYPE_4G:
                sRadioAccessTechnology = "4g";
                break;
            case NETWORK_CONNECTION_TYPE_H_PLUS:
                sRadioAccessTechnology = "hplus";
                break;
            case NETWORK_CONNECTION_TYPE_3G_PLUS:
                sRadioAccessTechnology = "3gplus";
                break;
            case NETWORK_CONNECTION_TYPE_3G:
                sRadioAccessTechnology = "3g";
                break;
            case NETWORK_CONNECTION_TYPE_2G:
                // The 2G constant is reported as "edge". UNKNOWN maps to null through the default
                // branch.
                sRadioAccessTechnology = "edge";
                break;
            default:
                sRadioAccessTechnology = null;
                break;
        }
        return sRadioAccessTechnology;
    }

    /**
     *
     * Allows to set the desired shared OkHttpClient (used in network communications)
     *
     * @param okHttpClient The updated shared OkHttpClient
     */
    public static synchronized void setSharedOkHttpClient(OkHttpClient okHttpClient) {
        sharedOkHttpClient = okHttpClient;
    }

    /**
     * Allows to get the current shared OkHttpClient (used in network communications).
     *
     * If the shared OkHttpClient was not set by the user before, it's lazily initialized with its general settings.
     *
     * @return The current shared OkHttpClient
     */
    public static OkHttpClient getSharedOkHttpClient() {

        OkHttpClient okHttpClientToReturn;

        // Creation and reading share one lock, so concurrent first calls build only one default
        // client.
        synchronized (OK_HTTP_CLIENT_LOCK) {
            if (sharedOkHttpClient == null) {
                // This default client is used only if none was set earlier. A client given through
                // setSharedOkHttpClient replaces it entirely, along with this cookie jar and
                // User-Agent header.
                sharedOkHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .cookieJar(SCSWebviewCookieJar.getSingleInstance())
                        .addNetworkInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {

                                Request originalRequest = chain.request();
                                // The header is read from getUserAgent on every request, so a
                                // change to the http.agent property applies to later requests
                                // without rebuilding the client.
                                Request requestWithUserAgent = originalRequest.newBuilder()
                                        .header("User-Agent", getUserAgent())
                                        .build();

                                return chain.proceed(requestWithUserAgent);
                            }
                        })
                        .build();
            }
            okHttpClientToReturn = sharedOkHttpClient;
        }

        return okHttpClientToReturn;
    }

    /**
     * Returns the current user agent, as provided by the "http.agent" system property.
     *
     * @return Current user agent
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Helper method to replace the provided macros in the URL.
     * @param url The url
     * @param macros The Map containing the macro -> macro value pairs.
     * @return The final URL after the macros have been replaced
     */
    @NonNull
    public static String replaceMacroInUrl(@NonNull String url, @NonNull Map<String, String> macros) {
        // If there is no variable to replace, directly return the URL
        if (macros.size() == 0) {
            return url;
        }

        String outputUrlWithReplacements = url;

        // iterates through all macros to be replaced
        for (Map.Entry<String, String> macro : macros.entrySet()) {
            // Macro keys are matched only inside square brackets, and every occurrence is
            // replaced. For example, "ERRORCODE" mapped to "405" turns "e?c=[ERRORCODE]" into
            // "e?c=405". Each value must be non-null, because String.replace throws on null.
            String macroString = "[" + macro.getKey() + "]";
            // Replacements are applied one after another in map iteration order. A value that
            // contains another bracketed key may therefore be replaced again.
            outputUrlWithReplacements = outputUrlWithReplacements.replace(macroString, macro.getValue());
        }

        return outputUrlWithReplacements;
    }


    /**
     * Calls an error pixels with a given error code (e.g. for VAST)
     * @param errorURLs The error URLs
     * @param errorCode The error code
     * @param scsPixelManager The SCSPixelManager to be used to call the pixel
     */
    public static void callErrorPixels(@NonNull List<String> errorURLs, int errorCode, @Nullable SCSPixelManager scsPixelManager) {

        // we don't have a SCSPixelManager to call the pixel
        if (scsPixelManager == null) {
            return;
        }

        Map<String, String> macros = new HashMap<>();
        macros.put("ERRORCODE",String.valueOf(errorCode));

        // replace the macro in all error pixels
        for (String url : errorURLs) {
            // Reassigning the loop variable leaves errorURLs unchanged. Only the pixel call
            // receives the replaced URL.
            url = SCSUtil.replaceMacroInUrl(url, macros);
            scsPixelManager.callPixel(url, true);
        }
    }

    /**
     * Converts the provided map into a query string
     * @param parameters The map containing the key-value parameters
     * @return The query string built from the provided map (an empty string if the map was empty)
     */
    public static String getQueryStringFromParametersMap(Map<String, String> parameters){
        StringBuilder requestURLBuilder = new StringBuilder();

        // we add the required parameters to the query string
        for (Map.Entry<String, String> entry : parameters.entrySet()) {

            String currentKey = entry.getKey();
            String currentValue = entry.getValue();

            // no value for this key, skip this entry
            if (currentValue == null) {
                continue;
            }

            // & if not first parameter
            if (requestURLBuilder.length() != 0) {
                requestURLBuilder.append("&");
            }

            // Only the value is percent-encoded; keys are appended as given. For example, {a:"x
            // y", b:null, c:"1"} gives "a=x%20y&c=1", in the map's iteration order.
            requestURLBuilder.append(currentKey).append("=").append(URLEncode(currentValue));
        }

        return requestURLBuilder.toString();
    }

    /**
     * Delete Bad url Characters and Replace "+" with "%20"
     * @param urlParam the url param need to be encoded
     * @return urlEncodeUrl a valid urlEncode url
     */
    public static String URLEncode(String urlParam){
        if(urlParam != null){
            try {
                urlParam = URLEncoder.encode(urlParam, "UTF-8");
                // URLEncoder encodes a space as "+", and this replace turns it into "%20". For
                // example, "a b" becomes "a%20b". A literal "+" in the input was already encoded
                // as "%2B", so this replace does not touch it.
                urlParam = urlParam.replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 were unsupported, the parameter would be returned unencoded. A null
                // input is returned as null.
                e.printStackTrace();
            }
        }
        return urlParam;
    }

    /**
     * Creates a new sorted JSON object from the provided Map.
     * <p>
     * The keys of the Map are sorted first, then the JSON is created.
     *
     * @param map The Map to be converted into a JSON object.
     * @return The JSON object
     */
    @NonNull
    public static JSONObject mapToSortedJSONObject(@NonNull Map<String, Object> map) throws JSONException {

        // sort the map keyset first
        ArrayList<String> sortedMapKeyset = new ArrayList<String>(map.keySet());
        Collections.sort(sortedMapKeyset);

        // then, build the JSON object
        JSONObject returnedJSONObject = new JSONObject();
        // Android's JSONObject keeps insertion order, so inserting the sorted keys gives sorted
        // output. A null map value removes its key instead of storing it.
        for(String key : sortedMapKeyset) {
            returnedJSONObject.put(key, map.get(key));
        }

        return returnedJSONObject;
    }

    /**
     *
     * @return true if the device is a television, false otherwise.
     */
    public static boolean isTelevision() {
        return isTelevision;
    }

    /**
     *
     * @return true if the device is Amazon Fire TV, false otherwise.
     */
    public static boolean isAmazonFireTV() {
        return isAmazonFireTV;
    }
}
