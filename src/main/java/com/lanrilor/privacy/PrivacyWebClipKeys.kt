/*
 * Defines forty-five privacy notice keys and resolves each to display data. getLabel maps every
 * key to the string resource of the same name through the given Context, while getResourceId maps
 * only the first sixteen keys to ids in PrivacyResourceIds and returns 0 for the rest. Several of
 * those ids are the same ones PrivacyManager.getPermissionLabelRes returns for permission types.
 */
package com.lanrilor.privacy

import android.content.Context

/**
 * Each constant's name matches a string resource name used in getLabel; the match is kept by hand,
 * so a new or renamed constant needs its own R.string entry and branch.
 */
enum class PrivacyWebClipKeys {
    ResetPasswordPrivacyNotice,
    LockDevice, RemoteControlAccess,
    FileManagerAccess, FullWipe,
    UnEnrollDevicePrivacyNotice,
    SendNotificationsPrivacyNotice,
    PhotosPrivacyNotice,
    PersonalEmailPrivacyNotice,
    TextMessagesPrivacyNotice,
    PersonalApplicationDescription,
    DevicePhoneNumber,
    CarrierCountryCode,
    SMSUsage,
    CallUsage,
    CellularDataUsage,
    RoamingStatus,
    TelecomPrivacyNotice,
    GPS,
    BluetoothData,
    UsbData,
    Location,
    SystemLogs,
    WorkAppsPrivacyNotice,
    UserDetailsPrivacyNotice,
    HowWeCanProtectYou,
    WhatWeCannotSee,
    WhatWeCollect,
    UserDetailsPrivacyNoticeMessageLabel,
    WorkAppsPrivacyNoticeMessageLabel,
    SystemLogDeviceMessageLabelAny,
    LocationIsCollected,
    TelecomPrivacyNoticeMessageLabel,
    PersonalAppsCollected,
    PersonalAppsNotCollected,
    TextMessagesPrivacyNoticeMessageLabel,
    PersonalEmailPrivacyNoticeMessageLabel,
    PhotosPrivacyNoticeMessageLabel,
    SendNotificationDescriptionPrivacyNotice,
    UnEnrollDevicePrivacyNoticeDescription,
    FullWipeMessageLabelAny,
    FileManagerAccessMessageLabelAny,
    RemoteControlAccessMessageLabelAny,
    ClearPasscodeLockDeviceMessageLabelAny,
    WeCanRemotelyResetYourPasswordInEventItIsForgotten;

    /**
     * Keys with an explicit branch get an id from PrivacyResourceIds; the else branch returns 0,
     * which Android never assigns to a real resource, so callers can test for 0. Because of the
     * else, a new constant compiles here without a mapping and gets 0.
     */
    fun getResourceId() : Int {
        return when(this) {
            ResetPasswordPrivacyNotice -> PrivacyResourceIds.resetPassword
            LockDevice -> PrivacyResourceIds.lockDevice
            RemoteControlAccess -> PrivacyResourceIds.remoteControl
            FileManagerAccess -> PrivacyResourceIds.fileManager
            FullWipe -> PrivacyResourceIds.fullWipe
            UnEnrollDevicePrivacyNotice -> PrivacyResourceIds.unenrollDevice
            // SendNotificationsPrivacyNotice and PhotosPrivacyNotice reuse the notification and
            // photoGallery ids that getPermissionLabelRes gives PERMISSION_NOTIFICATION and
            // PERMISSION_PHOTO_GALLERY.
            SendNotificationsPrivacyNotice -> PrivacyResourceIds.notification
            PhotosPrivacyNotice -> PrivacyResourceIds.photoGallery
            PersonalEmailPrivacyNotice -> PrivacyResourceIds.personalEmail
            TextMessagesPrivacyNotice -> PrivacyResourceIds.textMessages
            PersonalApplicationDescription -> PrivacyResourceIds.personalApplications
            DevicePhoneNumber -> PrivacyResourceIds.devicePhoneNumber
            // CarrierCountryCode shares the location id that getPermissionLabelRes returns for
            // PERMISSION_LOCATION_SERVICES.
            CarrierCountryCode -> PrivacyResourceIds.location
            SMSUsage -> PrivacyResourceIds.smsUsage
            // CallUsage returns the same id as PersonalApplicationDescription, and
            // CellularDataUsage the contacts id, so these keys cannot be told apart by id alone.
            CallUsage -> PrivacyResourceIds.personalApplications
            CellularDataUsage -> PrivacyResourceIds.contacts
            else -> 0
        }
    }

