/*
 * TextWatcher that rescans a group of AWInputField views on each text change. Empty fields lose
 * their password-visibility toggle and may show a biometric icon, while filled fields regain the
 * toggle and hide the icon. A companion view becomes visible only when every field has text. When
 * that happens, an optional ScrollView scrolls toward its bottom and focus returns to the field
 * that had it.
 */
package com.lanrilor.simplifiedenrollment.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Keep;

import com.lanrilor.util.ArrayUtils;

@Keep
public class AWEmptyTextWatcher implements TextWatcher {

    private final AWInputField[] viewsToEmptyCheck;
    private final View hideShowView;
    private final ScrollView scrollRoot;

    public AWEmptyTextWatcher(View hideShowView, AWInputField... viewsToEmptyCheck) {
        // Without a ScrollView, scrollRoot stays null and the scroll step is skipped.
        scrollRoot = null;
        this.hideShowView = hideShowView;
        this.viewsToEmptyCheck = viewsToEmptyCheck;
    }

    public AWEmptyTextWatcher(ScrollView scrollView, View hideShowView, AWInputField... viewsToEmptyCheck) {
        this.scrollRoot = scrollView;
        this.hideShowView = hideShowView;
        this.viewsToEmptyCheck = viewsToEmptyCheck;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // intentionally left empty
    }

    @Override
    public void afterTextChanged(Editable s) {
        // intentionally left empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no fields to check, the companion view's visibility is left unchanged.
        if (ArrayUtils.isEmpty(viewsToEmptyCheck)) {
            return;
        }
        AWInputField focusedView = null;
        // flag becomes true if any field is empty; one empty field out of three keeps the
        // companion view INVISIBLE.
        boolean flag = false;
        // Every field is visited even after an empty one is found, so all icons and toggles are
        // updated on each change.
        for (AWInputField view : viewsToEmptyCheck) {
            // If more than one field reports focus, the last one in array order is kept.
            if (view.hasFocus()) {
                focusedView = view;
            }
            if (view.isEmpty()) {
                flag = true;
                view.setPasswordVisibilityToggleEnabled(false);
                // The icon is only requested for password fields with the biometric toggle on,
                // matching the condition showBiometricIcon itself checks.
                if (view.isPassword() && view.isToggleBiometricEnabled()) {
                    view.showBiometricIcon();
                }
            } else {
                view.hideBiometricIcon();
                view.setPasswordVisibilityToggleEnabled(true);
            }
        }
        if (!flag) {
            if (scrollRoot != null) {
                // getBottom is in the parent's coordinates and is used here as the vertical scroll
                // target.
                scrollRoot.scrollTo(0, scrollRoot.getBottom());
            }
            hideShowView.setVisibility(View.VISIBLE);
            if (focusedView != null) {
                // Focus is requested again on the field that had it before the scroll and
                // visibility change.
                focusedView.requestFocus();
            }
        } else {
            // INVISIBLE keeps the companion view's layout space, so surrounding views do not shift
            // while fields are empty.
            hideShowView.setVisibility(View.INVISIBLE);
        }
    }
}
