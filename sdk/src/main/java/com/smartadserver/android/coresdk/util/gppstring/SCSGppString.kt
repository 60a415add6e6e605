package com.smartadserver.android.coresdk.util.gppstring

import android.content.Context

import androidx.preference.PreferenceManager

import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString

/**
 * Model class representing a GPP String and its related Sid String and Version to expose a simple API to CMPs, abstracting away its implementation details
 * @property gppString the actual GPP String, checked against its Regex to determine [isValid]
 * @property gppSidString the actual GPP Sid String, checked against its Regex to determine [isValid]
 * @property version A wrapper value representing the version of the GPP String. See [GppVersion] for supported versions
 */
class SCSGppString(
        val gppString: String,
        val gppSidString: String,
        rawGppVersion: Int) {

    /**
     * Any raw version other than 1 maps to GPP_V_UNKNOWN, which makes the string invalid.
     */
    val version = GppVersion.versionForValue(rawGppVersion)

    /**
     * Whether the version is known and both the GPP String and the GPP Sid String match their format
     */
    private val valid = version != GppVersion.GPP_V_UNKNOWN &&
            isRawGppStringValid(gppString) &&
            isRawGppSidStringValid(gppSidString)

    fun isValid() = valid

    /**
     * Determines if Ids can be sent
     * @param context A [Context] used to examine the SharedPreferences
     * @return `true` if ids can be sent and sharing with partners, `false` otherwise
     * @throws [WrongCMPImplementationException] If the String has been badly implemented by the CMP
     */
    @Throws(WrongCMPImplementationException::class)
    fun canSendIds(context: Context): Boolean {
        // The sid string is parsed again on every call. A null result from an unparsable sid
        // becomes an empty list, which then throws below.
        val gppSidList = gppSidStringToList(gppSidString) ?: emptyList()
        // Validity is only enforced here, so an invalid instance can be built without error and
        // fails only when consent is queried.
        if (!valid || gppSidList.isEmpty()) throw WrongCMPImplementationException("The current GPP String is invalid.")

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        // determine if ids can be sent depending on TCF
        val tcfCanSendIds = if (gppSidList.contains(2)) {
            val rawTcfString = sharedPrefs.getString("IABGPP_2_String", null)
                    ?: throw WrongCMPImplementationException("gppSid '$gppSidString' " +
                            "contains '2' (TCFEU2) but the key IABGPP_2_String is either missing from SharedPreferences or invalid")

            val tcfString = SCSTcfString(rawTcfString, true)
            if (!tcfString.isValid) {
                throw WrongCMPImplementationException("gppSid '$gppSidString' " +
                        "contains '2' (TCFEU2) but the related TCF string is invalid: '$rawTcfString'")
            } else {
                tcfString.canSendIds(context)
            }
        } else true


        // determine if ids can be sent depending on CCPA
        val ccpaCanSendIds = if (gppSidList.contains(6)) {
            val rawCcpaString = sharedPrefs.getString("IABGPP_6_String", null)
                    ?: throw WrongCMPImplementationException("gppSid '$gppSidString' " +
                            "contains '6' (USP1) but the key IABGPP_6_String is either missing from SharedPreferences or invalid")

            val ccpaString = SCSCcpaString(rawCcpaString)
            if (!ccpaString.isValid) {
                throw WrongCMPImplementationException("gppSid '$gppSidString' " +
                        "contains '6' (USP1) but the related CCPA string is invalid: '$rawCcpaString'")
            } else {
                ccpaString.canSendIds()
            }
        } else true

        // Both sections must allow sending. For example, sid "2_6" with TCF allowing and CCPA
        // refusing returns false.
        return tcfCanSendIds && ccpaCanSendIds
    }

    /**
     * Determines if location can be sent
     * @param context A [Context] used to examine the SharedPreferences
     * @return `true` if location can be sent and shared, `false` otherwise
     * @throws [WrongCMPImplementationException] If the String has been badly implemented by the CMP
     */
    @Throws(WrongCMPImplementationException::class)
    fun canSendLocation(context: Context): Boolean {
        val gppSidList = gppSidStringToList(gppSidString) ?: emptyList()
        if (!valid || gppSidList.isEmpty()) throw WrongCMPImplementationException("The current GPP String is invalid.")

        var canSend = true
        // Only the TCF section (2) affects location. A sid of just "6" returns true without
        // reading any preference.
        if (gppSidList.contains(2)) {
            val tcString = PreferenceManager.getDefaultSharedPreferences(context).getString("IABGPP_2_String", null)
                    ?: throw WrongCMPImplementationException("gppSid '$gppSidString' contains '2' (TCFEU2) " +
                            "but the key IABGPP_2_String is either missing from SharedPreferences or invalid")

            val tcfString = SCSTcfString(tcString, true)
            if (!tcfString.isValid) {
                throw WrongCMPImplementationException("gppSid '$gppSidString' " +
                        "contains '2' (TCFEU2) but the related TCF string is invalid: '$tcString'")
            } else {
                canSend = tcfString.canSendLocation(context)
            }
        }

        return canSend
    }

    /**
     * Wrapper enum class representing versions of GPP String and their respective numerical values.
     * As of now, only version `1` of GPP String is supported.
     * @property value the numerical value of this version found in the Gpp String
     * @see versionForValue
     */
    enum class GppVersion(val value: Int) {
        GPP_V1(1),
        GPP_V_UNKNOWN(-1);

        companion object {
            /**
             * Returns the appropriate [GppVersion] version for its numerical value.
             * ## Note
             * In case [value] does not correspond to any known [GppVersion], [GPP_V_UNKNOWN] is returned
             */
            fun versionForValue(value: Int): GppVersion {
                // Only 1 is recognised. 0, 2 or -1 all yield GPP_V_UNKNOWN.
                return if (value == 1) GPP_V1 else GPP_V_UNKNOWN
            }
        }
    }

    /**
     * Companion object allowing several helper factory methods to be static
     * @see SCSGppString
     */
    companion object {
        /**
         * Determines whether the [rawGppString] provided corresponds to the expected format, defined by its regex
         * @return `true` if the format is valid, `false` otherwise
         */
        fun isRawGppStringValid(rawGppString: String) = Regex("([A-Z]|[a-z]|\\d|\\.|~|_|-)+").matches(rawGppString)

        /**
         * Determines whether the [rawGppSid] provided corresponds to the expected format, defined by its regex
         * @return `true` if the format is valid, `false` otherwise
         */
        fun isRawGppSidStringValid(rawGppSid: String) = Regex("((-1|\\d+)_)*(\\d+|-1)").matches(rawGppSid)

        /**
         * Converts a GPP Sid String to a list of the distinct integers split by underscores
         * @return the list of integers, or `null` if the format is invalid
         */
        fun gppSidStringToList(rawGppSid: String): List<Int>? {
            // The regex accepts underscore-separated integers or -1, such as "2_6" or "-1". It
            // rejects "", "2__6" or "2_".
            if (!isRawGppSidStringValid(rawGppSid)) return null
            return try {
                // Duplicates are dropped while keeping first-seen order, so "6_2_6" gives [6, 2].
                // A run of digits beyond Int range still passes the regex, so toInt can throw
                // here.
                rawGppSid.split('_').map { split -> split.toInt() }.distinct()
            } catch(e: NumberFormatException) {
                // An overflowing number is treated the same as a malformed sid.
                null
            }
        }
    }

    class WrongCMPImplementationException(message: String) : Exception("The GPP String have been badly implemented by the CMP. Reason: $message")
}
