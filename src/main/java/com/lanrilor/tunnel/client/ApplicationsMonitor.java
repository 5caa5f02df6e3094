/*
 * Turns package add, replace and full-removal broadcasts into profile work once register() has
 * been called. An add broadcast that is part of an app update is dropped, because the replace
 * broadcast follows it. On Knox, only a fresh install matters: if the package is on the selected
 * profile's allowlist, a TUNNEL_PROFILE_UPDATED event is posted. Otherwise every handled broadcast
 * asks the profiles manager to fetch or update, and installing the agent package also queues an
 * SdkInitTask.
 */
package com.lanrilor.tunnel.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.SdkInitTask;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.List;

public class ApplicationsMonitor extends BroadcastReceiver {

    private Context context = null;

    /**
     * Lets unregister skip the call when the receiver is not registered. Calling
     * unregisterReceiver on a receiver that isn't registered throws IllegalArgumentException.
     */
    private boolean registered = false;
    private static IntentFilter intentFilter = new IntentFilter();
    static {
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED");
        // Package broadcasts carry a package: URI, and without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("package");
    }

    /**
     * Requires a non-null context. It keeps the application context rather than the caller's for
     * registering and unregistering.
     */
    public ApplicationsMonitor(Context ctx) {
        GeneralUtil.checkCondition(ctx != null);
        context = ctx.getApplicationContext();
    }

    public void register() {
        VpnLogger.debug("AppMonitor: Registering the receiver.");
        this.context.registerReceiver(this, intentFilter);
        registered = true;
    }

    public void unregister() {
        VpnLogger.debug("AppMonitor: Un-registering the receiver. isRegistered: " + registered);
        if(registered) {
            this.context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VpnLogger.debug("AppMonitor: Got an intent: " + intent);
        boolean packageAdded = "android.intent.action.PACKAGE_ADDED".equals(intent.getAction());
        // Stays empty for a full removal, since only add and replace read the name from the URI.
        String packageName = "";
        if(packageAdded){
            packageName = intent.getData().getSchemeSpecificPart();
        }

        VpnLogger.debug("AppMonitor: Updating profiles with packageAdded: " + packageAdded);

        if (packageAdded) {
            // An update sends ADDED with EXTRA_REPLACING set and then REPLACED, so only the later
            // REPLACED broadcast is acted on.
            if(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return; // app is being updated
            }
        }

        if(!packageAdded) {
            boolean packageReplaced = "android.intent.action.PACKAGE_REPLACED".equals(intent.getAction());
            if(packageReplaced){
                packageName = intent.getData().getSchemeSpecificPart();
            }
            VpnLogger.debug("AppMonitor: Updating profiles with packageReplaced: " + packageReplaced);
        }

        if(Application.isInstalledInKnox()) {
            if (packageAdded && GeneralUtil.isNotEmpty(packageName)) {
                StateStore store = StateStore.getInstance();
                com.lanrilor.tunnel.callbacks.ProfileCallbacks profilesManager = store.getVpnProfilesManager();
                String selectedProfileId = store.getSelectedProfileId();
                NativeServerConfig selProfile = profilesManager.getServerConfig(selectedProfileId);
                // With no config for the selected profile, no event is posted.
                if (selProfile == null) {
                    return;
                }

                List<String> packageList = selProfile.getAllowlistedPackagesList();
                if(packageList != null && !packageList.isEmpty()) {
                    for (String packageId : packageList) {
                        // The match ignores case. The break means at most one event is posted per
                        // broadcast, even when the allowlist repeats the package.
                        if (packageId.equalsIgnoreCase(packageName)) {
                            store.getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
                            break;
                        }
                    }
                }
            }
        } else {
            // The SdkInitTask is submitted to the shared executor, so it may still be running when
            // the fetch request below is made.
            if(packageAdded && "com.lanrilor.androidagent".contentEquals(packageName)) {
                StateStore.getInstance().getThreadPoolExecutor().submit(new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()));
            }
            // forceUpdate is always true here. For a removal, packageAdded is false and
            // packageName is empty. For a replace, the name is set but packageAdded is false.
            StateStore.getInstance().getVpnProfilesManager().requestFetchOrUpdate(true, packageAdded, packageName);
        }
    }
}
