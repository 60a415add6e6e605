/*
 * Contract exposing three string getters for device model, version and locale language.
 */
package com.smartadserver.android.coresdk.util

interface SCSDeviceInfoInterface {
    fun getModelName(): String
    fun getVersion(): String
    fun getLocaleLanguage(): String
}
