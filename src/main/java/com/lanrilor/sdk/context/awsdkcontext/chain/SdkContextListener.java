package com.lanrilor.sdk.context.awsdkcontext.chain;

import android.content.Intent;

import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;

/**
 * Combines the registration host with launch config. SsoRegistration casts its context to this
 * type.
 */
public interface SdkContextListener extends SsoRegistration.SsoRegistrationHost, SdkContextController.LaunchConfig {
    /**
     * The configuration id the login fetches SDK settings under: the app's settings uid.
     */
    default String getLoginCollectorId() {
        return getUid();
    }

    /** The app's own first screen, started once the login has finished. */
    Intent getMainActivityIntent();

    /** Whether the splash screen checks the store for a newer version of the app. */
    boolean isAppUpdateCheckEnabled();

    /** Milliseconds after which RemoteFeatureSource fetches the feature config again. */
    int getFeatureConfigFetchInterval();
}
