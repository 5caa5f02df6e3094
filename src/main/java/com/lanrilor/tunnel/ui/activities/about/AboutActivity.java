package com.lanrilor.tunnel.ui.activities.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.common.BaseActivity;
import com.lanrilor.tunnel.ui.activities.VpnLicenseActivity;
import com.lanrilor.tunnel.util.GeneralUtil;

/**
 * About screen: the app's name and version, and the privacy policy and open source licences, which
 * VpnLicenseActivity shows by action.
 */
public class AboutActivity extends BaseActivity
{
    public static void start(Activity activity)
    {
        // Started from an Activity, so the intent needs no NEW_TASK flag.
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    private void showPage(String action)
    {
        Intent intent = new Intent(this, VpnLicenseActivity.class);
        intent.setAction(action);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must hold about_version, about_privacy_policy and about_open_source, or the
        // lookups below return null.
        setContentView(R.layout.act_about);
        setActionBarTitle(getString(R.string.menu_str_about));
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, GeneralUtil.getAppVersionName()));
        // The action names the page to show; it has to be one that VpnLicenseActivity handles.
        findViewById(R.id.about_privacy_policy).setOnClickListener(view -> showPage("PRIVACY_POLICY"));
        findViewById(R.id.about_open_source).setOnClickListener(view -> showPage("OSL"));
    }
}
