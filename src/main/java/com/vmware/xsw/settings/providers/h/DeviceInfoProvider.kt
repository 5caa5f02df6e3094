package com.vmware.xsw.settings.providers.h

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Provides information which identifies the device.
 */
class DeviceInfoProvider(private val context: Context) {

    /**
     * A placeholder value for data that isn't available.
     */
    fun getUnknownValue(): String {
      // Note the capital "U", unlike the lowercase "unknown" used by AppInfoProvider.
      return "Unknown"
    }

    /**
     * The operating system (Android) that powers the device.
     */
    fun getOsName(): String {
      return "Android"
    }

    /**
     * The operating system build version (e.g. 8.0.0) running on the device.
     */
    fun getOsVersion(): String {
      // A user-visible release string, not an API level, so it is unsuitable for numeric
      // comparison.
      return Build.VERSION.RELEASE
    }

    /**
     * The OS build fingerprint of the device.
     */

    fun getFingerprint(): String {
      return Build.FINGERPRINT
    }

    /**
     * The identifier of the device as this application sees it (the platform's ANDROID_ID).
     */
    fun getDeviceUuid(): String {
      return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: getUnknownValue()
    }

    /**
     * The device model name.
     */
    fun getModel(): String {
      return Build.MODEL
    }

    /**
     * The device manufacturer.
     */
    fun getManufacturer(): String {
      return Build.MANUFACTURER
    }
}
