/*
 * Entry point for another app that asks to start the VPN. Only two hard-coded calling packages are
 * accepted; any other caller is closed without a result. If VPN consent already exists, it marks
 * onboarding complete on the first launch and returns RESULT_FIRST_USER. Otherwise it hands over
 * to PermissionActivity in SSO mode and finishes.
 */
package com.lanrilor.tunnel.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.TunnelService;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

public class SSOStartActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getCallingPackage returns null unless the activity was started for a result, so a plain
        // start fails the check below.
        final String callingPackage = getCallingPackage();
        VpnLogger.info("SSO: Start VPN called by " + callingPackage);
        if (!"com.lanrilor.vmworkspace".equalsIgnoreCase(callingPackage)
            && !"com.lanrilor.androidagent".equalsIgnoreCase(callingPackage))
        {
            VpnLogger.error("SSO: Invalid calling application " + callingPackage);
            finish();
            return;
        }
        Intent permissionIntent = TunnelService.buildPrepareIntent ();
        if (permissionIntent == null)
        {
            VpnLogger.info ("SSO: VPN Permission already granted");
            // The flag defaults to true, so onboarding completion is posted once, on the first
            // call that finds the flag unset, and not again after it is cleared.
            if (PreferenceStore.getInstance().getBoolean("FirstTimeAppLaunch", true))
            {
                PreferenceStore.getInstance().putBoolean("FirstTimeAppLaunch", false);
                StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.ONBOARDING_COMPLETE));
            }
            setResult (RESULT_FIRST_USER);
            finish ();
        }
        else
        {
            Intent intent = new Intent(this, PermissionActivity.class);
            // Forwarding the result lets PermissionActivity's setResult reach the original caller,
            // even though this activity finishes right away.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("SSO", true);
            startActivity(intent);
            finish();
        }
    }
}
