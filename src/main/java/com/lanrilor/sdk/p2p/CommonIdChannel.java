/*
 * Syncs two string values, the analytics common identity and the op-data uuid, between apps
 * through the SDK context preferences. getLocalBundle reads both, using "" when absent, and
 * storeData writes back only the non-empty ones, so a peer lacking a value never clears the local
 * one. Every incoming bundle is accepted.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.lanrilor.sdk.context.SdkContextHolder;

import java.util.concurrent.TimeUnit;

/**
 * Shares the analytics common identity and the op-data uuid between apps.
 */
public class CommonIdChannel extends AbstractP2PChannel {

    /**
     * Main looper, so listener callbacks run on the main thread.
     */
    public CommonIdChannel(Context appContext) {
        super(appContext, Looper.getMainLooper());
    }

    public static String getChannelId(){
        return "CommonIDChannel";
    }

    private SharedPreferences getPrefs() {
        return SdkContextHolder.getSdkContext().getPreferences();
    }

    @Override
    protected boolean shouldAccept(Bundle data, Bundle existingData) {
        // do the naive thing for now, just accept anything
        return true;
    }

    @Override
    public String getId() {
        return getChannelId();
    }

    @Override
    public String getName() {
        return "AnalyticsCommonIDChannel";
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public Bundle getLocalBundle(int timeoutDuration, TimeUnit timeoutUnit) {
        Bundle bundle = new Bundle();
        bundle.putString("Analytics Common Identity",
                getPrefs().getString("Analytics Common Identity", ""));
        bundle.putString("opdata_uuid",
                getPrefs().getString("opdata_uuid", ""));

        return bundle;
    }

    /**
     * Returns true for any non-null bundle, even when both values are empty and nothing is
     * written, so onReceiveData relays every accepted bundle to the other protocol version.
     */
    @Override
    public boolean storeData(Bundle bundle) {
        if(null == bundle) {
            return false;
        }

        String commonIdentity = bundle.getString("Analytics Common Identity", "");
        String operationalguuid = bundle.getString("opdata_uuid", "");


        if (!commonIdentity.isEmpty()) {
            getPrefs().edit().putString("Analytics Common Identity", commonIdentity).apply();
        }
        if (!operationalguuid.isEmpty()) {
            getPrefs().edit().putString("opdata_uuid", operationalguuid).apply();
        }

        return true;
    }
}
