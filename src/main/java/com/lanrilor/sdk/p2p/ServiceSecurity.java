/*
 * Static helpers for a service to identify and check the app calling it: find the caller's package
 * from the binder uid, check that package against a shared PackageTrustCache, and test whether a
 * package is installed.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;

import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageTrustCache;

public class ServiceSecurity {

    private static final PackageTrustCache permissionChecker = new PackageTrustCache();

    /**
     * Returns the package name for the current binder caller's uid, or an empty string when the
     * package manager has no name or throws. Outside a binder transaction, Binder.getCallingUid
     * returns this process's own uid.
     */
    public static String getCallingPackageId(Context context) {
        String packageId = "";
        try {
            int callerId = Binder.getCallingUid();
            PackageManager packageManager = context.getPackageManager();
            String uidPackageName = packageManager.getNameForUid(callerId);

            if (uidPackageName != null && uidPackageName.length() > 0) {
                packageId = uidPackageName;
            }

        } catch (Exception e) {
            AppLogger.debugWithTagAndThrowable("ServiceSecurity", " getPackageId().", e);
        }

        return packageId;
    }

    /**
     * A null or empty name is refused without consulting the cache; otherwise the answer comes
     * from the single static PackageTrustCache that all callers share.
     */
    public static boolean isCallerPermitted(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean allowed = permissionChecker.isTrusted(packageName, context.getPackageManager(), context);
        AppLogger.debugWithTag("ServiceSecurity", "permission check in " + context.getPackageName() + " for package " + packageName + " returned: " + allowed);
        return allowed;
    }

    /**
     * Only NameNotFoundException maps to false; any other exception from the package manager
     * propagates to the caller.
     */
    public static boolean isPackageInstalled(Context context, String appId) {
        boolean isPackageInstalled = false;
        try {
            context.getPackageManager().getApplicationInfo(appId, 0);
            isPackageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isPackageInstalled;
    }
}
