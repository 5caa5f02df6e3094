package com.crittercism.app;

/**
 * Stand-in for the crash-report vendor SDK's callback: receives the requested data (a CrashData
 * for the previous session's crash), or null.
 */
public interface CrittercismCallback {
    void a(Object data);
}
