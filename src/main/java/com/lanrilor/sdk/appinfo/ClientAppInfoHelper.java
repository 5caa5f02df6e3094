/*
 * Converts a Bundle of client-app fields into a ClientAppInfo. If the bundle is null, it logs an
 * error and returns null.
 */
package com.lanrilor.sdk.appinfo;

import android.os.Bundle;
import android.util.Log;

import com.lanrilor.sdk.ClientAppInfo;

public class ClientAppInfoHelper {

    public static ClientAppInfo convertBundleToAppInfo2(Bundle bundle) {
        Log.d("ClientAppInfoHelper", " convertBundleToAppInfo().");
        if (bundle == null) {
            Log.e("ClientAppInfoHelper", " convertBundleToAppInfo() : bundle is null.");
            return null;
        }
        // Bundle getters return 0 for a missing int key and null for a missing string key.
        return new ClientAppInfo(bundle.getInt("CL_STATE"),
                bundle.getString("CL_APP_PATH"),
                bundle.getString("CL_PACKAGENAME"),
                bundle.getString("CL_VERSION"),
                bundle.getInt("CL_REQUESTED_ACTION"),
                bundle.getInt("CL_ELIGIBLE_ACTION"));
    }
}
