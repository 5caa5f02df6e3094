/*
 * Decides whether a package is trusted and remembers the verdict for each signing signature.
 * isTrusted derives a key from the package's signature bytes and returns the cached status when
 * one exists. Otherwise it calls evaluateAndCache, which tries implicit trust, then allow-listing,
 * then internal management, and caches blocked when none of them matches. The map is concurrent
 * and belongs to one instance, and two packages with the same signature share one verdict.
 */
package com.lanrilor.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.util.Base64
import app.debug.AppEnvironment
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.signaturevalidation.PackageSignatureCheckUtility
import java.util.concurrent.ConcurrentHashMap

class PackageTrustCache {
    private val statusCache = ConcurrentHashMap<String, Int>()

    private fun computeSignatureHash(packageName: String, packageManager: PackageManager): String? {
        val signatureBytes = AppSignatureUtils.getSignatureBytes(packageName, packageManager)
        // Empty signature bytes yield null, which isTrusted treats as untrusted; Base64 flag 0 is
        // the default encoding.
        return if (!ArrayUtils.isEmpty(signatureBytes)) Base64.encodeToString(
            OpenSSLCryptUtil.encode(
                signatureBytes
            ), 0
        ) else null
    }

    private fun evaluateAndCache(
        packageName: String, packageManager: PackageManager,
        context: Context, hashKey: String
    ): Boolean {
        // The first matching check fixes the stored status, so an implicitly trusted package is
        // never recorded as allowed.
        val status = when {
            isImplicitTrusted(packageName, packageManager) -> STATUS_TRUSTED
            // In the SDK's own test build every package that gets this far is treated as
            // allowed.
            AppEnvironment.isTestBuild() || PackageSignatureCheckUtility.isThirdPartyAllowListedApp(packageName, context) -> STATUS_ALLOWED
            PackageSignatureCheckUtility.isThirdPartyInternalManagedApp(packageName, context) -> STATUS_INTERNAL
            else -> {
                statusCache[hashKey] = STATUS_BLOCKED
                return false
            }
        }
        statusCache[hashKey] = status
        return true
    }

    fun getCallingPackageName(appContext: Context): String {
        var packageName = ""
        try {
            val packageId = Binder.getCallingUid()
            // During an incoming IPC call this is the caller's uid; any exception or unknown uid
            // leaves the empty string.
            packageName = appContext.packageManager.getNameForUid(packageId) ?: ""
        } catch (e: Exception) {
            AppLogger.debugThrowable("$errorPrefix getPackageId().", e)
        }
        return packageName
    }

    fun isImplicitTrusted(packageName: String, packageManager: PackageManager): Boolean {
        return PackageSignatureCheckUtility.isLanriLorImplicitTrustedApp(packageName, packageManager)
    }

    fun isTrusted(packageName: String, packageManager: PackageManager, context: Context): Boolean {
        val hashKey = computeSignatureHash(packageName, packageManager)
        if (hashKey == null || StringUtils.isEmpty(hashKey)) return false

        // A missing key counts as unknown, so only the first lookup for a signature runs the
        // checks; a stored blocked status returns false without checking again.
        val cachedStatus = statusCache[hashKey] ?: STATUS_UNKNOWN
        return when (cachedStatus) {
            STATUS_TRUSTED, STATUS_ALLOWED, STATUS_INTERNAL -> true
            STATUS_UNKNOWN -> evaluateAndCache(packageName, packageManager, context, hashKey)
            else -> false
        }
    }

    companion object {
        private const val errorPrefix = "LanriLorSDKException Unexpected exception"

        //signature status
        private const val STATUS_TRUSTED = 0
        private const val STATUS_ALLOWED = 1
        private const val STATUS_INTERNAL = 2
        private const val STATUS_BLOCKED = 3
        private const val STATUS_UNKNOWN = 4
    }
}
