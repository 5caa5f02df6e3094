/*
 * Launch gate that decides where the user goes after the app starts. Each onResume does three
 * things. It refreshes managed configuration when the app is a profile or device owner. It makes
 * sure a local receiver for the "AppConfigFetched" broadcast is registered. It goes on only when
 * the preference with that same name is true. The broadcast runs onResume again, so a config fetch
 * that finishes later lets the splash continue. From there it sends the user to the welcome
 * screen, the privacy prompt or the home screen, and posts onboarding completion when the user
 * first gets through.
 */
package com.lanrilor.tunnel.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrilor.privacy.PrivacyListener;
import com.lanrilor.privacy.PrivacyResult;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.common.LogUploadTask;
import com.lanrilor.tunnel.ui.activities.main.HomeActivity;
import com.lanrilor.tunnel.util.AppConfigUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Tracks registration so onPause unregisters only a registered receiver and onResume does not
     * register it twice.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver configReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            VpnLogger.debug ("Received Broadcast of AppConfigFetched");
            // Runs the routing in onResume again, now that the config flag may have been set.
            SplashActivity.this.onResume();
        }
    };

    private void openHomeScreen()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // The splash finishes so that Back from the home screen does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUploadTask.executeCleanup();
        if(getResources().getBoolean(R.bool.is_phone))
        {
            // Phones are locked to portrait; other devices keep the default orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause()
    {
        if(receiverRegistered)
        {
            // The receiver is removed while paused, so a broadcast that arrives in the background
            // cannot start navigation.
            LocalBroadcastManager.getInstance (this).unregisterReceiver (configReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(Application.isProfileOrDeviceOwner())
        {
            try
            {
                // For an owner-managed app, the config comes straight from the restrictions
                // manager, so the fetched flag is set first and the check below passes on this
                // same call.
                PreferenceStore.getInstance().putBoolean("AppConfigFetched",true);
                RestrictionsManager restrictionsManager = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
                Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
                if (appRestrictions != null)
                {
                    AppConfigUtil.saveAppConfiguration(appRestrictions, PreferenceStore.getInstance());
                }
            }
            catch (NullPointerException npe)
            {
                // The failure is logged and routing continues with whatever the preferences
                // already hold.
                VpnLogger.error("SplashActivity: Got null pointer exception while trying to get app restrictions");
            }
        }

        if(!receiverRegistered)
        {
            LocalBroadcastManager.getInstance (this).registerReceiver(configReceiver,
                    new IntentFilter("AppConfigFetched"));
            receiverRegistered = true;
        }

        // When the flag is false nothing happens, and the splash stays until the broadcast
        // arrives.
        if(PreferenceStore.getInstance ().getBoolean ("AppConfigFetched"))
        {
            // The welcome screen shows only if it has not been seen and "DisplayWelcomeScreen"
            // allows it, which it does by default.
            if (!PreferenceStore.getInstance().getBoolean("WelcomScreenShown", false)
                    && PreferenceStore.getInstance().getBoolean("DisplayWelcomeScreen", true))
            {
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                if (PreferenceStore.getInstance().getBoolean("DisplayPrivacyDialog", true)
                        && !PreferenceStore.getInstance().getBoolean("PrivacyScreenShown", false))
                {
                    StateStore.getInstance().getPrivacyUtil().showPrivacyScreenWithCallback(new PrivacyListener()
                    {
                        @Override
                        public void handleEvent(PrivacyResult privacyResult)
                        {
                            // Home opens only after the privacy screen reports back, and
                            // onboarding completion is posted at the same point.
                            StateStore.getInstance().getPrivacyUtil().onPrivacyAccepted(privacyResult);
                            openHomeScreen();
                            TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.ONBOARDING_COMPLETE);
                            StateStore.getInstance().getEventSender().postEvent(event);
                        }
                    });
                }
                else
                {
                    // The flag defaults to true, so completion is posted only on the first pass
                    // that gets here and the flag is cleared.
                    if (PreferenceStore.getInstance().getBoolean("FirstTimeAppLaunch", true)) {
                        PreferenceStore.getInstance().putBoolean("FirstTimeAppLaunch", false);
                        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.ONBOARDING_COMPLETE));
                    }
                    openHomeScreen();
                }
            }
        }
    }
}
