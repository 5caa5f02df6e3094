package com.lanrilor.signaturevalidation

import android.content.Context
import com.lanrilor.sdk.context.SdkContextHolder

/**
 * Checks an app against a list from the console's SDK settings: the section [listKey] maps each
 * listed package name to the signature it must be signed with.
 */
internal object ManagedAppChecker {
    fun isAppInList(packageName: String, context: Context, listKey: String): Boolean {
        // A missing section, or a package not listed in it, returns false before any signature is
        // compared.
        val signature = SdkContextHolder.getSdkContext().getConfiguration().getBundle(listKey)
            ?.getString(packageName) ?: return false
        return PackageSignatureCheckUtility.comparePackageSignature(packageName, context.packageManager, signature)
    }
}
