/*
 * Chain step that, on Android versions before O, asks the UI launcher to open screen 10 for the
 * phone-state permission when the device is unmanaged, has telephony and lacks the permission. In
 * every other case it continues the chain.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;

public class PhoneStateHandler extends UiHandler {
    private Context context;
    public PhoneStateHandler(UiHandler.ChainedHandlerListener listener, Context context) {
        super(listener);
        // The application context is kept, so the handler holds no shorter-lived context.
        this.context = context.getApplicationContext();
    }

    protected boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service, or a phone type of NONE, counts as no telephony.
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    protected boolean needsPhoneStatePermission() {

        // The checks short-circuit in order, so on O and later the managed, telephony and
        // permission checks are never reached.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && !model.isDeviceManaged(context)
                && hasTelephony()
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void handle(SDKDataModel model) {
        // Stored before needsPhoneStatePermission, which reads the inherited model field.
        this.model = model;
        reportProgress(model);
        if (needsPhoneStatePermission()) {
            launcher.launchActivity(10, this);
        } else {
            handleNextHandler(model);
        }
    }
}
