/*
 * Shares a username and a key value between SDK apps over a persistent P2P channel whose id
 * includes the current host. getLocalBundle takes outgoing values from a CredentialStore that is
 * built on first use. storeData always saves a non-empty username but saves the key only after the
 * SDK has left the IDLE state. Because getId rebuilds the id from preferences on every call, the
 * id follows host changes.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.ArrayUtils;

import java.util.concurrent.TimeUnit;

/**
 * ValidateCredentialP2PChannel shares the `username` and
 * `awsdk_key_version` values between SDK applications
 * over a P2P channel.
 */
public class ValidateCredentialP2PChannel extends AbstractP2PChannel {

    /**
     * Holds the last id computed by buildChannelId and is overwritten on every call, including
     * calls that produce an empty id.
     */
    private static String lastChannelId = "";

    private CredentialStore credentialStore;

    /**
     * Builds the P2P channel ID for the Validate Credential channel.
     *
     * @param context Current context
     * @return ID of the channel
     */
    public static final String buildChannelId(Context context) {
        // Returns an empty id when no host is stored, which makes SDKP2PContext skip this channel;
        // a host of "h1" gives "validate_credential_channelh1".
        SharedPreferences sharedPreferences = AbstractP2PChannel.getPreferences(context);
        String host = sharedPreferences.getString("host", "");
        String channelId = "";
        if (!TextUtils.isEmpty(host)) {
            channelId = "validate_credential_channel" + host;
        }

        ValidateCredentialP2PChannel.lastChannelId = channelId;
        return channelId;
    }

    /**
     * Creates the credential P2P channel associated with the given {@link Context}.
     *
     * @param context Current context
     */
    public ValidateCredentialP2PChannel(Context context) {
        super(context, Looper.getMainLooper());
    }

    /**
     * Created on first use from appContext, so the data model is built only when credentials are
     * first read or written.
     */
    private CredentialStore getCredentialStore() {
        if (credentialStore == null) {
            credentialStore = new CredentialStoreAdapter(this.appContext);
        }
        return credentialStore;
    }

    @Override
    protected boolean shouldAccept(Bundle request, Bundle local) {
        return true;
    }

    @Override
    public String getId() {
        return buildChannelId(this.appContext);
    }

    @Override
    public String getName() {
        return "ValidateCredentialP2PChannel";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Returns null only when both the username and the key are empty. If only one is present, it
     * is still sent: an empty key goes out as null rather than an empty string.
     */
    @Override
    public Bundle getLocalBundle(int timeout, TimeUnit unit) throws InterruptedException {
        CredentialStore store = getCredentialStore();
        String referer = store.getUsername();
        char[] key = store.getPassword();
        if (TextUtils.isEmpty(referer) && ArrayUtils.isEmpty(key)) {
            return null;
        }

        Bundle local = new Bundle(2);
        local.putString("username", referer);
        local.putString("awsdk_key_version", ArrayUtils.isEmpty(key) ? null : new String(key));
        return local;
    }

    /**
     * Returns false without touching the store when the username is missing. Otherwise the
     * username is saved at once. A non-empty key is converted to chars, passed through
     * SecureWiper.transform and saved only when the SDK state is not IDLE. The result is true in
     * either case.
     */
    @Override
    public boolean storeData(Bundle bundle) {
        final String referer = bundle.getString("username");
        if (TextUtils.isEmpty(referer)) {
            return false;
        }
        getCredentialStore().setUsername(referer);
        if (SdkContextHolder.getSdkContext().getCurrentState() != SDKContext.State.IDLE) {
            final String keyVersion = bundle.getString("awsdk_key_version");
            if (!(TextUtils.isEmpty(keyVersion))) {
                char[] key = keyVersion.toCharArray();
                SecureWiper.transform(key, 101);
                getCredentialStore().setPassword(key);
            }
        }
        return true;
    }

    /**
     * Storage the channel reads from and writes to; getCredentialStore supplies a
     * CredentialStoreAdapter as the implementation.
     */
    public interface CredentialStore {
        char[] getPassword();

        void setPassword(char[] value);

        String getUsername();

        void setUsername(String value);
    }
}
