package com.lanrilor.login;

import android.app.Activity;

/**
 * What a host app registers (in Koin) to act on its guarded activities when
 * {@link SDKBaseActivityDelegate#handleActivity()} is called.
 */
public interface ActivityHandler {

    /**
     * Acts on one guarded activity each time the delegate calls it.
     */
    void handle(Activity activity);
}
