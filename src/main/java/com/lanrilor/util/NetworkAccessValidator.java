/*
 * Decides whether the current connection may be used. It combines two settings from the
 * NetworkAccessV2 section of the SDK configuration with the connection type reported by
 * NetworkUtility. When the EnableNetworkAccess setting is absent or not "true", no restriction
 * applies. Otherwise Wi-Fi is allowed, and cellular depends on the AllowCellularConnection level.
 */
package com.lanrilor.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.sdk.context.SdkContextHolder;

/**
 * Class to verify the connection is allowed from the configuration parameters.
 */
public class NetworkAccessValidator {

    private static String tag = NetworkAccessValidator.class.getSimpleName();

    public boolean isNetworkAccessEnabled() {
        String enableNetworkAccessValue = SdkContextHolder.getSdkContext().getSdkConfiguration().getValue("NetworkAccessV2", "EnableNetworkAccess");
        if (!TextUtils.isEmpty(enableNetworkAccessValue)) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text, such
            // as "yes", gives false.
            return Boolean.valueOf(enableNetworkAccessValue);
        }
        return false;
    }

    public int getCellularAccessLevel() {
        String cellularConnectionValue =
                SdkContextHolder.getSdkContext().getSdkConfiguration().getValue("NetworkAccessV2", "AllowCellularConnection");
        if (TextUtils.isEmpty(cellularConnectionValue)) {
            return 0;
        }

        // Text that is not a number makes Integer.valueOf throw NumberFormatException, which
        // reaches the caller of isNetworkAccessAllowed uncaught.
        return Integer.valueOf(cellularConnectionValue);
    }

    public int getConnectivityType(Context context) {
        return NetworkUtility.getNetworkType(context);
    }

    /**
     * @param context context of the application.
     * @return returns the network connection status.
     */
    public boolean isNetworkAccessAllowed(Context context) {
        // A disabled restriction lets every connection through, including when there is no
        // connectivity at all.
        if (!isNetworkAccessEnabled()) {
            return true;
        }
        switch (getConnectivityType(context)) {
            // Any value outside the five NetworkUtility constants lands here and is blocked.
            default:
                AppLogger.errorWithTag(tag, "Unknown network connectivity state");
                return false;

            case NetworkUtility.INT_NETWORK_TYPE_WIFI:
                return true;

            case NetworkUtility.INT_NETWORK_TYPE_HOME_CELLULAR:
                // access level 0 blocks cellular connections
                return (getCellularAccessLevel() != 0);

            // Example: a level of 2 passes the home-cellular check above but is blocked here,
            // because only exactly 1 allows roaming.
            case NetworkUtility.INT_NETWORK_TYPE_ROAMING_CELLULAR:
                // only access level 1 allows roaming
                return (getCellularAccessLevel() == 1);

            case NetworkUtility.INT_NETWORK_TYPE_NONE:
                AppLogger.debugWithTag(tag, "No internet connectivity");
                return false;
            // This value arises when reading network capabilities throws SecurityException on API
            // 23+; the connection is treated as not allowed.
            case NetworkUtility.INT_NETWORK_CONNECTIVITY_MANAGER_FAILED_TO_READ_NETWORK_CAPABILITIES:
                AppLogger.debugWithTag(tag, "ConnectivityManager throws security exception, while reading network capability");
                return false;
        }
    }

}
