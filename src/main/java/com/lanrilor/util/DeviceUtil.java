/*
 * Classifies the device form factor from the device_type string resource, compared
 * case-insensitively against the enum labels. When the resource matches no label, the
 * screen-layout size bucket decides, with only the xlarge bucket counting as a tablet. The two
 * methods test the labels in the same order and use the same fallback, so they stay consistent
 * with each other.
 */
package com.lanrilor.util;

import android.content.Context;
import android.content.res.Configuration;

import com.lanrilor.core.ResourceIdsR;

public class DeviceUtil {
    public static boolean isTabletDevice(Context context) {
        final String deviceType = context.getString(ResourceIdsR.device_type);
        if (DeviceType.PHONE.toString().equalsIgnoreCase(deviceType)) {
            return false;
        } else if (DeviceType.PHABLET.toString().equalsIgnoreCase(deviceType)) {
            return false;
        } else if (DeviceType.TABLET7.toString().equalsIgnoreCase(deviceType)) {
            return true;
        } else if (DeviceType.TABLET9.toString().equalsIgnoreCase(deviceType)) {
            return true;
        }

        // Masking keeps only the size bits of screenLayout. Xlarge is the highest bucket, so a
        // large screen (7-inch class) returns false here.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    public static DeviceType getDeviceType(Context context) {
        final String deviceType = context.getString(ResourceIdsR.device_type);
        if (DeviceType.PHONE.toString().equalsIgnoreCase(deviceType)) {
            return DeviceType.PHONE;
        } else if (DeviceType.PHABLET.toString().equalsIgnoreCase(deviceType)) {
            return DeviceType.PHABLET;
        } else if (DeviceType.TABLET7.toString().equalsIgnoreCase(deviceType)) {
            return DeviceType.TABLET7;
        } else if (DeviceType.TABLET9.toString().equalsIgnoreCase(deviceType)) {
            return DeviceType.TABLET9;
        }

        // In the fallback, xlarge maps to TABLET7 and every smaller bucket maps to PHONE, so
        // PHABLET and TABLET9 can only come from the resource value.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) ? DeviceType.TABLET7 : DeviceType.PHONE;
    }

    public enum DeviceType {
        /**
         * These labels are what toString returns, so the resource must hold text such as
         * "tablet_7" to select TABLET7.
         */
        PHONE("phone"), TABLET9("tablet_9"), TABLET7("tablet_7"), PHABLET("phablet");

        private String label;

        DeviceType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

    }
}
