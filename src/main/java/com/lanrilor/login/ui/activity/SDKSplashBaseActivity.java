/*
 * Base for the SDK splash screens. It tracks whether the activity is in the foreground, and its
 * own dialog helpers show and dismiss only when it is. Between onStart and onStop it listens to
 * the SDK running state; entering INVALID_SYSTEM_TIME sets a static flag and shows a dialog.
 * Because the flag outlives the activity instance, onResume shows the dialog again until either
 * button resets the state to NORMAL. Each resume also applies branding from the application, and
 * devices other than TABLET9 are locked to portrait.
 */
package com.lanrilor.login.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.branding.BrandingListener;
import com.lanrilor.login.branding.BrandingProvider;
import com.lanrilor.login.ui.dialog.SDKDialog.Type;
import com.lanrilor.login.ui.fragments.MessageDialogFragment;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.sdk.context.state.SDKRunningState;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.DeviceUtil;
import com.lanrilor.visionux.ui.activities.BaseSplashActivity;
import com.vmware.ws1.wha.BlockController;

public abstract class SDKSplashBaseActivity extends BaseSplashActivity implements SdkActivityState, BrandingListener, BlockController {
    protected boolean inForeground;
    /**
     * Static, so the invalid-time condition is shared by every splash instance and outlives
     * recreation.
     */
    private static boolean invalidTime;

    private SDKRunningState.StateChangeListener runningStateListener = new SDKRunningState.StateChangeListener() {
        @Override
        public void onStateChanged(SDKRunningState state, SDKRunningState runningState) {
            // Only INVALID_SYSTEM_TIME is handled; other transitions don't clear the flag.
            if (runningState == SDKRunningState.INVALID_SYSTEM_TIME) {
                invalidTime = true;
                showInvalidTimeDialog();
            }
        }
    };

    private void registerRunningStateListener() {
        SdkContextHolder.getInstance().getRunningStateHolder().registerListener(runningStateListener);
    }

    private void unregisterRunningStateListener() {
        SdkContextHolder.getInstance().getRunningStateHolder().unRegisterListener(runningStateListener);
    }

    private void showInvalidTimeDialog() {
        // Skipped off the foreground; the flag stays set, so onResume shows the dialog later.
        if (!inForeground) {
            return;
        }
        DialogHelper.showDialogWithCustomListeners(
                getString(ResourceIdsR.invalidTimeTitle),
                getString(ResourceIdsR.invalidTimeMessage),
                this,
                (dialog, which) -> onDateSettingsClicked(dialog, which),
                getString(ResourceIdsR.settingsAction),
                (dialog, which) -> {
                    // Dismissing also resets the flag and the running state, so the dialog doesn't
                    // come back on the next resume.
                    invalidTime = false;
                    SdkContextHolder.getInstance().getRunningStateHolder().updateSdkRunningState(SDKRunningState.NORMAL);
                    dialog.dismiss();
                },
                getString(ResourceIdsR.invalidTimeDismissAction),
                false);
    }

    private void onDateSettingsClicked(DialogInterface dialog, int which) {
        // The flag and state are reset before opening date settings, so returning from settings
        // doesn't show the dialog again.
        invalidTime = false;
        SdkContextHolder.getInstance().getRunningStateHolder().updateSdkRunningState(SDKRunningState.NORMAL);
        dialog.dismiss();
        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    @Override
    public boolean applicationBlockAllowed() {
        AppLogger.debugWithTag("SDKSplashBaseActivity", "applicationBlockAllowed() called");
        // Always false, and the call is logged.
        return false;
    }

    /**
     * The login chain runs only for an application that implements SdkContextListener; without
     * one, the login screens hand back to the splash screen.
     */
    public boolean isAuthFlowEnabled() {
        return getApplicationContext() instanceof SdkContextListener;
    }

    @Override
    public boolean isSdkActive() {
        // Every state other than IDLE counts as active.
        return SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE;
    }

    @Override
    protected void onResume() {
        // Branding is applied before super.onResume and before inForeground is set.
        applyBranding();
        super.onResume();
        inForeground = true;
        if (invalidTime) {
            showInvalidTimeDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        // The dialog tagged for custom listeners is removed on pause; if the time is still
        // invalid, onResume shows it again.
        dismissCustomListenerDialog();
    }

    /**
     * INFO shows a cancelable info dialog, ERROR shows a plain error dialog that ignores the title
     * and finishActivity, and other types show a non-cancelable info dialog. Off the foreground
     * the call only logs.
     */
    public void showDialog(Type type, String title, String message, boolean finishActivity) {
        if(inForeground) {
            switch (type) {
                case INFO:
                    DialogHelper.showErrorInfoDialogCancelable(this, title, message, finishActivity, Boolean.TRUE);
                    break;
                case ERROR:
                    DialogHelper.showErrorDialog(message,true, this);
                    break;
                default:
                    DialogHelper.showErrorInfoDialogCancelable(this, title, message, finishActivity, Boolean.FALSE);
                    break;
            }
        } else {
            AppLogger.infoWithTag("SDKSplashBaseActivity", "activity not in foreground");
        }
    }

    protected void applyBranding() {
        if (getApplicationContext() instanceof BrandingProvider) {
            onBrandingReady(((BrandingProvider) getApplicationContext()).getBrandingApplier());
        }
    }

    /**
     * Looks the dialog up by the type's tag and returns true only if one was found and dismissed.
     */
    public boolean dismissDialogOfType(Type queryType) {
        if (inForeground) {
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(queryType.getTag());
            if (dialog != null) {
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the types in enum order and stops at the first dismissal, so one call dismisses at
     * most one dialog.
     */
    public boolean dismissAnyDialog() {
        if (inForeground) {
            final Type[] values = Type.values();
            for (Type value : values) {
                if (dismissDialogOfType(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void dismissCustomListenerDialog() {
        final MessageDialogFragment dialog = (MessageDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("error_dialog_with_custom_listeners");
        if(dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // disable orientation change for phones
        super.onCreate(savedInstanceState);
        // Only TABLET9 devices keep free orientation.
        DeviceUtil.DeviceType deviceType = DeviceUtil.getDeviceType(getApplicationContext());
        if (DeviceUtil.DeviceType.TABLET9 != deviceType) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop, so the listener is only active while
        // the activity is started.
        registerRunningStateListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterRunningStateListener();
    }
}
