/*
 * Exchanges server details (host, group id, email, device uid, username, user id) with other apps
 * over a non-persistent P2P channel on the main looper. Outgoing data comes from getLocalBundle,
 * which reads the channel preferences and the device uid. Incoming bundles go through storeData,
 * which checks them, caches them by host and writes each field to the injected SDKDataModel.
 * refresh clears that cache before calling the base class.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Class is responsible for sending and receiving server details using
 * P2P channels.
 */
public class ServerDetailsP2PChannel extends AbstractP2PChannel {

    /**
     * Latest accepted details for each host, filled by storeData and emptied by refresh; a later
     * bundle for the same host replaces the earlier entry.
     */
    private Map<String, ServerDetails> detailsByHost = new HashMap<>();

    private Context context;

    /**
     * Resolved from Koin when the channel is constructed, so a SDKDataModel definition must
     * already be registered at that point.
     */
    private SDKDataModel dataModel = KoinJavaComponent.get(SDKDataModel.class);

    /**
     * Constant id that SDKP2PContext uses both to register this channel and to keep it when
     * pruning.
     */
    public static final String getChannelId() {
        return "server_details_p2p_channel";
    }

    public ServerDetailsP2PChannel(Context context) {
        super(context, Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Always reads the application context's channel preferences, whatever context was passed in.
     */
    private SharedPreferences getPreferences() {
        return AbstractP2PChannel.getPreferences(this.context.getApplicationContext());
    }

    /**
     * Writes every field to the data model, saves the device uid through LanriLorDevice and
     * records CHANNEL as the server source.
     */
    private void storeServerDetails(ServerDetails details) {
        dataModel.setHost(details.host);
        dataModel.setGroupId(details.groupId);
        dataModel.setEmail(details.email);
        dataModel.setUsername(details.username);
        LanriLorDevice.saveDeviceUid(context, details.deviceUid);
        dataModel.setServerSource(SDKDataModel.ServerSource.CHANNEL);
        dataModel.setUserId(details.userId);
        AppLogger.verboseWithTag("ServerDetailsP2PChannel", "SITHSuccessfully stored server details from P2P channel");
    }

    /**
     * Value holder built only in storeData; email, username and userId are private, so only this
     * outer class can read them.
     */
    public static class ServerDetails {
        public String host;
        public String groupId;
        private String email;
        public String deviceUid;
        private String username;
        private long userId;

        public ServerDetails(String host, String groupId, String email, String deviceUid, String username, long userId) {
            this.host = host;
            this.groupId = groupId;
            this.email = email;
            this.deviceUid = deviceUid;
            this.username = username;
            this.userId = userId;
        }

    }

    /**
     * Accepts every request whatever either bundle contains.
     */
    @Override
    protected boolean shouldAccept(Bundle request, Bundle local) {
        return true;
    }

    @Override
    public String getId() {
        return getChannelId();
    }

    @Override
    public String getName() {
        return "ServerDetailsP2PChannel";
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void refresh() {
        detailsByHost.clear();
        super.refresh();
    }

    /**
     * Returns null unless both a host preference and a saved device uid exist. The bundle's
     * device_uid comes from getAwDeviceUid rather than from the saved uid checked here. A missing
     * group id, email or username is sent as an empty string, and a missing userId as 0.
     */
    @Override
    public Bundle getLocalBundle(int timeout, TimeUnit unit) {
        String host = getPreferences().getString("host", "");
        if (!TextUtils.isEmpty(host)) {
            if (!TextUtils.isEmpty(LanriLorDevice.getSavedDeviceUid(this.context))) {
                Bundle bundle = new Bundle();
                bundle.putString("host", host);
                bundle.putString("groupId", getPreferences().getString("groupId", ""));
                bundle.putString("email", getPreferences().getString("email", ""));
                bundle.putString("device_uid", LanriLorDevice.getAwDeviceUid(this.context));
                bundle.putString("username", getPreferences().getString("username", ""));
                bundle.putLong("userId", getPreferences().getLong("userId", 0));
                return bundle;
            }
        }

        return null;

    }

    /**
     * Returns false and stores nothing when host, group id or device uid is empty. Email, username
     * and userId may be missing, in which case getString gives null and getLong gives 0.
     */
    @Override
    public boolean storeData(Bundle bundle) {
        ServerDetails details = new ServerDetails(bundle.getString("host"), bundle.getString("groupId"), bundle.getString("email"), bundle.getString("device_uid"), bundle.getString("username"), bundle.getLong("userId"));
        if (TextUtils.isEmpty(details.host) || TextUtils.isEmpty(details.groupId) || TextUtils.isEmpty(details.deviceUid)) {
            return false;
        }
        detailsByHost.put(details.host, details);
        storeServerDetails(details);
        return true;
    }


}
