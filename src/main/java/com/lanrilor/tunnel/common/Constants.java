/*
 * SHARED_PREF_KEY appends the app package name, so the first access needs the BaseSdkApplication
 * context to be available.
 */
package com.lanrilor.tunnel.common;

import com.lanrilor.tunnel.sdk.BaseSdkApplication;

public interface Constants {
    String SHARED_PREF_KEY = "KEY_SHARED_PREF-"
            + BaseSdkApplication.getAppContext().getPackageName();

    enum ComplianceStatus {NOT_DETERMINED, COMPLIANT, NOT_COMPLIANT}

}
