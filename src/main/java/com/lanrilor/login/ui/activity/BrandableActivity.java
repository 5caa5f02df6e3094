/*
 * Each time the activity resumes, it asks the application object for a branding applier and passes
 * it to onBrandingReady, but only when the application implements BrandingProvider.
 */
package com.lanrilor.login.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilor.login.branding.BrandingListener;
import com.lanrilor.login.branding.BrandingProvider;

public abstract class BrandableActivity extends AppCompatActivity implements BrandingListener {

    protected void applyBranding() {
        if (getApplicationContext() instanceof BrandingProvider) {
            onBrandingReady(((BrandingProvider) getApplicationContext()).getBrandingApplier());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyBranding();
    }
}
