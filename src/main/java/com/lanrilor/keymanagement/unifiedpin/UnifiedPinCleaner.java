/*
 * Static helpers that cancel the unified-PIN input notification. The local copy is cancelled
 * through the application's RetryCounter; other apps are told by broadcast when the channel
 * registry is empty and the PIN store key is ready.
 */
package com.lanrilor.keymanagement.unifiedpin;

import android.content.Context;
import android.content.Intent;

import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.RetryCounter;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.BroadcastUtils;

public final class UnifiedPinCleaner {
    public static void syncCancelAcrossApps(Context context) {
        // The local cancel runs first and makes its own null and type checks, so it happens even
        // when the broadcast is skipped.
        cancelLocalNotification(context);

        if (context == null
                || !(context instanceof UnifiedPinComponents)
                || !((ChannelRegistry) context).isEmpty()) {
            return;
        }

        TokenCrypto pinStore = ((UnifiedPinComponents) context.getApplicationContext()).getPinStore();
        if (pinStore.isKeyReady()) {
            AppLogger.debugWithTag("PBENotificationSync", "triggering channel cancel for user input notification on all apps");
            Intent cancelRotationIntent = new Intent("com.lanrilor.unifiedpin.intent.action.CLEAR_NOTIFICATION")
                    .putExtra("service", ((UnifiedPinComponents) context.getApplicationContext()).getTokenService().getComponentName(context));
            BroadcastUtils.broadcastToReceivers(context, cancelRotationIntent);
        }
    }

    public static void cancelLocalNotification(Context context) {
        if (context == null || !(context instanceof UnifiedPinComponents)) {
            return;
        }

        RetryCounter retryCounter = ((UnifiedPinComponents) context).getRetryCounter();
        if (retryCounter != null) {
            // When the counter is PinNotificationManager, this cancels its stored notification and
            // clears the saved id; a null counter means there is nothing to cancel.
            retryCounter.resetCounter();
            AppLogger.debugWithTag("PBENotificationSync", "cancelling user input if notification is queued");
        }
    }
}
