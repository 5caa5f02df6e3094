/*
 * Static helpers about the host app and other installed packages: version and target SDK lookups,
 * the known companion package list, and security provider installation gated by SDK configuration.
 * They also save the console version and start a service only when one resolves. Configuration and
 * preferences come from SdkContextHolder, which must be ready before installProviderIfNeeded or
 * saveConsoleVersion runs.
 */
package com.lanrilor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lanrilor.sdk.context.SdkContextHolder;
import com.google.android.gms.security.ProviderInstaller;

public class PackageUtils
{
  public static final String LOG_TAG = "com.lanrilor.util.e";
  private static final String[] KNOWN_LANRILOR_PACKAGES = {"com.lanrilor.browser", "com.lanrilor.email", "com.lanrilor.contentlocker", "com.lanrilor.chat", "com.lanrilor.androidvideo", "com.lanrilor.vpn", "com.lanrilor.tunnel", "com.lanrilor.lockdown.launcher", "com.lanrilor.notebook", "com.lanrilor.vmsend", "com.lanrilor.androidagent", "com.boxer.email", "com.lanrilor.vmworkspace", "com.socialcast", "com.vmware.view.client.android", "com.lanrilor.sso", "com.lanrilor.cards", "com.vmware.folio", "com.bradaria.peoplesearch", "com.vmware.verify", "com.lanrilor.greetings", "com.bradaria.pivd", "com.vmware.wayo" };
  
  public static void installProviderIfNeeded(Context context, ProviderInstaller.ProviderInstallListener listener)
  {
    // The flag defaults to true, so the asynchronous Play services provider install runs unless
    // the setting is explicitly false; the listener receives the outcome.
    if (SdkContextHolder.getInstance().getConfiguration().bool("playservices_version_check_required", Boolean.valueOf(true)).booleanValue()) {
      ProviderInstaller.installIfNeededAsync(context, listener);
    }
  }
  
  public static String getVersionName(Context context, String targetPackageName)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(targetPackageName, 0);
      String name = packageInfo == null ? null : packageInfo.versionName;
      // A null package info and a null or empty version name all map to an empty string, as does a
      // missing package.
      return name == null || name.length() <= 0 ? "" : name;
    }
    catch (PackageManager.NameNotFoundException pnfe)
    {
      AppLogger.debugThrowable(" getPackageId().", pnfe);
    }
    return "";
  }
  
  public static String[] getKnownLanriLorPackages()
  {
    // A clone is returned so callers can't alter the shared list.
    return KNOWN_LANRILOR_PACKAGES.clone();
  }
  
  public static int getTargetSdkVersion(Context context)
  {
    // Returns 0 for a null context or when the package lookup fails.
    if (context == null) {
      return 0;
    }
    Context appContext = context.getApplicationContext();
    PackageManager pm = appContext.getPackageManager();
    try
    {
      return pm.getApplicationInfo(appContext.getPackageName(), 0).targetSdkVersion;
    }
    catch (PackageManager.NameNotFoundException e) {}
    return 0;
  }
  
  public static String getSdkVersion()
  {
    String sdkVer = "22.2.2.1";
    // Any -SNAPSHOT suffix is removed; the hard-coded value has none, so it passes through
    // unchanged.
    String releaseVer = sdkVer.replace("-SNAPSHOT", "");
    return releaseVer;
  }
  
  public static void saveConsoleVersion(String consoleVersion)
  {
    if (!TextUtils.isEmpty(consoleVersion)) {
      SdkContextHolder.getInstance().getSharedPreferences().edit().putString("console_version", consoleVersion).apply();
    }
  }
  
  public static ComponentName startServiceIfResolvable(Context context, Intent intent)
  {
    ComponentName svcName = null;
    PackageManager packageManager = context.getPackageManager();
    // Resolving first means startService is only tried when a matching service exists; null is
    // returned when none resolves or startService throws.
    ResolveInfo services = packageManager.resolveService(intent, 0);
    if (services != null) {
      try
      {
        svcName = context.startService(intent);
      }
      catch (Exception ex)
      {
        AppLogger.errorWithTagAndThrowable(LOG_TAG, "Exception startService ", ex);
      }
    }
    return svcName;
  }
}
