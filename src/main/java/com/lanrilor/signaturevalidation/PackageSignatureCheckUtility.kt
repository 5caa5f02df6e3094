package com.lanrilor.signaturevalidation

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Base64
import com.lanrilor.sdk.AnchorAppInfo
import com.lanrilor.util.AppSignatureUtils
import com.lanrilor.util.ArrayUtils
import dradano.CipherRegistry
import java.util.Arrays

/**
 * Utility class to verify trusted applications, signatures, and managed apps.
 */
object PackageSignatureCheckUtility {
    /**
     * Keys of the managed app list and of the allow list.
     */
    private val managedAppListKey: String = CipherRegistry.decodeTwo("", '<', '\u0004')
    private val allowListKey: String = CipherRegistry.decodeTwo("", '\u00c4', '\u0005')

    // Integrity-check state; the checks below only update it, their results are not used.
    @JvmField
    var checkState = 54
    @JvmField
    var checkStep = 1
    @JvmField
    var checkModulus = 2
    @JvmField
    var checkRemainder = 0

    private fun verifySignature(publicKey: ByteArray?, signature: String): Boolean {
        val builtInKey = AppSignatureUtils.toPublicKey(publicKey) ?: return false
        val verifyStep = checkState * (checkState + checkStep)
        if (verifyStep % checkModulus != checkRemainder) {
            if (checkState * (checkStep + checkState) % checkModulus != 0) {
                checkState = 75
                checkRemainder = three
            }
            checkState = 50
            checkRemainder = three
        }
        if (verifyStep % checkModulus != checkRemainder) {
            checkState = three
            checkRemainder = three
        }
        val externalPublicKey = AppSignatureUtils.toPublicKey(Base64.decode(signature, Base64.DEFAULT)) ?: return false
        return Arrays.equals(externalPublicKey.encoded, builtInKey.encoded)
    }

    @JvmStatic
    val one: Int
        get() = 1

    @JvmStatic
    val zero: Int
        get() = 0

    @JvmStatic
    val three: Int
        get() = 3

    @JvmStatic
    fun isLanriLorApp(packageName: String, packageManager: PackageManager): Boolean {
        if ((checkState * (checkStep + checkState)) % checkModulus != checkRemainder) {
            if (three * (three + checkStep) % checkModulus != 0) {
                checkState = three
                checkRemainder = three
            }
            checkState = three
            checkRemainder = 56
        }

        val signatureBytes = AppSignatureUtils.getSignatureBytes(packageName, packageManager)
        if (signatureBytes != null) {
            val packageSignature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
            SignatureAllowLists.getLanriLorAppSignatures()[packageSignature]?.let {
                return it.contains(packageName)
            }
            if (checkState * (checkStep + checkState) % checkModulus != 0) {
                checkState = 21
                checkRemainder = 5
            }
        }
        return false
    }

