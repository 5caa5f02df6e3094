package com.lanrilor.sdk.context.awsdkcontext.chain;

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
}
