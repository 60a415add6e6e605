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
 * Class to determine whether the device is able to access the Web or not, and what
 * network type is used.
 */
object SCSNetworkInfo {

	/** Value defining different network connection types */
	enum class NetworkType(val value : Int) {
		NETWORK_CONNECTION_TYPE_UNKNOWN (0),
		NETWORK_CONNECTION_TYPE_2G (1),
		NETWORK_CONNECTION_TYPE_3G (2),
		NETWORK_CONNECTION_TYPE_3G_PLUS (3),
		NETWORK_CONNECTION_TYPE_H_PLUS (4),
		NETWORK_CONNECTION_TYPE_4G (5),
		NETWORK_CONNECTION_TYPE_WIFI (6),
	}

    /**
     * Convenience method to determine whether the device seems to have network connectivity or not
     * returns : true if the device is connected, false if it's not
     */
    @JvmStatic
    fun isNetworkReachable(context: Context) : Boolean {
		// Starts true, so any exception thrown by the lookups below reports the network as
		// reachable.
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		var isNetworkReachable = true
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Only Wi-Fi, cellular or Ethernet transports count; no active network or no
				// capabilities gives false.
				isNetworkReachable = connectivityManager.activeNetwork?.let { activeNetwork ->
					connectivityManager.getNetworkCapabilities(activeNetwork)?.let { networkCapabilities ->
						networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
								networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)  ||
								   networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
					}
				} ?: false
			} else {
				val activeNetworkInfo = connectivityManager.activeNetworkInfo
				isNetworkReachable = activeNetworkInfo?.isConnectedOrConnecting ?: false
			}
		} catch (_: Throwable) {}

		return isNetworkReachable
    }

	@JvmStatic
	fun isWifiNetwork(context: Context) : Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		// Starts false, so an exception during the lookup reports the network as not Wi-Fi.
		var isWifi = false
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				isWifi = connectivityManager.activeNetwork?.let { activeNetwork ->
					connectivityManager.getNetworkCapabilities(activeNetwork)?.let { networkCapabilities ->
						networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
					}
				} ?: false
			} else {
				val activeNetworkInfo = connectivityManager.activeNetworkInfo
				isWifi = activeNetworkInfo?.let { activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI } ?: false
			}
		} catch (_: Throwable) {}

		return isWifi
	}

    /**
     *   Convenience method to determine whether the type of the connection is WiFi or mobile network
	 *   This method needs the Manifest.permission.ACCESS_NETWORK_STATE permission.
     *   return : the connection type lying in SCSNetworkInfo.NetworkType
     */
    @JvmStatic
    @SuppressLint(
		"MissingPermission",     // for ACCESS_NETWORK_STATE or READ_PHONE_STATE
		"ObsoleteSdkInt"
	)
    fun getNetworkType(): NetworkType {
		// Stays UNKNOWN when no last known application context exists or the mobile type is unknown.
		var connectionType: NetworkType? = NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN

		SCSUtil.getLastKnownApplicationContext()?.let { context ->
			if (isWifiNetwork(context)) {
				connectionType = NetworkType.NETWORK_CONNECTION_TYPE_WIFI
			} else {
				// Stays NETWORK_TYPE_UNKNOWN if the TelephonyManager lookup throws, and the mapping
				// below keeps it as UNKNOWN.
				var telephonyManagerNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN
				try {
					val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
					telephonyManagerNetworkType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						telephonyManager!!.dataNetworkType
					} else {
						telephonyManager!!.networkType
					}
				} catch(_: Throwable) {}

				// connectionType is always still UNKNOWN here, so these two checks act as the
				// first cases of the mapping below.
				if (connectionType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN &&
					telephonyManagerNetworkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
					connectionType = NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS
				}

				if (connectionType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN &&
					telephonyManagerNetworkType == TelephonyManager.NETWORK_TYPE_LTE) {
					connectionType = NetworkType.NETWORK_CONNECTION_TYPE_4G
				}

				// NETWORK_TYPE_UNKNOWN stays UNKNOWN, and any value not listed gives 2G.
				if (connectionType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN) {
					when (telephonyManagerNetworkType) {
						TelephonyManager.NETWORK_TYPE_UNKNOWN -> {
							connectionType = NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN
						}
						TelephonyManager.NETWORK_TYPE_UMTS -> connectionType = NetworkType.NETWORK_CONNECTION_TYPE_3G
						TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA -> connectionType = NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS
						else -> connectionType = NetworkType.NETWORK_CONNECTION_TYPE_2G
					}
				}
			}
		}

		// Never null, because the variable starts non-null and is only ever assigned enum values.
		return connectionType!!
    }

    /**
     * Convenience method to get the local IP address of the device
	 *
     * @return The IP address as a String
	 */
    @JvmStatic
    fun getLocalIpAddress(): String {
		try {
			// Returns the first non-loopback address of any interface, in enumeration order; it
			// can be IPv4 or IPv6.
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
		} catch (_: SocketException) {}

		// Reached when no non-loopback address exists or the interface lookup throws
		// SocketException.
		return "unknown"
    }

	/**
	 * Convenience method to get the radio access technology currently used.
	 * This method needs the following permissions:
	 *  - android.permission.ACCESS_NETWORK_STATE
	 *
	 * @return the a human-friendly string describing the current radio access technology
	 */
    @JvmStatic
    fun getRadioAccessTechnology() : String? {
		// Stays null for UNKNOWN.
		var result: String? = null
		when (getNetworkType()) {
			SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_2G -> result = "edge"
			SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_3G -> result = "3g"
			SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS -> result = "3gplus"
			SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS -> result = "hplus"
			SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_4G -> result = "4g"
			SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_WIFI -> result = "wifi"
			else -> {}
		}
		return result
    }
}
