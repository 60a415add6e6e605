package com.smartadserver.android.coresdk.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.smartadserver.android.coresdk.util.SCSUtil
import java.net.NetworkInterface
import java.net.SocketException

/**
 * Object containing utility methods to retrieve information about device's network status.
 */
object SCSNetworkInfo {

    /**
     * Represents an alias in an enum of the different network types
     *
     * @param value the value from the enum
     */
    enum class NetworkType(val value: Int) {
        NETWORK_CONNECTION_TYPE_UNKNOWN(0),
        NETWORK_CONNECTION_TYPE_2G(1),
        NETWORK_CONNECTION_TYPE_3G(2),
        NETWORK_CONNECTION_TYPE_3G_PLUS(3),
        NETWORK_CONNECTION_TYPE_H_PLUS(4),
        NETWORK_CONNECTION_TYPE_4G(5),
        NETWORK_CONNECTION_TYPE_WIFI(6)
    }

    /**
     * Check is network is available (WiFi, LAN and others)
     *
     * @param context the current context to check network on
     */
    @JvmStatic
    fun isNetworkReachable(context: Context): Boolean {
        // Only a transport-level check is made; being connected to a network does not prove it can
        // reach the internet.
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return try {
            // On API 23+, only Wi-Fi, cellular or Ethernet transports count as reachable. Any
            // other transport, or no active network, gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (connMgr.activeNetwork
                    ?.let { connMgr.getNetworkCapabilities(it) }
                    ?.let { caps ->
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    }
                    ?: false)
            } else {
                // Before API 23, a network that is still connecting already counts as reachable.
                connMgr.activeNetworkInfo?.isConnectedOrConnecting ?: false
            }
        } catch (t: Throwable) {
            // In case of error (e.g. missing ACCESS_NETWORK_STATE permission), the network
            // is considered reachable.
            true
        }
    }

    /**
     * Check if current network is Wifi
     *
     * @param context the current context to check network on
     *
     * @return true if current network is Wifi
     */
    @JvmStatic
    fun isWifiNetwork(context: Context): Boolean {
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (connMgr.activeNetwork
                    ?.let { connMgr.getNetworkCapabilities(it) }
                    ?.let { caps -> caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }
                    ?: false)
            } else {
                @Suppress("DEPRECATION")
                connMgr.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
            }
        } catch (t: Throwable) {
            // Unlike isNetworkReachable, a failure here reports "not Wi-Fi" rather than assuming
            // the best case.
            false
        }
    }

    /**
     * Method returns network type.
     *
     * @return the network type
     */
    @JvmStatic
    @SuppressLint("MissingPermission", "ObsoleteSdkInt")
    fun getNetworkType(): NetworkType {
        // Stays UNKNOWN when no application context is known or the mobile type is unknown.
        var networkType = NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN

        SCSUtil.getLastKnownApplicationContext()?.let { context ->
            if (isWifiNetwork(context)) {
                networkType = NetworkType.NETWORK_CONNECTION_TYPE_WIFI
            } else {
                // Stays NETWORK_TYPE_UNKNOWN if getting or querying the TelephonyManager throws,
                // for example without the phone state permission.
                var telephonyNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN
                try {
                    val telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // dataNetworkType exists from API 24. Older releases fall back to the
                    // deprecated networkType.
                    telephonyNetworkType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        telephonyManager.dataNetworkType
                    } else {
                        @Suppress("DEPRECATION") telephonyManager.networkType
                    }
                } catch (_: Throwable) {
                }
                // HSPAP and LTE are checked before the general mapping below. That mapping only
                // runs when neither matched.
                if (networkType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN
                    && telephonyNetworkType == TelephonyManager.NETWORK_TYPE_HSPAP
                ) {
                    networkType = NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS
                }
                if (networkType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN
                    && telephonyNetworkType == TelephonyManager.NETWORK_TYPE_LTE
                ) {
                    networkType = NetworkType.NETWORK_CONNECTION_TYPE_4G
                }
                if (networkType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN) {
                    when (telephonyNetworkType) {
                        TelephonyManager.NETWORK_TYPE_UNKNOWN -> {
                            networkType = NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN
                        }

                        TelephonyManager.NETWORK_TYPE_UMTS -> networkType =
                            NetworkType.NETWORK_CONNECTION_TYPE_3G

                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA -> networkType =
                            NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS
                        else -> {
                            // Any other value, including types newer than LTE, falls back to 2G.
                            networkType = NetworkType.NETWORK_CONNECTION_TYPE_2G
                        }
                    }
                }
            }
        }

        return networkType
    }

    /**
     * Method returns the first non-loopback IP address of the device.
     *
     * @return String with IP address, or "unknown" if none is found
     */
    @JvmStatic
    fun getLocalIpAddress(): String {
        // Returns the first non-loopback address in interface enumeration order. It may be IPv4 or
        // IPv6.
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        return inetAddress.hostAddress.toString()
                    }
                }
            }
        } catch (_: SocketException) {
        }

        // Reached when no interface has a non-loopback address, or when listing interfaces throws
        // SocketException.
        return "unknown"
    }

    /**
     * Method returns a String containing radio access technology.
     *
     * @return a String containing the radio access technology.
     */
    @JvmStatic
    fun getRadioAccessTechnology(): String? {
        // Maps to null only for UNKNOWN.
        return when (getNetworkType()) {
            NetworkType.NETWORK_CONNECTION_TYPE_2G -> "edge"
            NetworkType.NETWORK_CONNECTION_TYPE_3G -> "3g"
            NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS -> "3gplus"
            NetworkType.NETWORK_CONNECTION_TYPE_4G -> "4g"
            NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS -> "hplus"
            NetworkType.NETWORK_CONNECTION_TYPE_WIFI -> "wifi"
            else -> null
        }
    }
}
