package com.lanrilor.login.branding;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The console's branding as the login screens apply it: a primary colour and two logos.
 */
public interface BrandingApplier {

    /** Receives a logo once it is loaded, on the main thread. */
    interface LogoCallback {
        /**
         * BrandingController calls this only with a non-null bitmap that fits the requested size.
         */
        void onLogoLoaded(Bitmap logo);
    }

    /** The primary colour, or null when the console sets none. */
    Integer getPrimaryColor();

    /** Loads the app logo scaled to fit the given size; nothing is called back without one. */
    void loadLogo(LogoCallback callback, int width, int height);

    /** Loads the company logo scaled to fit the given size; nothing is called back without one. */
    void loadCompanyLogo(LogoCallback callback, int width, int height);

    /** Gives the view the primary colour as its background, when there is one. */
    void applyBackgroundColor(View view);
}
