/*
 * Decides whether a parsed WS1SDKDescriptor applies to the running app, device, locale, SDK build
 * and console enrollment. Each private check walks a group of optional lists. A null list imposes
 * no constraint. A non-null list must hold an entry equal to the live value, so an empty list
 * always fails. isValid chains the checks with short-circuit AND, and Context and SDKDataModel are
 * fetched through Koin while checking.
 */
package com.lanrilor.feature.validation

import android.content.Context
import android.os.Build
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.PackageUtils
import org.koin.core.KoinComponent
import org.koin.core.get
import java.util.Locale

class DescriptorMatcher: KoinComponent {

    /**
     * Check the host app's package name matches the descriptor
     */
    private fun matchesPackageName(descriptor: WS1SDKDescriptor): Boolean {
        // Entries are trimmed and compared ignoring case, so " Com.Example.App " matches
        // com.example.app. The Context is resolved from Koin for every entry tested.
        descriptor.packageName?.let { packageList ->
            if (!packageList.any { it.trim().equals(get<Context>().packageName, ignoreCase = true) }) {
                return false
            }
        }
        return true
    }

    /**
     * Check the os and host device details matches the descriptor
     */
    private fun matchesDevice(descriptor: WS1SDKDescriptor): Boolean {
        descriptor.os?.let { osList ->
            if (!osList.contains(Build.VERSION.SDK_INT)) {
                return false
            }
        }
        descriptor.oem?.let { manufacturerList ->
            if (!manufacturerList.any { it.trim().equals(Build.MANUFACTURER, ignoreCase = true) }) {
                return false
            }
        }
        descriptor.model?.let { modelList ->
            if (!modelList.any { it.trim().equals(Build.MODEL, ignoreCase = true) }) {
                return false
            }
        }
        descriptor.arch?.let { archList ->
            val arch = System.getProperty("os.arch")
            if (!archList.any { it.trim().equals(arch, ignoreCase = true) }) {
                return false
            }
        }
        return true
    }


    /**
     * Check if native locale matches the descriptor
     */
    private fun matchesLocale(descriptor: WS1SDKDescriptor): Boolean {
        descriptor.country?.let { countryList ->
            val currentCountry = Locale.getDefault().country
            if (!countryList.any { it.trim().equals(currentCountry, ignoreCase = true) }) {
                return false
            }
        }
        descriptor.language?.let { languageList ->
            val currentLanguage = Locale.getDefault().language
            if (!languageList.any { it.trim().equals(currentLanguage, ignoreCase = true) }) {
                return false
            }
        }
        return true
    }

    /**
     * Check if workspace sdk version matches the descriptor
     */
    private fun matchesSdkVersion(descriptor: WS1SDKDescriptor): Boolean {
        descriptor.sdkVersion?.let { versionList ->
            val currentVersion = PackageUtils.getSdkVersion()
            if (!versionList.any { it.trim().equals(currentVersion, ignoreCase = true) }) {
                return false
            }
        }
        return true
    }

    /**
     * Check if console version, url and group id matches the descriptor
     */
    private fun matchesConsole(descriptor: WS1SDKDescriptor): Boolean {
        descriptor.consoleVersion?.let { consoleVersionList ->
            if (!consoleVersionList.any { it.trim().equals(get<SDKDataModel>().getServerVersion(), ignoreCase = true) }) {
                return false
            }
        }

        descriptor.consoleURL?.let { serverUrlList ->
            if (!serverUrlList.any { it.trim().equals(get<SDKDataModel>().getServerUrl(), ignoreCase = true) }) {
                return false
            }
        }

        descriptor.groupID?.let { groupIdList ->
            if (!groupIdList.any { it.trim().equals(get<SDKDataModel>().getGroupId(), ignoreCase = true) }) {
                return false
            }
        }

        return true
    }

    /**
     * Checks run in this order and stop at the first failure, so later groups and their Koin
     * lookups are skipped once one rejects.
     */
    fun isValid(descriptor: WS1SDKDescriptor): Boolean {
        return (matchesDevice(descriptor)
                && matchesConsole(descriptor)
                && matchesPackageName(descriptor)
                && matchesLocale(descriptor)
                && matchesSdkVersion(descriptor))
    }
}
