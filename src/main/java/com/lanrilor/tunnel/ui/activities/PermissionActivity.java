/*
 * Gets the system VPN consent and reports the result. onCreate asks TunnelService for a prepare
 * intent. If there is one, it starts the consent screen; if not, consent counts as already given,
 * and onActivityResult is called directly with RESULT_OK. The "SSO" extra then picks the reply. An
 * SSO caller gets an activity result, plus onboarding completion on success. Any other caller gets
 * a permission event on the event sender.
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

public class PermissionActivity extends Activity
{
    /**
     * This is read from the "SSO" extra only when the consent screen is launched; on the direct
     * path it keeps its default, false, so that path always posts a permission event.
     */
    private boolean ssoRequest;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        VpnLogger.debug("onActivityResult() requestCode: " + requestCode + ", result: " + resultCode);
        // Any other request code skips the handling below but still reaches finish.
        if (400 == requestCode)
        {
            boolean permissionGranted = (RESULT_OK == resultCode);
            if(ssoRequest)
                {
                    // Because SSOStartActivity launches this activity with
                    // FLAG_ACTIVITY_FORWARD_RESULT, this result goes back to the app that started
                    // SSOStartActivity.
                    setResult(permissionGranted ? RESULT_OK : RESULT_CANCELED);
                    if (permissionGranted)
                    {
                        PreferenceStore.getInstance().putBoolean("FirstTimeAppLaunch", false);
                        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.ONBOARDING_COMPLETE));
                    }
                }
                else
                {
                    TunnelEventsContract.Event event;
                    if (permissionGranted)
                    {
                        event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_PERMISSION_GRANTED);
                    }
                    else
                    {
                        event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_PERMISSION_NOT_GRANTED);
                    }
                    StateStore.getInstance().getEventSender().postEvent(event);
                }
            }

            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent permissionIntent = TunnelService.buildPrepareIntent();
        if (null != permissionIntent)
        {
            ssoRequest = getIntent().getBooleanExtra("SSO", false);
            // The request code 400 here must match the check in onActivityResult.
            startActivityForResult(permissionIntent, 400);
        }
        else
        {
            onActivityResult(400, Activity.RESULT_OK, null);
        }
    }
}
