/*
 * Reads and writes string properties in the app's default SharedPreferences, fetching that
 * preferences instance from the held context on each call.
 */
package com.smartadserver.android.coresdk.util.cachemanager

import android.content.Context

import androidx.preference.PreferenceManager

/**
 * Implementation for [SCSPropertyCacheManager].
 */
class SCSPropertyCacheManagerImpl(
        private val context: Context
) : SCSPropertyCacheManager {

    override fun getString(key: String, fallback: String?): String? =
            PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(key, fallback)

    override fun setString(key: String, value: String?) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // A null value removes the key, so a later getString returns its fallback.
        editor.putString(key, value)
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }
}
