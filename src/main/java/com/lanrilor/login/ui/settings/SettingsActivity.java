/*
 * Hosts the settings screen. onCreate reuses a fragment the fragment manager restored under the
 * SdkSettingsFragment class name, or takes one from SdkSettingsFragment.getInstance, and on first
 * creation places it in the fragment container under that same tag. Back presses, from the system
 * key or the toolbar home arrow, are offered to that fragment first, and the activity falls back
 * to the default back behavior only when the fragment does not consume them.
 */
package com.lanrilor.login.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.login.SDKBaseActivity;
import com.lanrilor.login.ui.settings.views.SdkHeaderCategoryView;
import com.lanrilor.login.ui.settings.views.SdkSettingsFragment;

import java.util.List;

public class SettingsActivity extends SDKBaseActivity implements HeaderListener {

    /**
     * Holds the fragment shown in the container; onBackPressed casts it to SdkSettingsFragment.
     */
    protected Fragment currentFragment;

    @Override
    public void onHeadersLoaded(List<SdkHeaderCategoryView> headers) {

    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // A false return from the fragment means it did not handle back, so the activity's default
        // behavior runs.
        if (currentFragment != null) {
            SdkSettingsFragment settingsFragment = (SdkSettingsFragment) currentFragment;
            if (!settingsFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.settingsActivityLayout);
        // On recreation the restored instance is reused; a new one is taken only when none exists,
        // and it is only added when there is no saved state.
        currentFragment = getSupportFragmentManager()
                .findFragmentByTag(SdkSettingsFragment.class.getName());
        if (currentFragment == null) {
            currentFragment = SdkSettingsFragment.getInstance();
        }
        setupActionBar();

        if (savedInstanceState == null) {
            // add fragment only on the first time
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(MenuIds.fragmentContainerId, currentFragment,
                    SdkSettingsFragment.class.getName());

            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through the same back handling as the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
