/*
 * Gathers what the SDK knows about a package and decides whether it is trusted. getApplicationInfo
 * starts with a record marked unlisted, unchecked and not installed. It passes that one object
 * through four checks in order: installation, allow-list listing, signature, then the configured
 * installer policy. Each check writes its own field and leaves the others alone, and the first
 * method reads the finished record to give its verdict.
 */
package com.lanrilor.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.lanrilor.sdk.configuration.TypedSettingsAccess
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.signaturevalidation.PackageSignatureCheckUtility
import com.lanrilor.signaturevalidation.SignatureAllowLists

object ApplicationInfoUtility{

    /**
     * Throws NameNotFoundException for a missing package. Otherwise it returns true when the
     * signature is valid, or when the package is in neither listed category and its installer
     * passed policy. A listed package with an invalid signature therefore returns false.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun isLanriLorApp(packageName: String): Boolean {
        val applicationInformation = getApplicationInfo(packageName)
        if (!applicationInformation.appInstalled) {
            throw PackageManager.NameNotFoundException(packageName)
        }
        return applicationInformation.signatureValidity == SignatureValidity.VALID || for_nonvmware_app(applicationInformation)
    }

    private fun for_nonvmware_app(applicationInformation: ApplicationInformation) =
        applicationInformation.applicationType === ApplicationType.NON_VMWARE_APP && applicationInformation.isInstallerSourceValid

    /**
     * The later checks run even when the package is not installed, so every field is filled either
     * way.
     */
    fun getApplicationInfo(packageName: String): ApplicationInformation {
        val applicationInformation = ApplicationInformation(
            ApplicationType.NON_VMWARE_APP,
            SignatureValidity.NONE, appInstalled = false
        )
        val sdkContext = SdkContextHolder.getInstance()
        val context = sdkContext.context
        checkInstalled(
            packageName,
            applicationInformation,
            context
        )
        checkVmwareListing(
            packageName,
            context.packageManager,
            applicationInformation
        )
        checkSignature(packageName, applicationInformation, context)

        applyInstallerPolicy(
            packageName, context.packageManager,
            sdkContext.getSdkConfiguration(), applicationInformation
        )

        return applicationInformation
    }

    fun checkInstalled(
        packageName: String,
        applicationInformation: ApplicationInformation,
        context: Context
    ) {
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            applicationInformation.setAppInstalled(true)
        } catch (e: PackageManager.NameNotFoundException) {
            applicationInformation.setAppInstalled(false)
        }

    }

    fun checkVmwareListing(
        packageName: String,
        packageManager: PackageManager,
        applicationInformation: ApplicationInformation
    ) {
        val allowListMap = SignatureAllowLists.allowLists
        var applicationType: ApplicationType
        // Membership in any allow list wins and returns early, so the implicit-trust lookup below
        // is skipped.
        if (allowListMap.isNotEmpty()) {
            if (allowListMap.any {
                 it.value.contains(packageName) }) {
                applicationInformation.setApplicationType(ApplicationType.VMWARE_APP)
                return
            }

        }
        // When neither check matches, the type keeps its earlier value, which from
        // getApplicationInfo is the unlisted default.
        if (PackageSignatureCheckUtility.isNonVMwareSDKImplicitTrustedApp(
                packageName,
                packageManager
            )
        ) {
            applicationType = ApplicationType.NON_VMWARE_SDK_LISTED
            applicationInformation.setApplicationType(applicationType)
        }

    }

    fun applyInstallerPolicy(
        packageName: String,
        packageManager: PackageManager,
        sdkConfiguration: TypedSettingsAccess,
       applicationInformation: ApplicationInformation,
    ): ApplicationInformation {
        val installerSourceType = sdkConfiguration.getOrDefault(
            "installerSourceType",
            ""
        )
        if (TextUtils.isEmpty(installerSourceType)) {
            return applicationInformation
        }
        try {
            // A package with no recorded installer is matched under the name adbInstaller.
            val installerPackageName =
                packageManager.getInstallerPackageName(packageName) ?: "adbInstaller"
            val installerSourceList = sdkConfiguration.getOrDefault(
                "installerSourceList",
                ArrayList<String>()
            )
            // A missing or empty list, or any blank entry, skips the policy instead of applying
            // part of it.
            if (installerSourceList.isNullOrEmpty()) {
                return applicationInformation
            }
            if (installerSourceList.any { it.isNullOrEmpty() }) {
                return applicationInformation
            }
            // Example: BannedList with the list [storeA] and no recorded installer compares
            // adbInstaller, finds no match and marks the source valid. A type string other than
            // these two changes nothing.
            if ("AllowedList" == installerSourceType) {
                applicationInformation.setIsInstallerSourceValid(installerSourceList.contains(installerPackageName))
            } else if ("BannedList" == installerSourceType) {
                applicationInformation.setIsInstallerSourceValid(!installerSourceList.contains(installerPackageName))
            }
        } catch (e: IllegalArgumentException) {
            // getInstallerPackageName throws IllegalArgumentException for a package that is not
            // installed, and that case counts as an invalid source.
            AppLogger.errorWithTag("ApplicationInfoUtility", "Package not installed $packageName")
            applicationInformation.setIsInstallerSourceValid(false)
        }
        return  applicationInformation
    }

    fun checkSignature(
        packageName: String,
        applicationInformation: ApplicationInformation,
        context: Context
    ) {
        val cache = PackageTrustCache()
        // Each call builds its own PackageTrustCache, so the verdict is computed with no earlier
        // cached status.
        applicationInformation.setSignatureValidity(if (cache.isTrusted(packageName, context.packageManager, context)) SignatureValidity.VALID else SignatureValidity.INVALID)

    }

}
