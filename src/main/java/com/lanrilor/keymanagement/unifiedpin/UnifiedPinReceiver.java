/*
 * Handles broadcasts that keep a retry counter and its notification in step between token
 * services, and re-announces the attempt limit after a device boot. onReceive stores the
 * application context in appContext for the helpers and stops unless that context implements
 * UnifiedPinComponents. Sync and clear broadcasts are acted on only when they name a service
 * component other than this app's own and isP2PActive holds, and boot is handled only while the
 * SDK is idle.
 */
package com.lanrilor.keymanagement.unifiedpin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanrilor.keymanagement.KeyUtils;
import com.lanrilor.keymanagement.unifiedpin.token.RetryCounter;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.BroadcastUtils;

public class UnifiedPinReceiver extends BroadcastReceiver {

    private Context appContext = null;

    /**
     * Carries this app's token service component so that receivers can ignore their own
     * broadcasts; the notification_id extra is added only for a positive count.
     */
    static void sendSyncNotification(Context context, int attemptsRemaining) {
        Intent intent = new Intent("com.lanrilor.unifiedpin.intent.action.SYNC_NOTIFICATION")
                .putExtra("service", ((UnifiedPinComponents) context.getApplicationContext()).getTokenService().getComponentName(context));
        if (attemptsRemaining > 0) {
            intent.putExtra("notification_id", attemptsRemaining);
        }
        BroadcastUtils.broadcastToReceivers(context.getApplicationContext(), intent);
    }

    /**
     * If the sender's count is equal or higher than the local remaining count, the local counter
     * is reset; otherwise the local count is broadcast back. For example, a received 3 against a
     * local 2 resets, while a received 1 against a local 2 rebroadcasts 2. Nothing happens for 0
     * or when no local count is stored.
     */
    private void clearOrRepostNotification(int attemptsRemaining) {
        if (attemptsRemaining > 0) {
            RetryCounter retryCounter = getNotificationHelper();
            Integer remainingAttempts = retryCounter.getRemainingAttempts();
            if (remainingAttempts != null) {
                if (attemptsRemaining >= remainingAttempts) {
                    retryCounter.resetCounter();
                } else {
                    sendSyncNotification(appContext, remainingAttempts); //re broadcast
                }
            }
        }
    }

    private RetryCounter getNotificationHelper() {
        return ((UnifiedPinComponents) appContext).getRetryCounter();
    }

    private  boolean isP2PActive() {
        // True only when appContext is a ChannelRegistry whose isEmpty() returns true; otherwise
        // the sync, clear and boot handlers skip their action.
        return appContext instanceof ChannelRegistry && ((ChannelRegistry) appContext).isEmpty();
    }

    private void handleClearNotification(Context context, Intent intent) {
        ComponentName svc = intent.getParcelableExtra("service");
        if (!((UnifiedPinComponents) context.getApplicationContext()).getTokenService().getComponentName(context).equals(svc)) { //check if its not from the same device
            if (isP2PActive()) {
                AppLogger.debugWithTag("PBENotificationSync", "canceling user input notification received from channel");
                getNotificationHelper().resetCounter();
            }
        }
    }

    private void handleReboot() {
        // Boot announces the full attempt limit, not a remaining count; the key store is requested
        // on the main looper first and its result is discarded.
        int attemptsRemaining = getNotificationHelper().getAttemptLimit();
        AppLogger.debugWithTag("PBENotificationSync", "reboot broadcast received... broadcasting notification " + attemptsRemaining);
        KeyUtils.getKeyStore(appContext.getApplicationContext(), Looper.getMainLooper());
        if (isP2PActive()) {
            sendSyncNotification(appContext, attemptsRemaining);
        }
    }

    private void handleSyncNotification(Context context, Intent intent) {
        ComponentName svc = intent.getParcelableExtra("service");
        if (!((UnifiedPinComponents) context.getApplicationContext()).getTokenService().getComponentName(context).equals(svc)) { //check if its not from the same device
            if (isP2PActive()) {
                AppLogger.debugWithTag("PBENotificationSync", "cancelling local notification");
                // A missing notification_id reads as 0, which clearOrRepostNotification ignores.
                clearOrRepostNotification(intent.getIntExtra("notification_id", 0));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set on every broadcast before dispatch because getNotificationHelper, isP2PActive and
        // handleReboot read it.
        appContext = context.getApplicationContext();

        AppLogger.debugWithTag("PBEChannelToken", intent.getAction() + " " + context.getPackageName());

        if (!(appContext instanceof UnifiedPinComponents)) {
            AppLogger.warnWithTag("PBEChannelToken", "PBE: context " + appContext.getClass() + " must implement UnifiedPinContext");
            return;
        }
        String action = intent.getAction();

        if ("com.lanrilor.unifiedpin.intent.action.SYNC_NOTIFICATION".equals(action)) {
            handleSyncNotification(context, intent);

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Any exception on the boot path is logged instead of escaping onReceive.
            if (SdkContextHolder.getInstance().getState() == SDKContext.State.IDLE) {
                try {
                    handleReboot();
                } catch (Exception e) {
                    AppLogger.errorWithTagAndThrowable("UnifiedPinReceiver", "reboot broadcast Exception", e);
                }
            }

        } else if ("com.lanrilor.unifiedpin.intent.action.CLEAR_NOTIFICATION".equals(action)) {
            handleClearNotification(context, intent);
        }
    }

}
