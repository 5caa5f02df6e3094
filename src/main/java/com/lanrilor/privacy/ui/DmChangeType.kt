/*
 * Names the three kinds of change a notification can carry and maps each kind to its localized
 * texts. The constant names also serve as map keys in the change notification screens. getTabTitle
 * gives each kind its own title. getTabTitleAndSubtitle gives device management its own pair,
 * while permissions and data collection share one title and subtitle.
 */
package com.lanrilor.privacy.ui

import android.content.Context
import com.lanrilor.privacy.PrivacyStrings

enum class DmChangeType {
    DEVICE_MANAGEMENT, APP_PERMISSIONS, DATA_COLLECTION;

    fun getTabTitle(context: Context): String {
        // The when is exhaustive over the enum, so adding a constant requires a new branch here
        // and in getTabTitleAndSubtitle before the code compiles.
        return when (this) {
            DEVICE_MANAGEMENT -> context.getString(PrivacyStrings.notificationTabDeviceManagement)
            APP_PERMISSIONS -> context.getString(PrivacyStrings.notificationTabPermissions)
            DATA_COLLECTION -> context.getString(PrivacyStrings.notificationTabDataCollection)
        }
    }

    fun getTabTitleAndSubtitle(context: Context): Pair<String, String> {
        return when (this) {
            DEVICE_MANAGEMENT -> Pair(
                first = context.getString(PrivacyStrings.deviceManagementChangeTitle),
                second = context.getString(PrivacyStrings.deviceManagementChangeSubtitle)
            )
            APP_PERMISSIONS, DATA_COLLECTION ->
                Pair(
                    first = context.getString(PrivacyStrings.appDataChangeTitle),
                    second = context.getString(PrivacyStrings.appDataChangeSubtitle)
                )
        }
    }
}
