/*
 * Decides whether to turn on multiple-window support for a given WebView from the version code of
 * the installed WebView package. applySecurityFix looks the package up through findWebViewPackage,
 * reads its version through getVersionCode and checks it in isVulnerable. The setting is enabled
 * when the version falls in range or when no package is found.
 */
package com.lanrilor.visionux.ui.components.security

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.webkit.WebView

/**
 * Applies the security fix for the multiple windows vulnerability in WebView.
 * WebView versions from 377005167 up to 410410649 are treated as vulnerable.
 */
internal class WebViewPatcher {

    private val tag = "Vision/UXSSVulHandler"


    private val PATCHED_VERSION: Long = 410410650
    private val VULNERABLE_FROM_VERSION: Long = 377005166
    private val webViewPackages = listOf("com.google.android.webview", "com.android.webview")

    @SuppressLint("NewApi")
    private fun getVersionCode(info: PackageInfo): Long {
        // API levels above P read longVersionCode, and older ones widen the int versionCode.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }

    private fun isVulnerable(info: PackageInfo): Boolean {
        val versionOnDevice = getVersionCode(info)
        Log.d(tag, "version of webview version on device : $versionOnDevice ")
        // The lower bound is inclusive at VULNERABLE_FROM_VERSION + 1 and the upper bound
        // exclusive at PATCHED_VERSION, so 410410649 returns true and 410410650 returns false.
        return (VULNERABLE_FROM_VERSION + 1) <= versionOnDevice && PATCHED_VERSION > versionOnDevice
    }

    fun findWebViewPackage(context: Context): PackageInfo? {

        // From O the platform reports the active provider directly, and that result may be null.
        // Before O the known package names are tried in list order and the first installed one
        // wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WebView.getCurrentWebViewPackage()
        } else {
            for (packageName in webViewPackages) {

                var packageInfo: PackageInfo? = null

                try {
                    packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                    // we have found the WebView package
                    return packageInfo
                } catch (ex: PackageManager.NameNotFoundException) {
                    Log.d(tag, "did not find package with name $packageName")
                }

            }
        }
        return null
    }

    // Returns true when the fix was applied by enabling multiple window support.
    fun applySecurityFix(context: Context, webView: WebView): Boolean {
        val webViewPackageInfo = findWebViewPackage(context)
        if (webViewPackageInfo != null) {
            if (isVulnerable(webViewPackageInfo)) {
                Log.w(
                    tag,
                    "device using old version of webview. applying security fix. But webview must be updated"
                )
                webView.settings.setSupportMultipleWindows(true)
                return true
            }
        } else {
            // An unknown version is treated like an in-range one. False is returned only when a
            // package was found and its version lies outside the range.
            Log.w(tag, "system webview version could not be found, so applying security fix anyway")
            webView.settings.setSupportMultipleWindows(true)
            return true

        }
        return false
    }
}
