/*
 * Provides a static logging facade in which every level writes to the Android Log under one shared
 * tag. The persist variants also write the message to the tunnel log buffer. Debug output is
 * dropped entirely unless debugEnabled is set, while info, warn and error always reach Log. The
 * plain methods call their persist variants with persist set to true.
 */
package com.lanrilor.tunnel.util;

import android.util.Log;

import com.lanrilor.tunnel.logs.ILogBuffer;
import com.lanrilor.tunnel.logs.vmware.VMwareTunnelLogs;
import com.crittercism.app.Crittercism;

/**
 * A simple wrapper for android Log class.
 * It also logs the messages to the log buffer
 *
 */

public class VpnLogger {
    /**
     * Read at each call, so setTag affects every later message at every level.
     */
    private static String tag = "LanriLorVPN";

    /**
     * False at class load, so debug output stays off until setDebugEnabled is called.
     */
    private static boolean debugEnabled;

    /**
     * Sends the exception to the crash-reporting library and does not write to Log.
     */
    public static void reportException(Exception ex){
        Crittercism.m(ex);
    }
    public static void debug(String msg) {
        debugPersist(msg, true);
    }

    public static void debugWithException(String msg, Throwable e) {
        debugWithExceptionPersist(msg, e, true);
    }

    public static void debugWithExceptionPersist(String msg, Throwable e, boolean persist) {
        if (debugEnabled) {
            // Only the message text goes to the buffer; the stack trace appears only in Log.
            Log.d(tag, msg, e);
            if(persist)
                VMwareTunnelLogs.getInstance().log(ILogBuffer.LogLevel.DEBUG, msg);
        }
    }

    public static void debugPersist(String msg, boolean persist) {
        if (debugEnabled) {
            Log.d(tag, msg);
            if(persist)
                VMwareTunnelLogs.getInstance().log(ILogBuffer.LogLevel.DEBUG, msg);
        }
    }

    public static void error(String msg) {
        errorPersist(msg, true);
    }

    public static void errorWithException(String msg, Throwable e) {
        errorWithExceptionPersist(msg, e, true);
    }

    public static void errorWithExceptionPersist(String msg, Throwable e, boolean persist) {
        // As with debug, the throwable is passed to Log but not to the persisted buffer entry.
        Log.e(tag, msg, e);
        if(persist)
            VMwareTunnelLogs.getInstance().log(ILogBuffer.LogLevel.ERROR, msg);
    }

    public static void errorPersist(String msg, boolean persist) {
        Log.e(tag, msg);
        if(persist)
            VMwareTunnelLogs.getInstance().log(ILogBuffer.LogLevel.ERROR, msg);
    }

    public static String getTag() {
        return tag;
    }


    public static void info(String msg) {
        infoPersist(msg, true);
    }

    public static void infoPersist(String msg, boolean persist) {
        Log.i(tag, msg);
        if(persist)
            VMwareTunnelLogs.getInstance().log(ILogBuffer.LogLevel.INFO, msg);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Also stores the flag under the "DebugEnabled" key through the PreferenceStore singleton,
     * which needs the application context to be available.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;

        // Persist the debug flag in the preferences.
        PreferenceStore.getInstance().putBoolean("DebugEnabled", enabled);
        // Written straight to Log, so the change itself is never persisted to the buffer.
        Log.i(tag, "Logger: setDebugEnabled: " + enabled);
    }

    public static void setTag(String tag) {
        VpnLogger.tag = tag;
    }

    public static void warn(String msg) {
        warnPersist(msg, true);
    }

    public static void warnPersist(String msg, boolean persist) {
        Log.w(tag, msg);
        if(persist)
            VMwareTunnelLogs.getInstance().log(ILogBuffer.LogLevel.WARN, msg);
    }
}
