/*
 * Non-cancelable dialog that shows one string resource in a custom layout. newInstance puts the
 * resource id in the arguments, onCreate copies it into messageResId, and onCreateDialog sets it
 * on the layout's text view. Without arguments the default message resource is shown.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsI;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.Styles;

/**
 * A non-cancelable dialog fragment showing a message resource.
 */
public class MessageResourceDialogFragment extends DialogFragment {

    /**
     * Used when the fragment is created without arguments.
     */
    private int messageResId = ResourceIdsR.defaultDialogMessage;

    public MessageResourceDialogFragment() {
        // Set in the constructor so it also holds when the system recreates the fragment through
        // this no-argument constructor.
        setCancelable(false);
    }

    public static MessageResourceDialogFragment newInstance(int messageResourceId) {
        MessageResourceDialogFragment fragment = new MessageResourceDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("MessageResourceId", messageResourceId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is missing from a non-null bundle, and that 0 replaces
            // the default.
            messageResId = arguments.getInt("MessageResourceId");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        TypedValue typedValue = new TypedValue();
        // The app's dialog theme is used only when the activity theme resolves the ResourceIdsI
        // attribute.
        if (getActivity().getTheme().resolveAttribute(ResourceIdsI.resourceId, typedValue, true)) {
            builder = new AlertDialog.Builder(getActivity(), Styles.alertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        // Inflated without a parent because the dialog, not a container, hosts the view.
        View boxView = LayoutInflater.from(getActivity()).inflate(Layouts.messageDialog, null);
        ((TextView) boxView.findViewById(MenuIds.messageText)).setText(messageResId);
        builder.setView(boxView);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("MessageResourceId", messageResId);
    }
}
