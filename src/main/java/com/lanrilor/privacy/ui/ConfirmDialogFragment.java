/*
 * Shows a two-button confirmation dialog whose texts come from the argument bundle built by
 * newInstance, and reports a positive click through ConfirmDialogListener. The target fragment
 * gets the callback first, and the host activity gets it only when the target does not implement
 * the listener. A theme button color from the shared PrivacyManager config, when present, tints
 * both button labels.
 */
package com.lanrilor.privacy.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanrilor.privacy.AWPrivacyTheme;
import com.lanrilor.privacy.PrivacyManager;

public class ConfirmDialogFragment extends DialogFragment
{
  /**
   * Keeps every text in the fragment arguments rather than in fields, so the values survive the
   * fragment being recreated; the keys must match the ones read back in onCreateDialog.
   */
  public static ConfirmDialogFragment newInstance(String title, String message, String positiveButtonText,
      String negativeButtonText)
  {
    ConfirmDialogFragment fragment = new ConfirmDialogFragment();

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    args.putString("positive_button_text", positiveButtonText);
    args.putString("negative_button_text", negativeButtonText);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle args = getArguments();
    String title = args.getString("title");
    String message = args.getString("message");
    String okButtonText = args.getString("positive_button_text");
    String cancelButtonText = args.getString("negative_button_text");

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // Dismisses before notifying, so the listener runs with the dialog already closing; if
        // neither the target fragment nor the activity implements ConfirmDialogListener, the click
        // only closes the dialog.
        dismiss();
        if (getTargetFragment() instanceof ConfirmDialogListener)
        {
          ((ConfirmDialogListener) getTargetFragment()).onConfirmed();
        }
        else if (getActivity() instanceof ConfirmDialogListener)
        {
          ((ConfirmDialogListener) getActivity()).onConfirmed();
        }
      }
    });
    // With a null listener, AlertDialog still closes the dialog on click but sends no callback.
    builder.setNegativeButton(cancelButtonText, null);

    final AlertDialog dialog = builder.create();

    PrivacyManager privacyManager = PrivacyManager.INSTANCE;
    if (privacyManager.getConfig() != null && privacyManager.getConfig().getTheme() != null)
    {
      AWPrivacyTheme theme = privacyManager.getConfig().getTheme();

      // The color is a nullable object and is unboxed only after this check; without a color no
      // show listener is set and the buttons keep their default colors.
      if (theme.getButtonBackgroundColor() != null)
      {
        // Tint both dialog buttons with the theme color once the dialog is shown
        dialog.setOnShowListener(di -> {
          dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getButtonBackgroundColor());
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getButtonBackgroundColor());
        });
      }
    }
    return dialog;
  }

  interface ConfirmDialogListener
  {
    void onConfirmed();
  }
}
