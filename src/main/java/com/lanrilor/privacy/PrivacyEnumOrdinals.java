/*
 * Builds two int arrays indexed by enum ordinal, one for AWPrivacyAppDataType and one for
 * AWPrivacyPermissionType, each turning a listed constant into a small positive case number. A
 * switch over table[value.ordinal()] can then branch on the numbers 1, 2, 3 and so on, whatever
 * order the constants are declared in. Both tables are filled once, in the static initializer,
 * when the class is first used.
 */
package com.lanrilor.privacy;

import com.lanrilor.privacy.datamodels.AWPrivacyAppDataType;

// Ordinal lookup tables for switch statements over the privacy data and permission types.
public final class PrivacyEnumOrdinals {
    /**
     * Sized from values().length, so every ordinal is a valid index; constants not set below keep
     * the default 0, which matches no case number.
     */
    public static final int[] $SwitchMap$com$lanrilor$privacy$datamodels$AWPrivacyAppDataType = new int[AWPrivacyAppDataType.values().length];
    /**
     * This final field has no initializer, so the static block gives it its one assignment before
     * the permission entries are written.
     */
    public static final int[] $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType;

    static {
        // The five data types take 1 through 5 in the order written; for example,
        // APP_DATA_DIAGNOSTICS reads back as 4.
        $SwitchMap$com$lanrilor$privacy$datamodels$AWPrivacyAppDataType[AWPrivacyAppDataType.APP_DATA_DEVICE_HARDWARE.ordinal()] = 1;
        $SwitchMap$com$lanrilor$privacy$datamodels$AWPrivacyAppDataType[AWPrivacyAppDataType.APP_DATA_APP_INFORMATION.ordinal()] = 2;
        $SwitchMap$com$lanrilor$privacy$datamodels$AWPrivacyAppDataType[AWPrivacyAppDataType.APP_DATA_USER_INFORMATION.ordinal()] = 3;
        $SwitchMap$com$lanrilor$privacy$datamodels$AWPrivacyAppDataType[AWPrivacyAppDataType.APP_DATA_DIAGNOSTICS.ordinal()] = 4;
        $SwitchMap$com$lanrilor$privacy$datamodels$AWPrivacyAppDataType[AWPrivacyAppDataType.APP_DATA_NOTIFICATIONS.ordinal()] = 5;
        // The permission table is created here and is sized from its own enum, so it does not
        // depend on the length of the data type table above.
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType = new int[AWPrivacyPermissionType.values().length];
        // The ten permissions take 1 through 10; PERMISSION_NETWORK, for example, reads back as 8.
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_CALENDAR.ordinal()] = 1;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_CONTACTS.ordinal()] = 2;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_CAMERA.ordinal()] = 3;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_LOCATION_SERVICES.ordinal()] = 4;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_PHONE.ordinal()] = 5;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_PHOTO_GALLERY.ordinal()] = 6;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_NOTIFICATION.ordinal()] = 7;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_NETWORK.ordinal()] = 8;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_STORAGE.ordinal()] = 9;
        $SwitchMap$com$lanrilor$privacy$AWPrivacyPermissionType[AWPrivacyPermissionType.PERMISSION_FINGERPRINT.ordinal()] = 10;
    }
}
