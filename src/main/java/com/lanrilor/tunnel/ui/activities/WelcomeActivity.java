/*
 * Shows the welcome layout. When its continue view is tapped, it records that the welcome was seen
 * and finishes onboarding. If a privacy prompt is still due, the move to home waits for the
 * prompt's callback; if not, it happens at once. In both cases home opens in a fresh task that
 * replaces this one, and onboarding completion is posted on the event sender.
 */
package com.lanrilor.tunnel.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrilor.privacy.PrivacyListener;
import com.lanrilor.privacy.PrivacyResult;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.ui.activities.main.HomeActivity;
import com.lanrilor.tunnel.util.PreferenceStore;

public class WelcomeActivity extends Activity implements View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
        // Saved before the branch, so SplashActivity skips the welcome next time even if the
        // privacy prompt is never answered.
        PreferenceStore.getInstance().putBoolean("WelcomScreenShown", true);

        // Same test as in SplashActivity: prompt when "DisplayPrivacyDialog" allows it (by default
        // it does) and the privacy screen has not been shown.
        if(PreferenceStore.getInstance().getBoolean("DisplayPrivacyDialog", true)
                && !PreferenceStore.getInstance().getBoolean("PrivacyScreenShown", false))
        {
            StateStore.getInstance().getPrivacyUtil().showPrivacyScreenWithCallback(new PrivacyListener()
            {
                @Override
                public void handleEvent(PrivacyResult privacyResult)
                {
                    StateStore.getInstance().getPrivacyUtil().onPrivacyAccepted(privacyResult);
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the existing task, so Back from home cannot
                    // return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.ONBOARDING_COMPLETE);
                    StateStore.getInstance().getEventSender().postEvent(event);
                }
            });
        }
        else
        {
            // Only this path clears the first-launch flag; after the privacy path it keeps its old
            // value.
            PreferenceStore.getInstance().putBoolean("FirstTimeAppLaunch", false);
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.ONBOARDING_COMPLETE);
            StateStore.getInstance().getEventSender().postEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        // Phones are locked to portrait, as on the splash screen.
        if(getResources().getBoolean(R.bool.is_phone))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ((TextView) findViewById(R.id.welcome_continue)).setOnClickListener(this);
    }
}
