/*
 * Base fragment that reapplies app branding each time it resumes. onViewCreated finds the
 * next-action view and the logo image; onResume then asks the application for its BrandingApplier,
 * and onBrandingReady colors the next-action view and loads the company logo at the image view's
 * size. No branding is applied when the application does not implement BrandingProvider.
 */
package com.lanrilor.login.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanrilor.core.MenuIds;
import com.lanrilor.login.branding.BrandingApplier;
import com.lanrilor.login.branding.BrandingListener;
import com.lanrilor.login.branding.BrandingProvider;
import com.lanrilor.simplifiedenrollment.views.AWNextActionView;

/**
 * Base Fragment for SDK enrollment screen.
 * Implements Branding listener to get brandingApplier callback there and get
 * brandingBitmap for imageView and apply any other app specific branding here.
 */
public abstract class BrandedFragment extends Fragment implements BrandingListener {
    protected AWNextActionView nextActionView;
    protected ImageView brandingImage;

    /**
     * The logo is requested at the image view's current width and height and delivered to
     * showBrandingBitmap.
     */
    private void loadBrandingBitmap(BrandingApplier brandingApplier) {
        brandingApplier.loadCompanyLogo(this::showBrandingBitmap, brandingImage.getWidth(), brandingImage.getHeight());
    }

    private void showBrandingBitmap(Bitmap bitmap) {
        brandingImage.setImageBitmap(bitmap);
    }

    @Override
    public void onBrandingReady(BrandingApplier brandingApplier) {
        brandingApplier.applyBackgroundColor(nextActionView);
        // Posted to the image view so its size is read after layout, when width and height are no
        // longer zero.
        brandingImage.post(() -> loadBrandingBitmap(brandingApplier));
    }

    protected void applyActivityBranding() {
        Context appContext = getActivity().getApplicationContext();
        if (appContext instanceof BrandingProvider) {
            BrandingApplier brandingApplier = ((BrandingProvider) appContext).getBrandingApplier();
            onBrandingReady(brandingApplier);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyActivityBranding();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both lookups must run before onResume, because onBrandingReady dereferences both views;
        // overriding subclasses must call super.
        nextActionView = view.findViewById(MenuIds.nextAction);
        brandingImage = view.findViewById(MenuIds.brandingLogo);
    }
}
