/*
 * Reports the device's connectivity: whether the active network is up, a coarse connection type,
 * the first non-loopback IP address, and a short text label for that type. getNetworkType reads
 * the active network from ConnectivityManager and, for non-wifi links, the radio type from
 * TelephonyManager. It gets its context from SCSUtil rather than from a parameter.
 * getRadioAccessTechnology turns that result into a string. No mutable state is kept, so the
 * methods can be called in any order.
 */
package com.smartadserver.android.coresdk.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.smartadserver.android.coresdk.util.SCSUtil
import java.net.NetworkInterface
import java.net.SocketException

object SCSNetworkInfo
{

    /**
     * Retrieve information about network connectivity
     * @param context Application context
     * @return true if the active network is connected or connecting
     */
    @JvmStatic
    fun isNetworkReachable(context: Context) : Boolean
    {
        // Check current Android network state (conected, disconected, etc...)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
        // activeNetworkInfo is null when no network is active, and that case returns false below.
        val activeNet = cm.activeNetworkInfo;

        if(activeNet != null)
        {
            return activeNet.isConnectedOrConnecting
        }
        else
        {
            return false;
        }
    }

    // value gives each type a fixed integer code, from 0 for unknown up to 6 for wifi; nothing in
    // this object reads it.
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
     * Returns the current network type
     * @return network type
     */
    @JvmStatic
    @SuppressLint("MissingPermission", "ObsoleteSdkInt")
    fun getNetworkType(): NetworkType {
        // Starts as UNKNOWN, and each later check assigns only while it is still UNKNOWN, so the
        // first match wins.
        var connectionType = NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN

        // first retrieve current application context
        val context = SCSUtil.getLastKnownApplicationContext()
        // With no known application context, no ConnectivityManager or no active network, the
        // method returns UNKNOWN.
        if (context != null) {

            // Network manager
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                val info = cm.activeNetworkInfo
                if (info != null) {
                    // Any active network type other than TYPE_WIFI is treated as mobile data and
                    // classified by its radio type.
                    if (info.type == ConnectivityManager.TYPE_WIFI) {
                        // wifi
                        connectionType = NetworkType.NETWORK_CONNECTION_TYPE_WIFI
                    } else {
                        // mobile data
                        val networkType = try {
                            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkType
                        } catch (error: Throwable) {
                            // Any Throwable thrown while reading the radio type falls back to
                            // NETWORK_TYPE_UNKNOWN, which the when below maps to UNKNOWN.
                            TelephonyManager.NETWORK_TYPE_UNKNOWN
                        }

                        // HSPAP and LTE are checked before the general when, so they take priority
                        // over its 2G fallback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            if (connectionType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN && networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                                connectionType = NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS
                            }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            if (connectionType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN && networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                                connectionType = NetworkType.NETWORK_CONNECTION_TYPE_4G
                            }
                        }

                        // Example: LTE was already set to 4G above, so this block is skipped. UMTS
                        // gives 3G, while HSDPA, HSUPA and HSPA give 3G plus. GPRS, EDGE and every
                        // radio type not listed, including newer ones, fall into else and report
                        // 2G.
                        if (connectionType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN) {
                            when (networkType) {
                                TelephonyManager.NETWORK_TYPE_UNKNOWN -> {
                                    connectionType = NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN
                                }
                                TelephonyManager.NETWORK_TYPE_UMTS -> connectionType = NetworkType.NETWORK_CONNECTION_TYPE_3G
                                TelephonyManager.NETWORK_TYPE_HSDPA,
                                TelephonyManager.NETWORK_TYPE_HSUPA,
                                TelephonyManager.NETWORK_TYPE_HSPA -> connectionType = NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS
                                else -> connectionType = NetworkType.NETWORK_CONNECTION_TYPE_2G
                            }
                        }
                    }
                }
            }
        }

        return connectionType
    }

    /**
     * Returns the internal local IP Address
     * @return local IP address
     */
    @JvmStatic
    fun getLocalIpAddress() : String
    {
        try
        {
            val en = NetworkInterface.getNetworkInterfaces()

            // Walks every interface and each of its addresses in enumeration order, and returns
            // the first non-loopback one, which may be IPv4 or IPv6.
            while (en!!.hasMoreElements())
            {
                val intf = en!!.nextElement()
                val enumIpAddr = intf.getInetAddresses()
                while (enumIpAddr!!.hasMoreElements())
                {
                    val inetAddress = enumIpAddr!!.nextElement()
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress().toString()
                    }
                }
            }
        }
        catch (ex: SocketException)
        {
        }

        // Reached when no non-loopback address exists or a SocketException was thrown.
        return "unknown"
    }


    /**
     * returns the current Radio Access Technology
     * @return radio access technology
     */
    @JvmStatic
    fun getRadioAccessTechnology() : String?
    {
        // The when covers every NetworkType value, and UNKNOWN maps to null, so callers must
        // handle a null result.
        return when(getNetworkType())
        {
            NetworkType.NETWORK_CONNECTION_TYPE_2G    -> "edge"
            NetworkType.NETWORK_CONNECTION_TYPE_3G    -> "3g"
            NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS    -> "3gplus"
            NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS -> "hplus"
            NetworkType.NETWORK_CONNECTION_TYPE_4G    -> "4g"
            NetworkType.NETWORK_CONNECTION_TYPE_WIFI  -> "wifi"
            NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN  -> null
        }
    }

}
