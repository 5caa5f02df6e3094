/*
 * Starts the app's own LanriLorSDKIntentService with a clear_app_data request, after logging the
 * reason and reporting it. The service class name is built from the package name, so the host app
 * needs a service named <package>.LanriLorSDKIntentService. From Android O it uses
 * startForegroundService; before that it goes through
 * LanriLorSDKBaseIntentService.startBackgroundServiceByName.
 */
package com.lanrilor.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.ReportAdapterUtils;
import com.lanrilor.util.AppLogger;

/**
 *  ClearAppDataSender used to send the intent to SDK to clear the app's data.
 */

public class ClearAppDataSender
{
	private final Context context;

	public ClearAppDataSender(Context context)
	{
		this.context = context;
	}

    /**
     * Asks this app's LanriLorSDKIntentService to clear its data, logging the reason and reporting
     * it first. Returns this so calls can be chained.
     */
    public ClearAppDataSender clearAppData(ClearReasonCode clearReasonRequestCode)
	{
		AppLogger.warnWithTag("SDKClearApp", "sending intent to service to clear app data with clear reason " + clearReasonRequestCode);
		ReportAdapterUtils.reportPreferenceFailures(this.context, PreferenceErrorListener.PreferenceErrorCode.WIPE_REASON, "SDK Wipe clear reason code "+ clearReasonRequestCode);
		final Intent restoreSettingsIntent = new Intent();
		// Setting the package-derived class name makes the intent explicit, so only this app's
		// service receives it.
		restoreSettingsIntent.setClassName(this.context, context.getPackageName() + ".LanriLorSDKIntentService");
		restoreSettingsIntent.putExtra("message_type", "clear_app_data");
		restoreSettingsIntent.putExtra("is_local_broadcast", true);
		restoreSettingsIntent.putExtra("need_clear_appdata", true);
		restoreSettingsIntent.putExtra("clear_app_request_code", clearReasonRequestCode);

		// From Android O a background app cannot start a plain service, so the foreground variant
		// is used. The platform then expects the started service to call startForeground promptly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			this.context.startForegroundService(restoreSettingsIntent);
		}
		else {
			startClearService(restoreSettingsIntent);
		}
		return this;
    }

    private void startClearService(Intent restoreSettingsIntent)
    {
        // Builds the same class name used on the intent, so both start paths target one service.
        String className = this.context.getPackageName() + ".LanriLorSDKIntentService";
        LanriLorSDKBaseIntentService.startBackgroundServiceByName(this.context, restoreSettingsIntent, className);
    }

}
