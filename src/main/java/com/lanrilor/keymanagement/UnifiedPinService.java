/*
 * Background job that handles three intent actions: re-arming the token alarm, storing a PIN
 * token, and clearing stored tokens. Storing and clearing go through the TokenCache that the
 * application object exposes. For this reason the application class must implement
 * UnifiedPinComponents, and also ChannelRegistry for storing. After a token is stored, the channel
 * built by DefaultTokenChannel for this app is refreshed if one is registered. A null intent, or
 * one with any other action, is ignored.
 */
package com.lanrilor.keymanagement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrilor.keymanagement.unifiedpin.DefaultTokenChannel;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.AWJobIntentService;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

public class UnifiedPinService extends AWJobIntentService
{
    private TokenCache getTokenManager()
    {
        return getUnifiedPinContext().getNotifier();
    }

    /**
     * Casts the application object itself. This throws ClassCastException if the application class
     * does not implement UnifiedPinComponents.
     */
    private UnifiedPinComponents getUnifiedPinContext()
    {
        return (UnifiedPinComponents) getApplicationContext();
    }

    /**
     * TokenAlarmScheduler uses this to address the alarm intent to this service.
     */
    public static ComponentName getComponentName(Context context)
    {
        return new ComponentName(context.getApplicationContext(), UnifiedPinService.class);
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            AppLogger.debugWithTag("UnifiedPinService", "onHandleIntent action=" + action);
            // The alarm has fired, so it is armed again with the same key bytes.
            if ("com.lanrilor.intent.action.TOKEN_AW_STORAGE".equals(intent.getAction()))
            {
                storeAlarmKey(intent);
            }
            else if ("com.lanrilor.unifiedpin.intent.action.TOKEN_STORAGE".equals(action))
            {
                storeToken(intent);
            }
            else if ("com.lanrilor.intent.action.AW_CLEAR_TOKEN_STORAGE".equals(action))
            {
                clearTokenStorage();
            }
        }
    }

    /**
     * A missing or empty key is only logged and no new alarm is set, so the yearly cycle ends
     * here.
     */
    private void storeAlarmKey(Intent intent)
    {
        byte[] alarmKey = intent.getByteArrayExtra("alarm_manager_key");
        if (ArrayUtils.isEmpty(alarmKey))
        {
            AppLogger.errorWithTag("UnifiedPinService", "unable to read from alarm manger");
        }
        else
        {
            TokenAlarmScheduler.getInstance(getApplicationContext()).scheduleAlarm(alarmKey);
        }
    }

    private void clearTokenStorage()
    {
        AppLogger.debugWithTag("UnifiedPinService", "onClearTokenStorage()");
        // Goes through the same TokenCache that storeToken writes to.
        getTokenManager().clearToken();
    }

    private void storeToken(final Intent intent)
    {
        // Reads the token from the Bundle under the data extra. A null result is logged, and
        // nothing is stored or refreshed.
        PinToken pinToken = TokenBundles.fromBundle((Bundle) intent.getParcelableExtra("data"));
        if (pinToken == null)
        {
            AppLogger.warnWithTag("UnifiedPinService", "onTriggerAlarmStorage: token is null");
        }
        else
        {
            AppLogger.debugWithTag("UnifiedPinService", "onTriggerAlarmStorage: storing alarm token");
            getUnifiedPinContext().getNotifier().storeToken(pinToken);
            // Looks up the channel by the id built from this app's context. The refresh runs only
            // when a channel is registered under that id.
            P2PChannel unifiedChannel = ((ChannelRegistry) getApplicationContext()).getChannel(DefaultTokenChannel.buildChannelId(getApplicationContext()));
            if (unifiedChannel != null)
            {
                unifiedChannel.refresh();
            }
        }
    }
}
