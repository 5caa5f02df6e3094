package com.vmware.xsw.settings.providers.h

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * Provides information about the calling application.
 *
 * @param context An Android context that belongs to the calling application.
 */
class AppInfoProvider(private val context: Context) {

  /**
   * Retrieves the system-assigned version code of the calling application.
   */
  fun getVersionCode(): String {
    // Any PackageManager.NameNotFoundException is caught and mapped to "unknown"; other exceptions
    // still propagate to the caller.
    return try {
      val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.applicationInfo.packageName, 0)
      // longVersionCode exists only from API 28 and includes the major version in its upper 32
      // bits, so values differ from versionCode on newer devices.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        pInfo.longVersionCode.toString()
      } else {
        @Suppress("DEPRECATION")
        pInfo.versionCode.toString()
      }
    } catch (e: PackageManager.NameNotFoundException) {
      println("Unable to find application version")
      unknown
    }
  }

  /**
   * Shared fallback returned by every getter here when the package lookup fails.
   */
  private val unknown = "unknown";

  /**
   * Retrieves the system-defined application name of the calling application.
   */
  fun getAppName(): String {
    val packageManager = context.packageManager
    val appName: ApplicationInfo? = try {
      packageManager.getApplicationInfo(context.applicationInfo.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
      println("Unable to find application Name")
      null
    }
    var applicationName = unknown
    if (appName != null) {
      // The cast throws ClassCastException if the label is a CharSequence that is not a String,
      // such as styled text.
      applicationName = packageManager.getApplicationLabel(appName) as String
    }
    return applicationName
  }

  /**
   * Retrieves the system-defined version name of the calling application.
   */
  fun getVersionName(): String {
    val pInfo: PackageInfo? = try {
      context.packageManager.getPackageInfo(context.applicationInfo.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
      println("Unable to find application version")
      null
    }
    // versionName may be null even when the package is found, so this falls back to "unknown" in
    // that case too.
    return pInfo?.versionName?.toString() ?: (unknown)
  }

  /**
   * Retrieves the package organization-domain name of the calling application.
   */
  fun getPackageName(): String {
    // This is the Context package name, which is not read through PackageManager like the other
    // getters.
    return context.packageName
  }
}
