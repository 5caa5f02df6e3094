/*
 * Deprecated broadcast handshake between apps that share P2P channels. The static send methods
 * broadcast PULL_DATA or PUSH_DATA to every pull-channel package, naming a channel and the
 * sender's service. In each recipient, onReceive looks up the channel. When the named service
 * differs from the recipient's own P2PService component, it tells the channel that the service
 * changed. Apps targeting API 26 or higher skip the receiving side entirely.
 */
package com.lanrilor.sdk.p2p;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageUtils;

@Deprecated
public class P2PReceiver extends BroadcastReceiver
{
    @Deprecated
    static void broadcastToPackages(Context context, Intent intent)
    {
        // The same intent is retargeted and sent once per package, so each package gets an
        // explicit broadcast. Afterwards the intent still names the last package.
        for (String pkg : P2PUtils.getPullChannels(context))
        {
            intent.setPackage(pkg);
            context.sendBroadcast(intent);
        }
    }

    private void handlePushData(Context context, P2PChannel channel, ComponentName service)
    {
        // The sender's service goes first and the local service second, the reverse order of
        // handlePullData.
        ComponentName serviceComp = getServiceComponent(context);
        if (!serviceComp.equals(service))
        {
            channel.notifyServiceChanged(service, serviceComp);
        }
    }

    @Deprecated
    static void sendPullRequest(Context context, String channelId, ComponentName service)
    {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets packages in the stopped state receive the broadcast
        // too.
        Intent intent = new Intent("com.lanrilor.p2p.intent.action.PULL_DATA")
                .putExtra("service", service)
                .putExtra("data_type", channelId)
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        broadcastToPackages(context, intent);
    }

    @Deprecated
    static void sendPushRequest(Context context, String channelId, ComponentName service)
    {
        // Same extras and flags as a pull request; only the action differs.
        Intent intent = new Intent("com.lanrilor.p2p.intent.action.PUSH_DATA")
                .putExtra("service", service)
                .putExtra("data_type", channelId)
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        broadcastToPackages(context, intent);
    }

    protected ComponentName getServiceComponent(Context context)
    {
        // The local P2PService component that incoming service names are compared against.
        return new ComponentName(context.getApplicationContext(), P2PService.class);
    }

    protected void handlePullData(Context context, P2PChannel channel, ComponentName service)
    {
        ComponentName serviceComp = getServiceComponent(context);
        // Nothing happens when the sender names this app's own service. Otherwise the local
        // service goes first and the sender's second.
        if (!serviceComp.equals(service))
        {
            channel.notifyServiceChanged(serviceComp, service);
        }
    }

    /**
     * Handles P2P pull and push broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // For API 26+ targets this receiver does nothing, not even logging.
        if (PackageUtils.getTargetSdkVersion(context.getApplicationContext()) >= Build.VERSION_CODES.O)
        {
            return;
        }
        Context appContext = context.getApplicationContext();
        AppLogger.debugWithTag("Channel", intent.getAction() + " " + context.getPackageName());

        String errMessage;
        // v1 channels exist only when the application object implements ChannelRegistry.
        if (!(appContext instanceof ChannelRegistry))
        {
            errMessage = "P2P channel v1 disabled";
        }
        else
        {
            ChannelRegistry registry = (ChannelRegistry) appContext;
            String channelId = intent.getStringExtra("data_type");
            // The channel id arrives in data_type; an unknown id is logged as a warning and
            // dropped.
            P2PChannel p2PChannel = registry.getChannel(channelId);

            if (p2PChannel == null)
            {
                errMessage = "P2P channel for " + channelId + " unavailable";
            }
            else
            {
                ComponentName serviceComp = intent.getParcelableExtra("service");
                String action = intent.getAction();
                AppLogger.debugWithTag("Channel", "P2P action=" + action + ", channel_id=" + channelId + ", service=" + serviceComp);

                if ("com.lanrilor.p2p.intent.action.PULL_DATA".equals(action))
                {
                    handlePullData(context, p2PChannel, serviceComp);
                }
                else if ("com.lanrilor.p2p.intent.action.PUSH_DATA".equals(action))
                {
                    handlePushData(context, p2PChannel, serviceComp);
                }
                // Returning here skips the warning below, which is reached only on the two failure
                // paths; actions other than pull and push are ignored silently.
                return;
            }
        }

        AppLogger.warnWithTag("Channel", errMessage);
    }
}
