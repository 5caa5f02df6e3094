package com.lanrilor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Managed App Info is a {@link BroadcastReceiver} for intents broadcasted
 * when the application management is changed
 * To receive the intents register an extension of ManagedAppInfoReceiver to receive broadcasts of the
 * following types:
 * <ul>
 * <li>"com.lanrilor.android.MANAGEMENT_CONFIG_ACTION"</li>
 * <li>"com.lanrilor.android.MANAGEMENT_STATUS_ACTION"</li>
 * </ul>
 * Register the receiver by extending it in your class and declaring it in the
 * AndroidManifest file with intent filters for these actions.
 * 
 *
 */
public abstract class ManagedAppInfoReceiver extends BroadcastReceiver {

    protected abstract void onManagedConfigurationChanged(Context context, String configXml);
    protected abstract void onManagementStatusChanged(Context context, boolean isManaged);

    @Override
    public void onReceive(Context context,  Intent intent) {
        // The action must match exactly, including case. Any other action is ignored.
        if (intent.getAction().contentEquals("com.lanrilor.android.MANAGEMENT_CONFIG_ACTION"))
        {
            String configxml  = intent.getStringExtra("managed_configuration");
            // configxml is null if the intent has no managed_configuration extra.
            onManagedConfigurationChanged(context, configxml);
        }
        else if(intent.getAction().contentEquals("com.lanrilor.android.MANAGEMENT_STATUS_ACTION"))
        {
            // A missing extra is reported as not managed.
            boolean isManaged = intent.getBooleanExtra("management_status_change", false);
            onManagementStatusChanged(context, isManaged);
        }
    }

}
