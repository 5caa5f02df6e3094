package com.vmware.xsw.settings;

import android.util.Log;

import com.vmware.xsw.settings.logger.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native log of the settings store (libsettings_jni): once a logger is set, each
 * line goes back to it through Logger.logWithLogger; before that it goes to the platform log.
 */
@Implements(className = "com.vmware.xsw.settings.logger.Logger", isInAndroidSdk = false)
public class ShadowSettingsLogger {
    private static final int[] PRIORITIES = {Log.INFO, Log.DEBUG, Log.WARN, Log.ERROR};
    private static boolean hooked;

    @Implementation
    protected static void logger_set_() {
        hooked = true;
    }

    @Implementation
    protected static void log_(int level, String log) {
        if (hooked) Logger.logWithLogger(level, log);
        else Log.println(level >= 0 && level < PRIORITIES.length ? PRIORITIES[level] : Log.INFO, "Settings", log);
    }
}
