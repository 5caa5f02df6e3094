/*
 * Finds the packages whose manifest-declared receivers match an intent action and sends the intent
 * to each of them as a package-targeted broadcast. broadcastToReceivers first checks the intent,
 * then asks getReceiverPackages for the package names and sends once per entry.
 */
package com.lanrilor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BroadcastUtils
{
  public static List<String> getReceiverPackages(Context context, String action)
  {
    PackageManager packageManager = context.getPackageManager();
    Intent mainIntent = new Intent(action, null);
    List<String> packageList = new ArrayList<>();
    List<ResolveInfo> pkgAppsList = packageManager.queryBroadcastReceivers(mainIntent, 0);
    if (pkgAppsList == null)
    {
      Log.w("SDK Broadcast", "No application can resolve the action");
      return packageList;
    }
    // Entries with a null activity, application or package name are skipped, and a package with
    // several matching receivers appears once per receiver.
    for (ResolveInfo resolveInfo : pkgAppsList) {
      if (resolveInfo != null)
      {
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo != null)
        {
          ApplicationInfo applicationInfo = activityInfo.applicationInfo;
          if (applicationInfo != null)
          {
            String packageName = applicationInfo.packageName;
            if (packageName != null) {
              packageList.add(packageName);
            }
          }
        }
      }
    }
    return packageList;
  }
  
  public static void broadcastToReceivers(Context context, Intent intent)
  {
    if ((intent == null) || (intent.getAction() == null))
    {
      Log.e("SDK Broadcast", "Unable to send broadcast with null intent or null action");
      return;
    }
    List<String> receivers = getReceiverPackages(context, intent.getAction());
    for (String receiver : receivers)
    {
      // The caller's intent is modified in place, so after the loop it stays targeted at the last
      // package in the list.
      intent.setPackage(receiver);
      context.sendBroadcast(intent);
    }
  }
}
