/*
 * Base for the login screens that share a transparent overlay action bar, a branded company logo
 * and an auth-flow gate. Subclasses must assign logoImage and nextActionView before branding
 * arrives, because onBrandingReady applies the background colour to the action view and then loads
 * a logo sized to the ImageView. If the auth flow is disabled, onCreate sends the app back to the
 * splash and finishes.
 */
package com.lanrilor.login.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.lanrilor.core.Drawables;
import com.lanrilor.core.Styles;
import com.lanrilor.login.branding.BrandingApplier;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.simplifiedenrollment.views.AWNextActionView;

public abstract class SDKLoginBaseActivity extends SDKSplashBaseActivity
{
    protected ImageView logoImage;
    protected AWNextActionView nextActionView;

    private void setLogoBitmap(Bitmap bitmap)
    {
        logoImage.setImageBitmap(bitmap);
    }

    /**
     * The logo is requested at the ImageView's current width and height, and the decoded bitmap is
     * delivered to setLogoBitmap.
     */
    private void loadBrandingLogo(BrandingApplier brandingApplier) {
        brandingApplier.loadCompanyLogo(this::setLogoBitmap, logoImage.getWidth(), logoImage.getHeight());
    }

    @Override
    public void onBrandingReady(BrandingApplier brandingApplier) {
        brandingApplier.applyBackgroundColor(nextActionView);
        applyBranding(brandingApplier);
    }

    @Override
    public int getThemeResource() {
        return Styles.login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before super.onCreate and before any content is set; Android
        // rejects window features requested after content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        // The passcode screen gets no Up indicator. Every other login screen shows the app logo in
        // its place, and tapping it goes through onOptionsItemSelected to onBackPressed.
        if(!(this instanceof SDKPasscodeActivity))
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable appLogo = ContextCompat.getDrawable(getApplicationContext(), Drawables.logo);
            getSupportActionBar().setHomeAsUpIndicator(appLogo);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // An empty title, a transparent background and zero elevation leave only the Up icon
        // visible over the overlaid content.
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setElevation(0.0F);

        // finish() does not stop execution, so a subclass's onCreate still runs its own code after
        // super returns, even on this path.
        if (!isAuthFlowEnabled()) {
            LoginSessionManager.startSplash(getApplicationContext());
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void applyBranding(BrandingApplier brandingApplier) {
        // Posting to logoImage's queue defers reading its width and height until after layout;
        // read earlier, they can be zero.
        logoImage.post(() -> loadBrandingLogo(brandingApplier));
    }
}
