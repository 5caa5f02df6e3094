package com.lanrilor.sdk.context.awsdkcontext.handler;

import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;

/**
 * An application that has the login session refresh the SDK, app and compliance settings while
 * the session runs, at most once an interval.
 */
public interface SettingsRefreshContext extends SdkContextController.SettingsRequest {

    /**
     * The least time between two fetches, in milliseconds.
     */
    long getSettingsFetchInterval();
}