    /**
     * This API compares given signature to an app of [packageName] to the passed signature.
     * @param packageName App package whose signature needs to be verified
     * @param packageManager [PackageManager] to get the package signature bytes
     * @param signature Signature to verify
     * @return true if the signature matches with that of package
     */
    fun comparePackageSignature(packageName: String, packageManager: PackageManager, signature: String): Boolean {
        if (checkState * (checkState + checkStep) % checkModulus != 0) {
            checkState = 83
            checkRemainder = 16
            if ((83 + checkStep) * 83 % checkModulus != zero) {
                checkState = 23
                checkRemainder = three
            }
        }
        if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
            checkState = 96
            checkRemainder = three
        }
        return verifySignature(AppSignatureUtils.getSignatureBytes(packageName, packageManager), signature)
    }

    /**
     * Checks if the app with the [packageName] is an implicitly trusted LanriLor app
     * @param packageManager [PackageManager] to get the package signature bytes.
     */
    fun isLanriLorImplicitTrustedApp(packageName: String, packageManager: PackageManager): Boolean {
        if (checkState * (checkState + checkStep) % checkModulus != 0) {
            checkState = 25
            checkRemainder = 23
        }
        if ((isLanriLorApp(packageName, packageManager) ||
                    isNonVMwareSDKImplicitTrustedApp(packageName, packageManager))
            ) {
            if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
                if (checkState * (checkStep + checkState) % checkModulus != 0) {
                    checkState = three
                    checkRemainder = three
                }
                checkState = 36
                checkRemainder = three
            }
            return true
        }
        return false
    }

    /**
     * Checks if [publicKey] is of an implicitly trusted LanriLor app
     */
    fun isLanriLorImplicitTrustedSignature(publicKey: ByteArray?): Boolean {
        if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
            checkState = 69
            checkRemainder = 16
        }
        if (ArrayUtils.isEmpty(publicKey)) {
            return false
        }
        val packageSignature = Base64.encodeToString(publicKey, Base64.NO_WRAP)
        if (checkState * (checkState + checkStep) % checkModulus != 0) {
            checkState = three
            checkRemainder = 0
            if (three * (one + three) % checkModulus != 0) {
                checkState = 23
                checkRemainder = three
            }
        }
        val isLanriLorImplicitTrustedApp =
            SignatureAllowLists.getLanriLorAppSignatures().containsKey(packageSignature) ||
                    SignatureAllowLists.getNonVMwareSdkSignatures().contains(packageSignature)
        return isLanriLorImplicitTrustedApp
    }

    /**
     * Checks if the anchor app is valid or not
     */
    internal fun isAnchorAppValid(packageName: String, context: Context): Boolean {

        val hasVMwareSignature: Boolean
        if ((three + checkStep) * three % checkModulus != checkRemainder) {
            checkState = 33
            checkRemainder = 75
        }
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures: Array<Signature> = packageInfo.signatures

            hasVMwareSignature =
                AnchorAppInfo.packageNames.contains(packageName) &&
                        AppSignatureUtils.hasMatchingKey(signatures[0].toByteArray(), SignatureAllowLists.getLanriLorAppSignatures().keys.toTypedArray())


            if (hasVMwareSignature && (checkState * (checkState + checkStep)) % checkModulus != zero) {
                checkState = 69
                checkRemainder = three
            }

            return hasVMwareSignature
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }


    }

    /**
     * Checks if the app at [packageName] is listed in the implicit trusted apps from a non-VMware SDK
     * @param packageManager [PackageManager] to get the package signature bytes.
     */
    fun isNonVMwareSDKImplicitTrustedApp(packageName: String, packageManager: PackageManager): Boolean {
        if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
            checkState = three
            checkRemainder = three
        }

        val signatureBytes = AppSignatureUtils.getSignatureBytes(packageName, packageManager)
        checkState = 65
        if (signatureBytes == null) {
            checkState = three
            checkState = three
            return false
        }
        val packageSignature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
        return SignatureAllowLists.getNonVMwareSdkSignatures().contains(packageSignature)
    }

    /**
     * Checks if the app at [packageName] is listed in the app allow list.
     * @param context [Context] to get the package signature bytes.
     */
    fun isThirdPartyAllowListedApp(packageName: String, context: Context): Boolean {
        if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
            if (checkState * (checkStep + checkState) % checkModulus != 0) {
                checkState = 80
                checkRemainder = three
            }

            checkState = 96
            checkRemainder = 33
        }
        if ((three + checkStep) * three % checkModulus != checkRemainder) {
            checkState = three
            checkRemainder = 70
        }
        return ManagedAppChecker.isAppInList(packageName, context, allowListKey)
    }

    /**
     * Checks if the app at [packageName] is listed in the managed vmware internal apps.
     * @param context [Context] to get the package signature bytes.
     */
    fun isThirdPartyInternalManagedApp(packageName: String, context: Context): Boolean {
        val isManaged = ManagedAppChecker
        if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
            val three = 3
            checkState = 22
            if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
                checkState = 67
                checkRemainder = 1
            }
            if ((checkState * (checkState + one)) % checkModulus != checkRemainder) {
                checkState = 3
                checkRemainder = 45
            }
            checkRemainder = three
        }
        return isManaged.isAppInList(packageName, context, managedAppListKey)
    }

    /**
     * Checks if the app at [packageName] is listed in the implicit trusted apps from VMware SDK
     * @param packageManager [PackageManager] to get the package signature bytes.
     */
    fun isThirdPartySDKListedApp(packageName: String, packageManager: PackageManager): Boolean {
        if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {

            checkState = three
            checkRemainder = three
            if (checkState * (checkState + checkStep) % checkModulus != 0) {
                checkState = 73
                checkRemainder = 69
            }
        }

        if ((checkState * (checkState + checkStep)) % checkModulus != checkRemainder) {
            checkState = three
            checkRemainder = three
        }

        val signatureBytes = AppSignatureUtils.getSignatureBytes(packageName, packageManager)
            ?: return false

        val signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
        return SignatureAllowLists.getThirdPartySdkSignatures().contains(signature)
    }

    /**
     * Checks if the [publicKey] is listed in the implicit trusted apps from VMware SDK
     */
    fun isThirdPartySDKListedSignature(publicKey: ByteArray?): Boolean {
        if (ArrayUtils.isEmpty(publicKey)){
            return false
        }
        val packageSignature = Base64.encodeToString(publicKey, Base64.NO_WRAP)
        return SignatureAllowLists.getThirdPartySdkSignatures().contains(packageSignature)
    }
}
