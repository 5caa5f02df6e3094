/*
 * Alert dialog fragment with an optional title, an optional message and one dismiss button, which
 * closes the dialog and finishes the activity when finishOnDismiss is set. Title and message
 * survive recreation through the saved state. show does nothing when the manager already holds a
 * fragment under the same tag.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanrilor.core.ResourceIdsI;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.Styles;

/**
 * Fragment for single button dialog
 */
public class SingleButtonDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private boolean finishOnDismiss;
    /**
     * Defaults to true; only a false value is passed on to the dialog builder.
     */
    private boolean cancelable = true;

    /**
     * An empty constructor required for restoring the fragment instance by Android.
     */
    public SingleButtonDialogFragment() {
    }

    /**
     * Create the dialog fragment with given title and message
     *
     * @param title   message title to display
     * @param message message to display
     */
    public SingleButtonDialogFragment(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Create the dialog fragment with given title and message
     *
     * @param message         message to display
     * @param finishOnDismiss finish parent activity on dismiss dialog
     */
    public SingleButtonDialogFragment(String title, String message, Boolean finishOnDismiss, Boolean cancelable) {
        // The Boolean arguments are unboxed when assigned, so passing null throws
        // NullPointerException.
        this.title = title;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
        this.cancelable = cancelable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A key left out because its value was empty reads back as null, and then that title or
        // message is not set.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("MessageResourceId");
            title = savedInstanceState.getString("titleResourceId");
        }

        AlertDialog.Builder builder;
        TypedValue typedValue = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(ResourceIdsI.resourceId, typedValue, true)) {
            builder = new AlertDialog.Builder(getActivity(), Styles.alertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        builder.setNegativeButton(ResourceIdsR.dialogDismissLabel, (dialog, which) -> onOkClicked(dialog, which));

        if (!cancelable) {
            builder.setCancelable(cancelable);
        }

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Repeated calls with the same tag show only one dialog.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * getActivity must still be attached when finishOnDismiss is true.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (finishOnDismiss) {
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty values are not saved, so onCreateDialog reads them back as null.
        if (!TextUtils.isEmpty(message)) {
            outState.putString("MessageResourceId", message);
        }
        if (!TextUtils.isEmpty(title)) {
            outState.putString("titleResourceId", title);
        }
    }

}
