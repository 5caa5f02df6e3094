/*
 * Alert dialog fragment with a title, a message and up to three buttons. Each of the positive and
 * negative buttons uses the caller's click listener when one was given; otherwise a built-in
 * handler dismisses the dialog and forwards to the optional ActionHandler from setListener. The
 * negative handler calls cancel and may finish the activity, the positive one calls onSave, and
 * the neutral skip button calls onDone. Message, title, skip flag and labels are written in
 * onSaveInstanceState and read back in onCreateDialog.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanrilor.core.ResourceIdsI;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.Styles;
import com.lanrilor.login.ui.contract.ActionHandler;

/**
 * AlertDialog with a message and options to perform different actions.
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * Null until setListener is called; the built-in handlers skip it while null.
     */
    private ActionHandler listener = null;
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * When true, the built-in negative handler also finishes the hosting activity.
     */
    private boolean finishOnDismiss;
    private boolean skippable;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * An empty constructor required for restoring the fragment instance by Android.
     */
    public MessageDialogFragment() {
    }

    /**
     * Create the dialog fragment with given message
     *
     * @param message message to display
     * @param finishOnDismiss finish parent activity on dismiss dialog
     * @param skippable true - show skip button, else don't
     */
    public MessageDialogFragment(String title, String message, boolean finishOnDismiss, boolean skippable) {
        this(title, message, finishOnDismiss);
        this.skippable = skippable;
    }

    /**
     * Create the dialog fragment with given message
     *
     * @param message message to display
     * @param finishOnDismiss finish parent activity on dismiss dialog
     */
    public MessageDialogFragment(String title, String message, boolean finishOnDismiss) {
        this.title = title;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }

    /**
     * Leaves finishOnDismiss and skippable false. A null listener selects the built-in handler and
     * the default resource label for that button, and the label passed for it is not used.
     */
    public MessageDialogFragment(String title, String message,
                                 DialogInterface.OnClickListener posListener, String posLabel,
                                 DialogInterface.OnClickListener negListener, String negLabel) {
        this.title = title;
        this.message = message;
        this.negativeListener = negListener;
        this.negativeLabel = negLabel;
        this.positiveListener = posListener;
        this.positiveLabel = posLabel;
    }

    /**
     * Built-in negative handler: dismiss, notify cancel if a listener is set, then finish the
     * activity when finishOnDismiss is true.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            listener.cancel();
        }
        if (finishOnDismiss) {
            getActivity().finish();
        }
    }

    private void onSaveClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null)
            listener.onSave();
    }

    private void onDoneClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved values replace the constructor's; a key skipped because its
        // value was empty reads back as null.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("MessageResourceId");
            title = savedInstanceState.getString("title");
            skippable = savedInstanceState.getBoolean("skip");
            positiveLabel =  savedInstanceState.getString("PositiveButtonLabel");
            negativeLabel = savedInstanceState.getString("NegativeButtonLabel");
        }

        AlertDialog.Builder builder;
        TypedValue typedValue = new TypedValue();
        // The app's dialog theme is used only when the activity theme resolves the ResourceIdsI
        // attribute; otherwise the builder's default theme applies.
        if (getActivity().getTheme().resolveAttribute(ResourceIdsI.resourceId, typedValue, true)) {
            builder = new AlertDialog.Builder(getActivity(), Styles.alertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        // A null or empty message or title is left off the dialog rather than shown blank.
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        if (negativeListener != null) {
            // A caller's negative listener gets the given label, or the default negative string
            // when that label is empty.
            builder.setNegativeButton(TextUtils.isEmpty(negativeLabel) ? getString(ResourceIdsR.dialogNegativeLabel) : negativeLabel,
                    negativeListener);
        } else {
            builder.setNegativeButton(ResourceIdsR.dialogNegativeLabel, (dialog, which) -> onCancelClicked(dialog, which));
        }

        if (positiveListener != null) {
            builder.setPositiveButton(TextUtils.isEmpty(positiveLabel) ? getString(ResourceIdsR.dialogPositiveLabel) : positiveLabel,
                    positiveListener);
        } else {
            builder.setPositiveButton(ResourceIdsR.dialogPositiveLabel, (dialog, which) -> onSaveClicked(dialog, which));
        }

        if (skippable)
            builder.setNeutralButton(ResourceIdsR.dialogSkipLabel, (dialog, which) -> onDoneClicked(dialog, which));

        // The fragment's cancelable setting is copied to the dialog only when it has been turned
        // off.
        if (!isCancelable()) {
            builder.setCancelable(false);
        }

        return builder.create();
    }

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty message or title is not saved; the skip flag and both labels are always
        // written, even when null.
        if (!TextUtils.isEmpty(message)) {
            outState.putString("MessageResourceId", message);
        }
        if (!TextUtils.isEmpty(title)) {
            outState.putString("title", title);
        }
        outState.putBoolean("skip", skippable);
        outState.putString("PositiveButtonLabel", positiveLabel);
        outState.putString("NegativeButtonLabel", negativeLabel);
    }
}
