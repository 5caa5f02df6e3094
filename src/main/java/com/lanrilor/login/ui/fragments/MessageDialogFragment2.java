/*
 * A dialog fragment that shows one message string in a custom layout and cannot be dismissed by
 * back or outside taps. It uses alertDialogStyle when the host theme resolves the checked
 * attribute. It keeps the message across recreation through saved state, and show skips adding a
 * second dialog under a tag that is already in use.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsI;
import com.lanrilor.core.Styles;

public class MessageDialogFragment2 extends DialogFragment {
    private TextView messageView;
    private String message;

    public static MessageDialogFragment2 newInstance(String message) {
        MessageDialogFragment2 messageDialogFragment = new MessageDialogFragment2();
        Bundle bundle = new Bundle();
        // Despite the key name, the key holds the message text itself, not a resource id.
        bundle.putString("MessageResourceId", message);
        messageDialogFragment.setArguments(bundle);
        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved bundle replaces the arguments. onSaveInstanceState writes the
        // key only for a non-empty message, so an empty one comes back as null and the text is
        // left unset.
        Bundle args = savedInstanceState == null ? this.getArguments() : savedInstanceState;
        message = args.getString("MessageResourceId");
        TypedValue typedValue = new TypedValue();
        AlertDialog.Builder builder;
        if (getActivity().getTheme().resolveAttribute(ResourceIdsI.resourceId, typedValue, true)) {
            builder = new AlertDialog.Builder(getActivity(), Styles.alertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        View view = getActivity().getLayoutInflater().inflate(Layouts.messageDialogLayout, null);
        messageView = (TextView) view.findViewById(MenuIds.messageTextId);
        builder.setView(view);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // setCancelable blocks back-button dismissal and setCanceledOnTouchOutside blocks outside
        // taps, so closing the dialog must be done in code.
        setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(message)) {
            outState.putString("MessageResourceId", message);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If a fragment already holds the tag, nothing happens. executePendingTransactions commits
        // right away, so a call made just after this one finds the fragment.
        Fragment retrieveFragment = manager.findFragmentByTag(tag);
        if (retrieveFragment == null) {
            super.show(manager, tag);
            manager.executePendingTransactions();
        }
    }
}
