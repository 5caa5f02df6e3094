/*
 * Builds two lookup arrays over PrivacyWebClipKeys ordinals, each turning a key into a positive
 * case number for switch statements. The first table numbers 45 keys from 1 to 45. The second
 * numbers only 16 of them, from 1 to 16, and reaches the same constants through the locals keys to
 * keys15. Both are filled once, in the static initializer, in the order written.
 */
package com.lanrilor.privacy;

// Ordinal lookup tables for switch statements over the privacy web clip keys.
public final class PrivacyWebClipKeyOrdinals {
    /**
     * One slot per constant, because the length comes from values().length; keys not listed below
     * stay 0, so a switch on them reaches no numbered case.
     */
    public static final int[] $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys = new int[PrivacyWebClipKeys.values().length];
    /**
     * Assigned once, near the end of the static block, after the first table is complete.
     */
    public static final int[] $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$;

    static {
        // Holding the constant in a local lets the second table below index the same key again.
        PrivacyWebClipKeys keys = PrivacyWebClipKeys.ResetPasswordPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys.ordinal()] = 1;
        PrivacyWebClipKeys keys1 = PrivacyWebClipKeys.LockDevice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys1.ordinal()] = 2;
        PrivacyWebClipKeys keys2 = PrivacyWebClipKeys.RemoteControlAccess;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys2.ordinal()] = 3;
        PrivacyWebClipKeys keys3 = PrivacyWebClipKeys.FileManagerAccess;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys3.ordinal()] = 4;
        PrivacyWebClipKeys keys4 = PrivacyWebClipKeys.FullWipe;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys4.ordinal()] = 5;
        PrivacyWebClipKeys keys5 = PrivacyWebClipKeys.UnEnrollDevicePrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys5.ordinal()] = 6;
        PrivacyWebClipKeys keys6 = PrivacyWebClipKeys.SendNotificationsPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys6.ordinal()] = 7;
        PrivacyWebClipKeys keys7 = PrivacyWebClipKeys.PhotosPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys7.ordinal()] = 8;
        PrivacyWebClipKeys keys8 = PrivacyWebClipKeys.PersonalEmailPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys8.ordinal()] = 9;
        PrivacyWebClipKeys keys9 = PrivacyWebClipKeys.TextMessagesPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys9.ordinal()] = 10;
        PrivacyWebClipKeys keys10 = PrivacyWebClipKeys.PersonalApplicationDescription;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys10.ordinal()] = 11;
        // The keys from DevicePhoneNumber through RoamingStatus are written directly because only
        // the first table uses them; they take 12 to 17.
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.DevicePhoneNumber.ordinal()] = 12;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.CarrierCountryCode.ordinal()] = 13;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.SMSUsage.ordinal()] = 14;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.CallUsage.ordinal()] = 15;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.CellularDataUsage.ordinal()] = 16;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.RoamingStatus.ordinal()] = 17;
        // TelecomPrivacyNotice is 18 here but 12 in the second table, so a switch must read the
        // table that belongs to it.
        PrivacyWebClipKeys keys11 = PrivacyWebClipKeys.TelecomPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys11.ordinal()] = 18;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.GPS.ordinal()] = 19;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.BluetoothData.ordinal()] = 20;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.UsbData.ordinal()] = 21;
        // Location takes 22 here and 13 in the second table.
        PrivacyWebClipKeys keys12 = PrivacyWebClipKeys.Location;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys12.ordinal()] = 22;
        PrivacyWebClipKeys keys13 = PrivacyWebClipKeys.SystemLogs;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys13.ordinal()] = 23;
        PrivacyWebClipKeys keys14 = PrivacyWebClipKeys.WorkAppsPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys14.ordinal()] = 24;
        PrivacyWebClipKeys keys15 = PrivacyWebClipKeys.UserDetailsPrivacyNotice;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[keys15.ordinal()] = 25;
        // From here to the end of the first table, each key appears in this table only, numbered
        // 26 up to 45.
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.HowWeCanProtectYou.ordinal()] = 26;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.WhatWeCannotSee.ordinal()] = 27;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.WhatWeCollect.ordinal()] = 28;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.UserDetailsPrivacyNoticeMessageLabel.ordinal()] = 29;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.WorkAppsPrivacyNoticeMessageLabel.ordinal()] = 30;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.SystemLogDeviceMessageLabelAny.ordinal()] = 31;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.LocationIsCollected.ordinal()] = 32;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.TelecomPrivacyNoticeMessageLabel.ordinal()] = 33;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.PersonalAppsCollected.ordinal()] = 34;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.PersonalAppsNotCollected.ordinal()] = 35;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.TextMessagesPrivacyNoticeMessageLabel.ordinal()] = 36;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.PersonalEmailPrivacyNoticeMessageLabel.ordinal()] = 37;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.PhotosPrivacyNoticeMessageLabel.ordinal()] = 38;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.SendNotificationDescriptionPrivacyNotice.ordinal()] = 39;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.UnEnrollDevicePrivacyNoticeDescription.ordinal()] = 40;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.FullWipeMessageLabelAny.ordinal()] = 41;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.FileManagerAccessMessageLabelAny.ordinal()] = 42;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.RemoteControlAccessMessageLabelAny.ordinal()] = 43;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.ClearPasscodeLockDeviceMessageLabelAny.ordinal()] = 44;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys[PrivacyWebClipKeys.WeCanRemotelyResetYourPasswordInEventItIsForgotten.ordinal()] = 45;
        // The second table has the same length as the first, so every ordinal is still in range.
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$ = new int[PrivacyWebClipKeys.values().length];
        // Numbers the 16 keys held in locals in the order they were read. The keys keys to keys10
        // keep 1 through 11, as in the first table, while keys11 to keys15 move from 18, 22, 23,
        // 24 and 25 down to 12 through 16.
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys.ordinal()] = 1;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys1.ordinal()] = 2;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys2.ordinal()] = 3;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys3.ordinal()] = 4;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys4.ordinal()] = 5;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys5.ordinal()] = 6;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys6.ordinal()] = 7;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys7.ordinal()] = 8;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys8.ordinal()] = 9;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys9.ordinal()] = 10;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys10.ordinal()] = 11;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys11.ordinal()] = 12;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys12.ordinal()] = 13;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys13.ordinal()] = 14;
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys14.ordinal()] = 15;
        // After this last write, every key outside these 16, such as GPS or SMSUsage, reads 0 in
        // this table.
        $SwitchMap$com$lanrilor$privacy$PrivacyWebClipKeys$[keys15.ordinal()] = 16;
    }
}
