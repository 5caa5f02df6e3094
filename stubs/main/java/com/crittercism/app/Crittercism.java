package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the crash-report vendor SDK's facade (the SDK itself is not available): it keeps
 * the opt-out state, metadata and per-name transactions in memory and writes reports to the log
 * instead of sending them. No crash is ever recorded, so there is no previous-session crash.
 * The one-letter members are the names the callers use.
 */
public final class Crittercism {
    private static final String TAG = "Crittercism";
    private static final JSONObject metadata = new JSONObject();
    private static final Map<String, String> transactions = new HashMap<>();
    private static boolean optedOut;
    private static String appId;

    private Crittercism() {
    }

    public static synchronized void initialize(Context context, String appId, CrittercismConfig config) {
        Crittercism.appId = appId;
        Log.i(TAG, "initialized for " + appId + " version " + config.versionName);
    }

    public static void setMetadata(JSONObject data) {
        n(data);
    }

    /** Merges the given values into the metadata. */
    public static synchronized void n(JSONObject data) {
        try {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                metadata.put(key, data.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "metadata not set", e);
        }
    }

    public static void setOptOutStatus(boolean optOut) {
        o(optOut);
    }

    public static synchronized void o(boolean optOut) {
        optedOut = optOut;
    }

    /** Whether reporting is opted out. */
    public static synchronized boolean j() {
        return optedOut;
    }

    /** Whether the previous session crashed. */
    public static boolean e() {
        return false;
    }

    /** Hands the previous session's crash data to the callback: none here. */
    public static void k(CrittercismCallback callback) {
        callback.a(null);
    }

    /** Reports a handled exception. */
    public static synchronized void m(Throwable throwable) {
        if (!optedOut && appId != null) Log.w(TAG, "handled exception " + metadata, throwable);
    }

    /** Begins the transaction of that name. */
    public static void d(String name) {
        transaction(name, "begun");
    }

    /** Ends the transaction of that name as succeeded. */
    public static void g(String name) {
        transaction(name, "succeeded");
    }

    /** Ends the transaction of that name as failed. */
    public static void i(String name) {
        transaction(name, "failed");
    }

    private static synchronized void transaction(String name, String state) {
        String previous = transactions.put(name, state);
        if (!optedOut && appId != null) Log.i(TAG, "transaction " + name + ": " + previous + " -> " + state);
    }
}
