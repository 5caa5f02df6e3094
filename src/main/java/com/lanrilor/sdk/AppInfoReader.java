/*
 * Reads the manifest meta-data Bundle of the calling app's own package and offers a boolean lookup
 * over it. Because getBooleanMetaData goes through getAppMetaData, a lookup failure or absent
 * meta-data yields false instead of an exception.
 */
package com.lanrilor.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrilor.util.AppLogger;

public final class AppInfoReader
{
    public static Bundle getAppMetaData(Context context)
    {
        Bundle appMetaData = null;
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appMetaData = appInfo.metaData;
        }
        catch (PackageManager.NameNotFoundException ne)
        {
            AppLogger.errorWithTag("AppInfoReader", "error while getting app meta data");
        }
        // metaData is null when the manifest declares no meta-data entries, and a missing package
        // also leaves it null; Bundle.EMPTY spares callers a null check.
        if (appMetaData == null)
        {
            appMetaData = Bundle.EMPTY;
        }
        return appMetaData;
    }
    
    public static boolean getBooleanMetaData(Context context, String key)
    {
        return getAppMetaData(context).getBoolean(key);
    }
}
