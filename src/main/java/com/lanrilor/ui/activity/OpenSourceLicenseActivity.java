package com.lanrilor.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilor.core.R;

import app.settings.OpenSourceLicenseFragment;

/**
 * Shows a licence or policy page in OpenSourceLicenseFragment: the page comes from the extras
 * "open_source_url" or "open_source_file_name" (an asset, open_source_licenses.txt by default),
 * the title from the string resource in "activity_title_name".
 */
public class OpenSourceLicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        // 0 means no title was passed, so the activity keeps its own label.
        int titleId = getIntent().getIntExtra("activity_title_name", 0);
        if (titleId != 0) {
            setTitle(titleId);
        }
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // on the first create.
        if (savedInstanceState == null) {
            OpenSourceLicenseFragment fragment = new OpenSourceLicenseFragment();
            // All extras are passed on, so the fragment sees the URL or asset name given to the
            // activity.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }
}
