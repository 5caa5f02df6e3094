/*
 * Binds the blocker_ui layout to typed fields. inflate creates the view tree and hands it to bind,
 * which finds the five required child views by id and wraps them together with the root. A missing
 * child makes bind throw NullPointerException naming that id, so any binding that is returned has
 * all its fields non-null.
 */
package com.vmware.ws1.wha.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vmware.ws1.wha.R;

public final class BlockerUiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView blockedDetails;

  @NonNull
  public final TextView blockedHeader;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatButton retryButton;

  private BlockerUiBinding(@NonNull ConstraintLayout rootView, @NonNull TextView blockedDetails,
      @NonNull TextView blockedHeader, @NonNull AppCompatImageView ivIcon,
      @NonNull ProgressBar progressBar, @NonNull AppCompatButton retryButton) {
    this.rootView = rootView;
    this.blockedDetails = blockedDetails;
    this.blockedHeader = blockedHeader;
    this.ivIcon = ivIcon;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockerUiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockerUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view itself, so this returns the layout
    // root rather than the parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.blocker_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockerUiBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the missing view's
    // id and reaches the error path below; if every lookup succeeds, the method returns from
    // inside the block.
    missingId: {
      id = R.id.blocked_details;
      TextView blockedDetails = rootView.findViewById(id);
      if (blockedDetails == null) {
        break missingId;
      }

      id = R.id.blocked_header;
      TextView blockedHeader = rootView.findViewById(id);
      if (blockedHeader == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      AppCompatImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry_button;
      AppCompatButton retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new BlockerUiBinding((ConstraintLayout) rootView, blockedDetails, blockedHeader,
          ivIcon, progressBar, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
