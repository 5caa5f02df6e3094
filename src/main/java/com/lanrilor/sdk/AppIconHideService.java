package com.lanrilor.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Service to hide/unhide all icons of App from Launcher.
 * 
 *
 */
public class AppIconHideService extends AWJobIntentService {

    public static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        PackageManager pm  = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(packageName);
        List<ResolveInfo> launcherActivities = pm.queryIntentActivities(launcherIntent, 0);
        if(launcherActivities == null) {
            launcherActivities = new ArrayList<ResolveInfo>();
        }
        return launcherActivities;
    }

    /**
     * Finds this package's activities that answer the workspace launcher action and category,
     * which unhide uses to work out which components to enable.
     */
    public static List<ResolveInfo> queryWorkspaceLauncherActivities(Context context, String packageName) {
        PackageManager pm  = context.getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.WORKSPACE_MAIN", null);
        launcherIntent.addCategory("android.intent.category.WORKSPACE_LAUNCHER");
        launcherIntent.setPackage(packageName);
        List<ResolveInfo> launcherActivities = pm.queryIntentActivities(launcherIntent, 0);
        if(launcherActivities == null) {
            launcherActivities = new ArrayList<ResolveInfo>();
        }
        return launcherActivities;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        String packageName = getApplicationContext().getPackageName();
        // Hides or restores this app's launcher entries by disabling or enabling its activity
        // components. handleIntent compares the intent action, ignoring case, with two names built
        // from the package name: hide disables each activity found by the standard launcher query,
        // while unhide enables activities derived from a workspace launcher query. Both query
        // helpers return an empty list rather than null, so the loops simply do nothing when no
        // activity matches.
        String hideAction = packageName + ".HIDE_ICON";
        // Both action names carry the package prefix; for example, package "com.x" gives
        // "com.x.HIDE_ICON" and "com.x.UNHIDE_ICON".
        String unhideAction = packageName + ".UNHIDE_ICON";

        if (intent != null)
        {

            if (intent.getAction().equalsIgnoreCase(unhideAction))
            {
                List<ResolveInfo> launcherActivities = queryWorkspaceLauncherActivities(getApplicationContext(), packageName);
                for (ResolveInfo ri : launcherActivities)
                {
                    // Drops every "_WS" from the workspace activity name to get the component to
                    // enable; for example, "com.x.MainActivity_WS" becomes "com.x.MainActivity".
                    ComponentName mActivityName = new ComponentName(packageName, ri.activityInfo.name.replace("_WS", ""));
                    getPackageManager().setComponentEnabledSetting(mActivityName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }

            }
            else if (intent.getAction().equalsIgnoreCase(hideAction))
            {
                // Once disabled, these activities no longer appear in this query, so unhide has to
                // find them through the workspace query instead.
                List<ResolveInfo> launcherActivities = queryLauncherActivities(getApplicationContext(), packageName);
                for (ResolveInfo ri : launcherActivities)
                {
                    ComponentName mActivityName = new ComponentName(packageName, ri.activityInfo.name);
                    // DONT_KILL_APP lets the process keep running after the change.
                    getPackageManager().setComponentEnabledSetting(mActivityName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }
    }
}
