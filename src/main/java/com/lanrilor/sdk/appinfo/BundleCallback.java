/*
 * Callback receiving a Bundle on either success or failure.
 */
package com.lanrilor.sdk.appinfo;

import android.os.Bundle;

public interface BundleCallback {
    void onSuccess(Bundle bundle);
    void onFailure(Bundle bundle);
}
