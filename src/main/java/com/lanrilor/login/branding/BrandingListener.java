package com.lanrilor.login.branding;

/**
 * A screen that styles itself with the console's branding once it is available.
 */
public interface BrandingListener {

    void onBrandingReady(BrandingApplier brandingApplier);
}