    /**
     * Resolves the text through the Context's resources, so it follows that Context's
     * configuration, such as its locale. The when lists all forty-five constants with no else, so
     * a new constant fails to compile until a branch is added.
     */
    fun getLabel(context: Context): String {
        return when(this) {
            // Each branch names an R.string field, so a missing string resource is a compile error
            // rather than a runtime failure.
            ResetPasswordPrivacyNotice -> context.getString(R.string.ResetPasswordPrivacyNotice)
            LockDevice -> context.getString(R.string.LockDevice)
            RemoteControlAccess -> context.getString(R.string.RemoteControlAccess)
            FileManagerAccess -> context.getString(R.string.FileManagerAccess)
            FullWipe -> context.getString(R.string.FullWipe)
            UnEnrollDevicePrivacyNotice -> context.getString(R.string.UnEnrollDevicePrivacyNotice)
            SendNotificationsPrivacyNotice -> context.getString(R.string.SendNotificationsPrivacyNotice)
            PhotosPrivacyNotice -> context.getString(R.string.PhotosPrivacyNotice)
            PersonalEmailPrivacyNotice -> context.getString(R.string.PersonalEmailPrivacyNotice)
            TextMessagesPrivacyNotice -> context.getString(R.string.TextMessagesPrivacyNotice)
            PersonalApplicationDescription -> context.getString(R.string.PersonalApplicationDescription)
            DevicePhoneNumber -> context.getString(R.string.DevicePhoneNumber)
            CarrierCountryCode -> context.getString(R.string.CarrierCountryCode)
            SMSUsage -> context.getString(R.string.SMSUsage)
            CallUsage -> context.getString(R.string.CallUsage)
            CellularDataUsage -> context.getString(R.string.CellularDataUsage)
            // From RoamingStatus on, keys have a label here but getResourceId returns 0 for them.
            RoamingStatus -> context.getString(R.string.RoamingStatus)
            TelecomPrivacyNotice -> context.getString(R.string.TelecomPrivacyNotice)
            GPS -> context.getString(R.string.GPS)
            BluetoothData -> context.getString(R.string.BluetoothData)
            UsbData -> context.getString(R.string.UsbData)
            Location -> context.getString(R.string.Location)
            SystemLogs -> context.getString(R.string.SystemLogs)
            WorkAppsPrivacyNotice -> context.getString(R.string.WorkAppsPrivacyNotice)
            UserDetailsPrivacyNotice -> context.getString(R.string.UserDetailsPrivacyNotice)
            HowWeCanProtectYou -> context.getString(R.string.HowWeCanProtectYou)
            WhatWeCannotSee -> context.getString(R.string.WhatWeCannotSee)
            WhatWeCollect -> context.getString(R.string.WhatWeCollect)
            UserDetailsPrivacyNoticeMessageLabel -> context.getString(R.string.UserDetailsPrivacyNoticeMessageLabel)
            WorkAppsPrivacyNoticeMessageLabel -> context.getString(R.string.WorkAppsPrivacyNoticeMessageLabel)
            SystemLogDeviceMessageLabelAny -> context.getString(R.string.SystemLogDeviceMessageLabelAny)
            LocationIsCollected -> context.getString(R.string.LocationIsCollected)
            TelecomPrivacyNoticeMessageLabel -> context.getString(R.string.TelecomPrivacyNoticeMessageLabel)
            PersonalAppsCollected -> context.getString(R.string.PersonalAppsCollected)
            PersonalAppsNotCollected -> context.getString(R.string.PersonalAppsNotCollected)
            TextMessagesPrivacyNoticeMessageLabel -> context.getString(R.string.TextMessagesPrivacyNoticeMessageLabel)
            PersonalEmailPrivacyNoticeMessageLabel -> context.getString(R.string.PersonalEmailPrivacyNoticeMessageLabel)
            PhotosPrivacyNoticeMessageLabel -> context.getString(R.string.PhotosPrivacyNoticeMessageLabel)
            SendNotificationDescriptionPrivacyNotice -> context.getString(R.string.SendNotificationDescriptionPrivacyNotice)
            UnEnrollDevicePrivacyNoticeDescription -> context.getString(R.string.UnEnrollDevicePrivacyNoticeDescription)
            FullWipeMessageLabelAny -> context.getString(R.string.FullWipeMessageLabelAny)
            FileManagerAccessMessageLabelAny -> context.getString(R.string.FileManagerAccessMessageLabelAny)
            RemoteControlAccessMessageLabelAny -> context.getString(R.string.RemoteControlAccessMessageLabelAny)
            ClearPasscodeLockDeviceMessageLabelAny -> context.getString(R.string.ClearPasscodeLockDeviceMessageLabelAny)
            // Last constant; one added after it needs a branch here and, if it should have an id,
            // one in getResourceId.
            WeCanRemotelyResetYourPasswordInEventItIsForgotten -> context.getString(R.string.WeCanRemotelyResetYourPasswordInEventItIsForgotten)
        }
    }
}
