package com.lanrilor.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrilor.sdk.SDKManager;
import com.lanrilor.util.AppLogger;

/**
 * Opens the app that manages this one (the enrolled anchor app), as the settings' launch row
 * offers. Nothing opens when no managing app is enrolled or it cannot be launched.
 */
public class ActionLauncher {

    private final Context context;

    public ActionLauncher(Context context) {
        // Holds the application context so that a launcher kept longer than an activity does not
        // keep the activity alive.
        this.context = context.getApplicationContext();
    }

    public void launch(Context from) {
        String anchorPackage = SDKManager.getCurrentEnrolledAnchorAppPackage(context);
        // An empty package skips the lookup, and getLaunchIntentForPackage gives null for an app
        // that is missing or has no launcher activity.
        Intent intent = TextUtils.isEmpty(anchorPackage) ? null : context.getPackageManager().getLaunchIntentForPackage(anchorPackage);
        if (intent == null) {
            AppLogger.warnWithTag("ActionLauncher", "no managing app to open");
            return;
        }
        // Needed because the caller's context may not be an activity; the managing app opens in
        // its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }
}
