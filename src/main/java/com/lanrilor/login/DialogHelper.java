/*
 * Static helpers that show the SDK's dialogs as fragments on a FragmentActivity and handle small
 * window chores such as hiding the keyboard and setting the resize mode. The wipe flow has two
 * steps: a confirmation dialog whose positive button opens a second dialog, and only that second
 * dialog's positive button starts the app wipe. Each dialog method casts the activity to
 * FragmentActivity, so passing a plain Activity throws ClassCastException.
 */
package com.lanrilor.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.ui.contract.ActionHandler;
import com.lanrilor.login.ui.fragments.MessageDialogFragment;
import com.lanrilor.login.ui.fragments.SingleButtonDialogFragment;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.AppWipeHandler;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

/**
 * Dialog Helper class
 */
public class DialogHelper {
    /**
     * Forcefully hides softkeyboard if it already came up
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Does nothing for a null activity or when no view has focus, since the window token comes
        // from the focused view.
        if (activity != null) {
            View v = activity.getCurrentFocus();
            if (v != null) {
                ((InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * True only when the device reports both a camera and landscape support; if either is missing
     * the result is false.
     */
    public static boolean hasCameraAndLandscape(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && (packageManager.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE));
    }

    /**
     * Not cancelable, so a back press or an outside tap can't skip the choice. Declining dismisses
     * the dialog and finishes this activity together with the ones below it in the same task.
     */
    public static void showWipeConfirmation(final ClearReasonCode clearReasonCode, final Activity activity) {
        String messageTitle = activity.getString(ResourceIdsR.wipeConfirmationTitle);
        String message = activity.getString(ResourceIdsR.wipeConfirmationMessage);
        showDialogWithCustomListeners(messageTitle, message, activity, (dialog, which) -> showAppWipeDialog(activity, clearReasonCode), activity.getString(ResourceIdsR.wipeConfirmationButton), (dialog, which) -> {
            dialog.dismiss();
            ActivityCompat.finishAffinity(activity);
        }, activity.getString(ResourceIdsR.negativeButton), false);
    }

    private static void showAppWipeDialog(final Activity activity, final ClearReasonCode clearReasonCode) {
        String messageTitle = activity.getString(ResourceIdsR.appWipeTitle);
        String message = activity.getString(ResourceIdsR.appWipeMessage);
        showDialogWithCustomListeners(messageTitle, message, activity, (dialog, which) -> {
            // Takes the application context rather than the activity. The callback only logs
            // success or failure and shows nothing further to the user.
            AppWipeHandler appWipeHandler = new AppWipeHandler(activity.getApplicationContext(), new SDKDataModelImpl(), new SdkContextController.ResultCallback() {
                @Override
                public void onError(LanriLorSDKException lanrilorSDKException) {
                    AppLogger.infoWithTag("SDKClearApp", "Fail in App Wipe");
                }

                @Override
                public void onResult(int requestCode, Object result) {
                    AppLogger.infoWithTag("SDKClearApp", "Success in App Wipe");
                }
            }, clearReasonCode, true);
            appWipeHandler.wipeApp();
        }, activity.getString(ResourceIdsR.appWipeButton), (dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        }, activity.getString(ResourceIdsR.negativeButton), false);
    }

    /**
     * The flag is passed both to the fragment and to setCancelable, which governs back presses and
     * outside taps.
     */
    public static void showErrorInfoDialogCancelable(Activity activity, String message, String title, Boolean finishAfterDismiss, Boolean isCancelable) {
        SingleButtonDialogFragment dialog = new SingleButtonDialogFragment(message, title, finishAfterDismiss, isCancelable);
        dialog.setCancelable(isCancelable);
        // Shares the tag error_info_dialog with showErrorInfoDialog, so a lookup by tag can find
        // either one.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "error_info_dialog");
    }

    public static void showErrorInfoDialog(String message, String title, Activity activity) {
        DialogFragment dialog = new SingleButtonDialogFragment(message, title);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "error_info_dialog");
    }

    public static void showDialogWithCustomListeners(String title, String message, Activity activity, DialogInterface.OnClickListener positiveListener, String yesMessage, DialogInterface.OnClickListener negativeListener, String noMessage, boolean isCancelable) {
        DialogFragment dialog = new MessageDialogFragment(title, message, positiveListener, yesMessage, negativeListener, noMessage);
        dialog.setCancelable(isCancelable);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "error_dialog_with_custom_listeners");
    }

    /**
     * The title always comes from the errorDialogTitle resource; only the message varies.
     */
    public static void showErrorDialog(String message, boolean finishAfterDismiss, Activity activity) {
        String messageTitle = activity.getString(ResourceIdsR.errorDialogTitle);
        DialogFragment dialog = new MessageDialogFragment(messageTitle, message, finishAfterDismiss);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "error_dialog");
    }

    public static void showErrorDialogWithListener(String message, boolean finishAfterDismiss, Activity activity, ActionHandler listener, boolean onlyOkButton) {
        String messageTitle = activity.getString(ResourceIdsR.errorDialogTitle);
        MessageDialogFragment dialog = new MessageDialogFragment(messageTitle, message, finishAfterDismiss, onlyOkButton);
        dialog.setListener(listener);
        // Forced non-cancelable, so back presses and outside taps can't dismiss it and it closes
        // only through its buttons.
        dialog.setCancelable(false);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "error_dialog");
    }

    public static void setAdjustResizeMode(Activity activity) {
        if (activity != null) {
            // Replaces the whole soft-input mode with ADJUST_RESIZE.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

}
