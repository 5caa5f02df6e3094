/*
 * Spreads a clear-all-data instruction among apps sharing the stored host. triggerWipe pushes this
 * app's bundle, carrying the clear type and the reason set through setClearReason, to the peers; a
 * receiving app accepts any bundle, and onDataAccepted clears its app data via ClearAppDataSender.
 * storeData always returns true, so each receiver also relays the instruction to the other
 * protocol version.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lanrilor.sdk.ClearAppDataSender;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import java.util.concurrent.TimeUnit;

public class EnterpriseWipeChannel extends AbstractP2PChannel {

    /**
     * Sent in every local bundle; call setClearReason before triggerWipe to push a specific
     * reason.
     */
    private ClearReasonCode clearReason = ClearReasonCode.UNKNOWN;

    public EnterpriseWipeChannel(Context appContext) {
        super(appContext, Looper.getMainLooper());
    }

    public static final String buildChannelId(Context context) {
        String host = getPreferences(context).getString("host", "");
        return host + "EnterpriseWipeChannel";
    }

    /**
     * Pushes the local wipe data of the registered channel to the other apps
     */
    public static void triggerWipe(Context context) {
        // The given context itself must implement ChannelRegistry and hold a channel under this
        // id; otherwise nothing is pushed.
        if (context instanceof ChannelRegistry){
            ChannelRegistry channelRegistry = (ChannelRegistry) context;
            P2PChannel channel = channelRegistry.getChannel(buildChannelId(context));
            if (channel != null){
                channel.pushLocalData();
            }
        }
    }

    @Override
    protected boolean shouldAccept(Bundle data, Bundle existingData) {
        return true;
    }

    @Override
    protected void onDataAccepted(Bundle data) {
        // A reason above 0 is decoded with ClearReasonCode.fromCode; a missing key reads as -1, so
        // it and any value of 0 or below fall back to USER_DELETE_ACCOUNT_AND_SERVICE.
        if (data.size() > 0 && data.getInt("Clear reason", -1) > 0){
            new ClearAppDataSender(appContext).clearAppData(ClearReasonCode.fromCode(data.getInt("Clear reason")));
        }else{
            new ClearAppDataSender(appContext).clearAppData(ClearReasonCode.USER_DELETE_ACCOUNT_AND_SERVICE);
        }
    }

    public void setClearReason(ClearReasonCode clearReason){
        this.clearReason = clearReason;
    }

    @Override
    public String getId() {
        return buildChannelId(appContext.getApplicationContext());
    }

    @Override
    public String getName() {
        return "EnterpriseWipeChannel";
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public Bundle getLocalBundle(int timeoutDuration, TimeUnit timeoutUnit) throws InterruptedException{
        Bundle bundle = new Bundle(1);
        bundle.putString("Clear Type", "Clear All");
        bundle.putInt("Clear reason", clearReason.getCode());
        return bundle;
    }

    @Override
    public boolean storeData(Bundle bundle) {
        return true;
    }
}
