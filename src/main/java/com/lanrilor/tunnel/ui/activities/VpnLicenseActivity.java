/*
 * Shows the privacy policy or the open-source license text through the inherited viewer, chosen by
 * the action of the launching intent. onCreate writes the matching URL and title resource id into
 * the intent extras before the superclass's onCreate runs. onResume reads the title id back and
 * sets up the action bar with an up button.
 */
package com.lanrilor.tunnel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lanrilor.tunnel.R;
import com.lanrilor.ui.activity.OpenSourceLicenseActivity;

public class VpnLicenseActivity extends OpenSourceLicenseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        // A missing action throws an exception instead of falling back to a default page.
        if(null == action)
        {
            throw new IllegalStateException("Must set an action when starting VpnLicenseActivity");
        }

        // Any other action leaves the intent unchanged, so the superclass sees only the extras the
        // caller supplied.
        if(action.contentEquals("PRIVACY_POLICY"))
        {
            intent.putExtra("open_source_url", "https://www.vendor.example/help/privacy.html");
            intent.putExtra("activity_title_name",R.string.about_str_label_view_privacy_policy);
        }
        else if(action.contentEquals("OSL"))
        {
            intent.putExtra("open_source_url", "https://www.vendor.example/open-source/assets/open_source_license_Tunnel_22.03.0_GA.txt");
            intent.putExtra("activity_title_name", R.string.awsdk_open_source_licence_activity_title);
        }

        // Called only after the extras are written, so they are already on the intent when the
        // superclass's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
        }
        // Returning true for every item marks all menu selections as handled, not only the up
        // button.
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
        {
            final TextView textView = new TextView(this);
            final Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                // Falls back to the license title when no title id was stored, for example after
                // an unknown action.
                final String titleName = getString(extras.getInt("activity_title_name",R.string.awsdk_open_source_licence_activity_title));
                textView.setText(titleName);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setElevation(getResources().getDimension(
                    R.dimen.toolbar_elevation));
        }
    }
}
