package com.lanrilor.login.branding;

/**
 * The application object that hands the screens its branding.
 */
public interface BrandingProvider {

    BrandingApplier getBrandingApplier();
}
