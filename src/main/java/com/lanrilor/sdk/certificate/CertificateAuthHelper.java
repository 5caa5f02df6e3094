/*
 * Removes the key-store entries saved under the certificate-auth alias stored in the SDK
 * preferences. The SDK context is fetched from Koin on each call.
 */
package com.lanrilor.sdk.certificate;

import android.text.TextUtils;

import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.storage.SDKKeyStore;

import org.koin.java.KoinJavaComponent;

public class CertificateAuthHelper {

    public static void clearAuthAlias() {
        SDKKeyStore secret = getSDKContext().getKeyStore();
        String value = getAuthAlias();
        // A missing preference defaults to "", and in that case nothing is removed.
        if (!TextUtils.isEmpty(value)) {
            secret.removeEntries(value);
        }
    }

    private static String getAuthAlias() {
        return getSDKContext().getPreferences().getString(
                "awIACertAuthAlias", "");
    }

    private static SDKContext getSDKContext() {
        return KoinJavaComponent.get(SDKContext.class);
    }
}
