package com.vmware.chameleon;

import android.util.Log;

import com.vmware.chameleon.logger.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the JavaScript runtime's native log (libchameleon_jni): once a logger is set, each
 * line goes back to it through Logger.logWithLogger; before that it goes to the platform log.
 */
@Implements(className = "com.vmware.chameleon.logger.Logger", isInAndroidSdk = false)
public class ShadowChameleonLogger {
    private static final int[] PRIORITIES = {Log.INFO, Log.DEBUG, Log.WARN, Log.ERROR};
    private static boolean hooked;

    @Implementation
    protected void logger_set_() {
        hooked = true;
    }

    @Implementation
    protected void log_(int level, String log) {
        if (hooked) Logger.logWithLogger(level, log);
        else Log.println(level >= 0 && level < PRIORITIES.length ? PRIORITIES[level] : Log.INFO, "Chameleon", log);
    }
}
