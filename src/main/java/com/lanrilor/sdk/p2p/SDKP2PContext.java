/*
 * Builds and maintains a registry of P2P channels for an Android context, adding each channel
 * whose id can be derived from the current preferences and app metadata. Construction registers
 * this object as a listener on the multi-process "p2pfile" preferences and then calls
 * registerChannels, so channels exist as soon as the object does. When the SSO status, host or
 * group id preference changes, pruneChannels drops every channel except server details and common
 * id, and registerChannels then adds channels again with ids computed from the new values. isEmpty
 * is overridden to report the stored SSO status, and that result gates the unified pin and
 * validate credential channels.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.app.SdkAppContext;

import com.lanrilor.keymanagement.unifiedpin.DefaultTokenChannel;
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinChangeChannel;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.AppInfoReader;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 *
 * This class register/deregister all supported P2P channels
 * based on the Android package context
 *
 */

public class SDKP2PContext extends MapChannelRegistry implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context context;

    public SDKP2PContext(Context context) {
        this.context = context;
        // Changes to keys in this preferences file drive onSharedPreferenceChanged below.
        context.getSharedPreferences("p2pfile", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).registerOnSharedPreferenceChangeListener(this);
        registerChannels();
    }

    /**
     * Registers the unified pin channels on the given context.
     *
     * @param context context of the app
     */
    public static void registerUnifiedPinChannels(Context context) {
        // Does nothing unless the context is both a UnifiedPinComponents and a ChannelRegistry;
        // the components are read from the application context, so that object must also implement
        // UnifiedPinComponents or the cast throws.
        if (context instanceof UnifiedPinComponents && context instanceof ChannelRegistry) {
            ChannelRegistry channelRegistry = (ChannelRegistry) context;
            UnifiedPinComponents unifiedPinComponents = (UnifiedPinComponents) context.getApplicationContext();

            channelRegistry.addChannel(DefaultTokenChannel.buildChannelId(context), unifiedPinComponents.getTokenService());

            channelRegistry.addChannel(UnifiedPinChangeChannel.buildChannelId(context), unifiedPinComponents.getChannel());

            AppLogger.verboseWithTag("SDKP2PContext", "SITHUnified pin channels registered");
        }
    }

    /**
     * Unregisters the unified pin channels from the given context.
     *
     * @param context context of the app
     */
    public static void unregisterUnifiedPinChannels(Context context) {
        // Removes both channels by the same ids that registerUnifiedPinChannels builds, so the two
        // methods must keep deriving ids the same way.
        if (context instanceof UnifiedPinComponents && context instanceof ChannelRegistry) {
            ChannelRegistry channelRegistry = (ChannelRegistry) context;
            channelRegistry.removeChannel(DefaultTokenChannel.buildChannelId(context));
            channelRegistry.removeChannel(UnifiedPinChangeChannel.buildChannelId(context));
        }
    }

    /**
     * Removes nothing from the registry; with a non-empty id and the SDK still IDLE, the call
     * brings the SDK up instead. Off the main thread, when the PIN store key is ready and a token
     * is stored, it blocks on a token request and returns; otherwise a context that is a
     * ContextProvider gets a new SdkContextController initialized with it. Any exception is logged
     * and swallowed, so callers never see a failure.
     */
    @Override
    public void unregisterChannel(String channelId) {
        final SdkContextController controller;

        // an idle SDK is initialized off the main thread
        if (SdkContextHolder.getSdkContext().getCurrentState() == SDKContext.State.IDLE && !TextUtils.isEmpty(channelId)) {
            try {
                // The main-thread check keeps the blocking get() below off the UI thread; on the
                // main thread this branch is skipped and the controller path runs.
                if (context instanceof UnifiedPinComponents && !(Looper.getMainLooper() == Looper.myLooper())) {
                    UnifiedPinComponents unifiedPinComponents = (UnifiedPinComponents) context.getApplicationContext();
                    if (unifiedPinComponents.getPinStore().isKeyReady() && unifiedPinComponents.getNotifier().hasStoredToken()) {
                        unifiedPinComponents.getTokenService()
                                .requestToken(false, 2, TimeUnit.SECONDS, 1)
                                .get();
                        return;
                    }
                }
                // Reached both on the main thread and when no key is ready or no token is stored.
                if (context instanceof SdkContextController.ContextProvider) {
                    controller = new SdkContextController();
                    controller.initialize2((SdkContextController.ContextProvider) context);
                }
            } catch (Exception e) {
                AppLogger.warn("unable to init in backGround");
            }
        }
    }

    /**
     * Adds channels in a fixed order and skips any whose derived id is empty. Unified pin channels
     * need a UnifiedPinComponents context and a true SSO status from isEmpty, and the copy-paste
     * channel needs an SdkAppContext. Everything after the metadata check runs only when the app's
     * metadata sets commonIdentity to true; it defaults to false when absent.
     */
    public void registerChannels() {
        if (context instanceof UnifiedPinComponents && isEmpty()) {
            UnifiedPinComponents unifiedPinComponents = (UnifiedPinComponents) context.getApplicationContext();
            addChannel(DefaultTokenChannel.buildChannelId(context), unifiedPinComponents.getTokenService());
            addChannel(UnifiedPinChangeChannel.buildChannelId(context), unifiedPinComponents.getChannel());
        }

        if (context instanceof SdkAppContext && !TextUtils.isEmpty(CopyPasteChannel.buildChannelId(context))) {
            CopyPasteChannel copyPasteChannel = new CopyPasteChannel(context);
            addChannel(CopyPasteChannel.buildChannelId(context), copyPasteChannel);
        }

        // the remaining channels require common identity
        if (!AppInfoReader.getAppMetaData(context).getBoolean("commonIdentity", false)) {
            return;
        }

        // The id is a constant non-empty string, so this channel is added whenever common identity
        // is on.
        if (!TextUtils.isEmpty(ServerDetailsP2PChannel.getChannelId())) {
            // adding to the channels map.
            addChannel(ServerDetailsP2PChannel.getChannelId(), new ServerDetailsP2PChannel(context));
        }

        // The value returned by HmacP2PChannel.getHost is both the presence check and the channel
        // id.
        if (!TextUtils.isEmpty(HmacP2PChannel.getHost(context))) {
            addChannel(HmacP2PChannel.getHost(context), new HmacP2PChannel(context));
        }

        // Also requires isEmpty, meaning the stored SSO status, to be true; the id stays empty
        // until a host preference is stored.
        if (!TextUtils.isEmpty(ValidateCredentialP2PChannel.buildChannelId(context)) && isEmpty()) {
            addChannel(ValidateCredentialP2PChannel.buildChannelId(context), new ValidateCredentialP2PChannel(context));
        }

        if (!TextUtils.isEmpty(EnterpriseWipeChannel.buildChannelId(context))) {
            addChannel(EnterpriseWipeChannel.buildChannelId(context), new EnterpriseWipeChannel(context));
        }

        if (!TextUtils.isEmpty(CommonIdChannel.getChannelId())) {
            addChannel(CommonIdChannel.getChannelId(), new CommonIdChannel(context));
        }

        if (!TextUtils.isEmpty(IaCertificateIdentifierChannel.channelIdFor(context))) {
            addChannel(IaCertificateIdentifierChannel.channelIdFor(context), new IaCertificateIdentifierChannel(context));
        }

        if (!TextUtils.isEmpty(CredentialChannel.channelIdFor(context))) {
            addChannel(CredentialChannel.channelIdFor(context), new CredentialChannel(context));
        }

    }

    /**
     * Removes every channel except server details and common id, matching their ids
     * case-insensitively, but only when the context is a ChannelRegistry. Walking the map under
     * the channels lock with iterator.remove() keeps it consistent with other code locking the
     * same map and avoids a ConcurrentModificationException.
     */
    public void pruneChannels() {
        if (context instanceof ChannelRegistry) {
            synchronized (channels) {
                Iterator<Map.Entry<String, P2PChannel>> iterator = channels.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, P2PChannel> entry = iterator.next();

                    // server details and common id channels are kept
                    if (!ServerDetailsP2PChannel.getChannelId().equalsIgnoreCase(entry.getKey())
                            && !CommonIdChannel.getChannelId().equalsIgnoreCase(entry.getKey()))
                        iterator.remove();
                }
            }
        }
    }

    /**
     * Only three keys trigger a rebuild: any change to current_sso_status, and host or groupId
     * when the new value is non-empty. For example, clearing groupId to "" leaves the channels
     * unchanged, while setting it to "g1" prunes them and registers them again. A null key is
     * ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        if (key == null) {
            return;
        }

        boolean pruneAndRegister = false;
        switch (key) {
            case "current_sso_status":
                pruneAndRegister = true;
                break;
            case "host":
            case "groupId":
                pruneAndRegister = !TextUtils.isEmpty(sharedPrefs.getString(key, ""));
                break;
        }

        // Pruning runs before registering, so channels whose ids came from the old values are gone
        // before ids from the new values are added.
        if (pruneAndRegister && context instanceof ChannelRegistry) {
            pruneChannels();
            registerChannels();
        }
    }

    /**
     * Returns the current_sso_status preference, false when unset, rather than inspecting the map.
     * Before reading, it points the shared SDK context at this context, which changes that shared
     * object for every other caller too.
     */
    @Override
    public boolean isEmpty() {
        SDKContext sdkContext = SdkContextHolder.getSdkContext();
        sdkContext.updateContext(context);
        return sdkContext.getPreferences().getBoolean("current_sso_status", false);
    }

}
