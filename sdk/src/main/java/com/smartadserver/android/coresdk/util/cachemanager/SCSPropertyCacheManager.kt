package com.smartadserver.android.coresdk.util.cachemanager

/**
 * Manager in charge of performing cache operations on CMP properties stored in [SharedPreferences][android.content.SharedPreferences].
 */
interface SCSPropertyCacheManager {
    /**
     * Retrieve string in [SharedPreferences][android.content.SharedPreferences] for key [key]
     * @param key The key of the desired property
     * @param fallback A value to be returned if the property was not present
     * @return The desired value or [fallback] if not present
     */
    fun getString(key: String, fallback: String?): String?

    /**
     * Stores string value in [key] in [SharedPreferences][android.content.SharedPreferences]
     * @param key The key of the desired property
     * @param value The desired value
     */
    fun setString(key: String, value: String?)
}
