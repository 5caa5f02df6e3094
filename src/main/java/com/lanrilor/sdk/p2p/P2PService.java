/*
 * Deprecated service that carries P2P data between apps targeting below API 26. pushData asks a
 * target app's service to PUSH_DATA. That service reads its local bundle and, through mergeData,
 * sends it back as MERGE_DATA to the requesting service, whose onMergeData hands it to the
 * channel. onHandleIntent runs each incoming intent on the IntentService worker thread. It
 * resolves the channel from channel_id, checks the caller's access and unregisters persistent
 * channels before dispatching by action.
 */
package com.lanrilor.sdk.p2p;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageUtils;

import java.util.concurrent.TimeUnit;

@Deprecated
public class P2PService extends IntentService
{
    public P2PService()
    {
        // The name given to IntentService becomes its worker thread's name.
        super("P2PService");
    }

    /**
     * Sends data as MERGE_DATA to the given service, but only if the channel is registered and
     * grants access to the destination package.
     */
    static void mergeData(Context context, ComponentName service, String channelId, Bundle data)
    {
        P2PChannel channel = P2PUtils.getChannel(context, channelId);
        if (channel == null)
        {
            AppLogger.errorWithTag("Channel", "p2p channel " + channelId + " not registered");
            return;
        }

        if (!channel.checkAccess(context, service.getPackageName()))
        {
            AppLogger.errorWithTag("Channel", "access to " + service.getPackageName() + " is not permitted");
            return;
        }

        // This app's component for the channel. It is compared with the destination's package and
        // sent as the service extra, which the receiver treats as the sender.
        ComponentName serviceComp = channel.getComponentName(context);
        if (!serviceComp.getPackageName().equals(service.getPackageName()))
        {
            // blank out rs1 for another package when no ep1_mk is present
            if (data.containsKey("rs1") )
            {
                if(TextUtils.isEmpty(data.getString("ep1_mk"))) {
                    data.putString("rs1", "");
                }
            }
        }

        Intent intent = new Intent("com.lanrilor.p2p.intent.action.MERGE_DATA")
                .setComponent(service)
                .putExtra("channel_id", channelId)
                .putExtra("data", data)
                .putExtra("service", serviceComp);

        ComponentName component = PackageUtils.startServiceIfResolvable(context, intent);
        // The log records whether a component came back from the start attempt; nothing else
        // reacts to it.
        AppLogger.debugWithTag("Channel", "mergeData:service started " + service + " from " + serviceComp + "?" + (component != null));
    }

    private void onMergeData(P2PChannel channel, Intent intent)
    {
        // A missing bundle is logged and dropped.
        Bundle data = intent.getParcelableExtra("data");
        if (data == null)
        {
            AppLogger.warnWithTag("Channel", "onMergeData: data is null");
            return;
        }

        AppLogger.debugWithTag("Channel", "call mergeData");
        ComponentName service = intent.getParcelableExtra("service");

        // Data whose service extra names this app's own package is ignored, so a push never merges
        // back into its sender.
        if (!getApplicationContext().getPackageName().equals(service.getPackageName()))
        {
            channel.onReceiveData(service, data, 1);
        }
    }

    private void onNotifyMergeReceipt(P2PChannel channel, Intent intent)
    {
        Bundle data = intent.getParcelableExtra("data");
        if (data == null)
        {
            AppLogger.warnWithTag("Channel", "onNotifyMergeReceipt: data is null");
        }
        else
        {
            ComponentName service = intent.getParcelableExtra("service");
            // Unlike onMergeData, there is no own-package check here; the boolean from
            // onReceiveData only decides the debug log.
            if (channel.onReceiveData(service, data, 1))
            {
                AppLogger.debugWithTag("Channel", "onNotifyMergeReceipt Received data is merged.");
            }
        }
    }

