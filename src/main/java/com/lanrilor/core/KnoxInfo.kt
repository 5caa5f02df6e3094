/*
 * Decides whether Samsung Knox is usable on the device. On Android Q and later it loads a class by
 * reflection and calls its static getAPILevel, and any failure there means Knox is unavailable. On
 * older releases it reports Knox available unless the package manager lists a particular system
 * feature.
 */
package com.lanrilor.core

import android.content.Context
import android.os.Build
import com.lanrilor.util.AppLogger
import java.lang.reflect.InvocationTargetException

class KnoxInfo(private val context: Context) {

    // Returns -1 when the Knox API level cannot be read.
    private fun safeGetApiLevel(): Int {
        val tagLocal = "KnoxInfo"
        // -1 is the sentinel that isKnoxAvailable compares against. It is replaced only when
        // getApiLevel returns normally.
        var apiLevel = -1

        try {
            apiLevel = getApiLevel()
            AppLogger.debugWithTag(tagLocal, "getAPILevel : " + apiLevel)
        } catch (e: ClassNotFoundException) {
            AppLogger.errorWithTagAndThrowable(
                tagLocal,
                "EnterpriseDeviceManager not found",
                e
            )
        } catch (e: NoSuchMethodException) {
            AppLogger.errorWithTagAndThrowable(
                tagLocal,
                "getAPILevel not found",
                e
            )
        } catch (e: SecurityException) {
            AppLogger.errorWithTagAndThrowable(
                tagLocal,
                "SecurityException thrown while accessing getAPILevel",
                e
            )
        } catch (e: Exception) {
            // Catches the remaining failures, such as IllegalAccessException,
            // InvocationTargetException or a failed cast of the result to Int, so this method
            // never throws.
            AppLogger.errorWithTagAndThrowable(
                tagLocal,
                "Error invoking getAPILevel method",
                e
            )
        }

        return apiLevel
    }


    @Throws(
        ClassNotFoundException::class,
        NoSuchMethodException::class,
        SecurityException::class,
        IllegalAccessException::class,
        IllegalArgumentException::class,
        InvocationTargetException::class
    )
    /**
     * Lets every reflection failure propagate. Callers that want a -1 default instead should use
     * safeGetApiLevel.
     */
    fun getApiLevel(): Int {
        val EDMAPI_CLASS_NAME = "com.samsung.android.knox.a"
        val saEDMAPI = Class.forName(EDMAPI_CLASS_NAME)
        val getApiLevelMethod = saEDMAPI.getMethod("getAPILevel")
        // Static method, so the receiver passed to invoke is ignored.
        val saDM = getApiLevelMethod.invoke(getApiLevelMethod) as Int
        return saDM

    }


    fun isKnoxAvailable(): Boolean {


        // The method used depends on the OS release. Example: SDK 29 takes the reflection path and
        // SDK 28 the system-feature check.
        return if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            val apiLevel = safeGetApiLevel()
            apiLevel != -1
        } else {
            !context.packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")
        }
    }
}