    private void onPushData(P2PChannel channel, Intent intent)
    {
        // Both extras come from the requester's pushData: the channel id, and the service the
        // local data is sent back to.
        String channelId = intent.getStringExtra("channel_id");
        ComponentName service = intent.getParcelableExtra("service");
        try
        {
            // Waits up to 2 seconds for the local bundle; a null bundle or an interruption means
            // nothing is sent.
            Bundle data = channel.getLocalBundle(2, TimeUnit.SECONDS);
            if (data != null)
            {
                UnifiedPinComponents comp = (UnifiedPinComponents) getApplicationContext();
                // The pin store flag is set for every channel before its data leaves, unlike the
                // DefaultTokenChannel-only case in P2PProvider.query.
                comp.getPinStore().getStore().setFlag(true);
                AppLogger.debugWithTag("Channel", "onPushData: sending data to " + service);
                mergeData(getApplicationContext(), service, channelId, data);
            }
            else
            {
                AppLogger.errorWithTag("Channel", "unable to get local data");
            }
        }
        catch (InterruptedException e)
        {
            AppLogger.debugWithTagAndThrowable("Channel", "onPushData: interrupted while sending data", e);
        }
    }

    /**
     * Request side: starts PUSH_DATA on the target's service, naming this app's service so the
     * target can merge data back. It is skipped for API 26+ targets, for unknown channels and for
     * targets the channel refuses.
     */
    static void pushData(Context context, ComponentName target, ComponentName service, String channelId)
    {
        if (PackageUtils.getTargetSdkVersion(context.getApplicationContext()) >= Build.VERSION_CODES.O)
        {
            return;
        }

        P2PChannel channel = P2PUtils.getChannel(context, channelId);
        if (channel == null)
        {
            AppLogger.errorWithTag("Channel", "p2p channel " + channelId + " not registered");
            return;
        }

        if (!channel.checkAccess(context, target.getPackageName()))
        {
            AppLogger.errorWithTag("Channel", "pushData: access to " + target.getPackageName() + " is not permitted");
            return;
        }
        Intent intent = new Intent("com.lanrilor.p2p.intent.action.PUSH_DATA").setComponent(target)
                .putExtra("channel_id", channelId).putExtra("service", service);

        ComponentName component = PackageUtils.startServiceIfResolvable(context, intent);

        AppLogger.debugWithTag("Channel", "start pushData service on " + service + "?" + (component != null));
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

        // Intents that still reach an API 26+ target are dropped without processing.
        if (PackageUtils.getTargetSdkVersion(getApplicationContext()) >= Build.VERSION_CODES.O)
        {
            return;
        }

        // Priority -1 is one step more favorable than the default of 0.
        android.os.Process.setThreadPriority(-1);
        P2PChannel channel;
        if (intent == null)
        {
            AppLogger.errorWithTag("Channel", "P2PService onHandleIntent intent is null");
            return;
        }

        // The access check uses the caller's package from ServiceSecurity, not the service extra.
        String pkg = ServiceSecurity.getCallingPackageId(getApplicationContext());
        String channelId = intent.getStringExtra("channel_id");
        channel = P2PUtils.getChannel(getApplicationContext(), channelId);

        if (channel == null)
        {
            AppLogger.warnWithTag("Channel", "P2P channel for " + channelId + " unavailable");
            return;
        }

        if (!channel.checkAccess(getApplicationContext(), pkg))
        {
            AppLogger.errorWithTag("Channel", "P2P channel " + channelId + " not trusted from " + pkg);
            return;
        }

        // Persistent channels are unregistered from the application's ChannelRegistry before
        // handling, as in P2PProvider.
        if (channel.isPersistent())
        {
            AppLogger.debugWithTag("Channel", "inintialize sdk for " + channelId);
            ((ChannelRegistry) getApplicationContext()).unregisterChannel(channelId);
        }

        String action = intent.getAction();

        AppLogger.debugWithTag("Channel", "onHandleIntent action=" + action + ", from=" + pkg);

        // Unknown actions fall through to the end log without effect.
        if ("com.lanrilor.p2p.intent.action.MERGE_DATA".equals(action))
        {
            onMergeData(channel, intent);
        }
        else if ("com.lanrilor.p2p.intent.action.PUSH_DATA".equals(action))
        {
            onPushData(channel, intent);
        }
        else if ("com.lanrilor.p2p.intent.action.NOTIFY_MERGE_RECEIPT".equals(action))
        {
            onNotifyMergeReceipt(channel, intent);
        }
        AppLogger.debugWithTag("Channel", "onHandleIntent action=" + action + " end");
    }
}
