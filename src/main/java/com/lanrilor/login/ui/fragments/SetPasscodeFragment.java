/*
 * Collects a new passcode in two steps, an entry field and a confirmation field held in a
 * ViewSwitcher, and hands the pair to the host activity's PinValidator for the final check. Two
 * text watchers keep the hints and the shared next-action view in step with what has been typed,
 * using countDigits and getPinDigits from the validator. A tap on the next action and the keyboard
 * action both lead to onNextClicked, which either moves to the confirmation page or validates and
 * resets on failure. onAttach must set the validator before setupViews runs, and setupViews runs
 * only when the activity reports the SDK as active.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.login.ui.contract.PinValidator;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

import androidx.core.view.ViewCompat;

import java.util.Arrays;

public class SetPasscodeFragment extends BrandedFragment implements View.OnClickListener,
        AWInputField.OnTextViewAction {

    /**
     * Created in setupViews and left null when the views were not wired, which onViewCreated
     * checks before it requests focus.
     */
    private AWInputField passwordField;
    private AWInputField confirmField;
    /**
     * Holds both input fields as children; its current view tells onNextClicked and showError
     * which step the user is on.
     */
    private ViewSwitcher switcher;

    /**
     * Set in onAttach from the host activity; the watchers, setupViews and validatePasscode all
     * call into it, so it must be set before any text changes.
     */
    private PinValidator listener;
    /**
     * Stored directly on the instance by newInstance, not in an arguments bundle.
     */
    private boolean showCancel;

    /**
     * Attached to the confirmation field, so it compares the confirmation text with the first
     * entry on each confirmation edit.
     */
    private TextWatcher passcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Copies the confirmation text into a char array through SecureWiper rather than into
            // a String.
            char[] confirmPass = SecureWiper.toCharArray(s, 101);
            // The password visibility toggle is offered only while the confirmation field has
            // text.
            if(!ArrayUtils.isEmpty(confirmPass))
            {
                confirmField.setPasswordVisibilityToggleEnabled(true);
            }
            else
            {
                confirmField.setPasswordVisibilityToggleEnabled(false);
            }
            if (!ArrayUtils.isEmpty(confirmPass)) {

                // Reads the current first entry on each confirmation edit; edits to the first
                // field alone do not rerun this comparison.
                char[] newConfirmPass = SecureWiper.toCharArray(passwordField.getText(), 101);

                if (!ArrayUtils.isEmpty(confirmPass)) {

                    // Arrays.equals needs the same length and the same characters; for example a
                    // first entry of 1234 and a confirmation of 123 fall through to the mismatch
                    // hint.
                    if (Arrays.equals(newConfirmPass, confirmPass)) {
                        // both entries match; 10 signals a passcode that satisfies the policy
                        if (listener.countDigits(confirmPass) == 10) {
                            confirmField.setHint(getString(ResourceIdsR.passcodesMatchHint));
                            nextActionView.setAction(getString(ResourceIdsR.doneAction));
                            nextActionView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
                // Reached both when the entries differ and when they match but countDigits returns
                // anything other than 10.
                confirmField.setHint(getString(ResourceIdsR.passcodesMismatchHint));
            } else {
                confirmField.setHint(getString(ResourceIdsR.confirmPasscodeHint));
            }
            // Every path except the early return leaves the next action hidden, so the user cannot
            // move on with an empty or mismatched confirmation.
            nextActionView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Attached to the passcode entry field, so it judges the first entry on its own through
     * countDigits.
     */
    private TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            char[] firstPass = SecureWiper.toCharArray(s, 101);
            // countDigits is called even for empty text; its result is used only when the field
            // has text.
            int count = listener.countDigits(firstPass);

            if(!ArrayUtils.isEmpty(firstPass))
            {
                passwordField.setPasswordVisibilityToggleEnabled(true);
            }
            else
            {
                passwordField.setPasswordVisibilityToggleEnabled(false);
                passwordField.setHint(getString(ResourceIdsR.enterPasscodeHint));

            }

            // With text present, a count of 10 shows the valid hint and reveals the next action;
            // any other count or an empty field hides it.
            if(!ArrayUtils.isEmpty(firstPass) && count == 10)
            {
                passwordField.setHint(getString(ResourceIdsR.passcodeValidHint));
                nextActionView.setVisibility(View.VISIBLE);

            }
            else
            {
                nextActionView.setVisibility(View.INVISIBLE);
            }

            // For any other count the hint is whatever getPinDigits returns for that count, so a
            // count of 4 shows getPinDigits(4); an empty field keeps the enter-passcode hint set
            // above.
            if(!ArrayUtils.isEmpty(firstPass) && count != 10)
            {
                passwordField.setHint(listener.getPinDigits(count));
                nextActionView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Looks up and configures both fields, the switcher and the next action; it needs listener to
     * be set already, because it asks for the attempt count.
     */
    private void setupViews(View root) {
        nextActionView = root.findViewById(MenuIds.nextAction);
        nextActionView.setOnClickListener(this);

        passwordField = root.findViewById(MenuIds.firstInput);
        passwordField.setHint(getString(ResourceIdsR.enterPasscodeHint));
        passwordField.setContentDescription(getString(ResourceIdsR.enterPasscodeHint));
        passwordField.setMaxLength(513);
        ViewCompat.setImportantForAutofill(passwordField, 8);

        confirmField = root.findViewById(MenuIds.secondInput);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) confirmField.getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        confirmField.setLayoutParams(layoutParams);
        confirmField.setHint(getString(ResourceIdsR.confirmPasscodeHint));
        confirmField.setContentDescription(getString(ResourceIdsR.confirmPasscodeHint));
        ViewCompat.setImportantForAutofill(confirmField, 8);

        confirmField.addTextChangedListener(passcodeWatcher);
        confirmField.setMaxLength(513);

        switcher = root.findViewById(MenuIds.inputSwitcher);

        // getAttemptCount picks the keyboard: 1 gives numeric password input, 2 gives
        // alphanumeric, and any other value leaves the input mode unchanged.
        int maxAttempt = listener.getAttemptCount();
        if(maxAttempt == 1) {
            passwordField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_NUMERIC);
            confirmField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_NUMERIC);
        }
        else if(maxAttempt == 2) {
            passwordField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_ALPHA_NUMERIC);
            confirmField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_ALPHA_NUMERIC);
        }

        //Set text watcher
        passwordField.addTextChangedListener(confirmWatcher);
        // Both fields route the keyboard action through NextActionEditorListener with this
        // fragment as the OnTextViewAction, whose onAction runs onNextClicked.
        passwordField.setOnEditorActionListener(new AWInputField.NextActionEditorListener(this,nextActionView));

        confirmField.addTextChangedListener(passcodeWatcher);
        confirmField.setOnEditorActionListener(new AWInputField.NextActionEditorListener(this,nextActionView));


    }

    /**
     * Builds the fragment without an arguments bundle; only showCancel is kept, written straight
     * into the field.
     */
    public static SetPasscodeFragment newInstance(boolean isDark,boolean showCancel) {
        SetPasscodeFragment fragment = new SetPasscodeFragment();
        fragment.showCancel = showCancel;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that implements neither interface is rejected with IllegalArgumentException;
        // an accepted activity is then used as the PinValidator.
        if (activity instanceof PasscodeCallbacks || activity instanceof PinValidator) {
            listener = (PinValidator) activity;
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps field values such as showCancel when the activity is
        // recreated for a configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(Layouts.setPasscode, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        AppLogger.verboseWithTag("SDKSetPasscodeFragment", "SITHCreate passcode fragment shown");
        // Casts the host to PasscodeCallbacks to ask whether the SDK is active.
        PasscodeCallbacks activity = ((PasscodeCallbacks) getActivity());
        // Views are wired only when the activity is ready. If it is not, passwordField stays null
        // and no focus is requested below.
        if(activity.isSdkActive())
        {
            setupViews(view);
        }
        // The cancel action is shown or removed on every view creation according to showCancel,
        // whether or not setupViews ran.
        if(!showCancel)
        {
            view.findViewById(MenuIds.cancelAction).setVisibility(View.GONE);
        }
        else
        {
            view.findViewById(MenuIds.cancelAction).setVisibility(View.VISIBLE);
        }
        if (passwordField != null) {
            // Focus goes to the field's parent view rather than to the field itself.
            View layout = (View) passwordField.getParent();
            layout.requestFocus();
        }
    }

    /**
     * On the entry page it only advances to the confirmation page and hides the next action until
     * the confirmation watcher shows it again.
     */
    private void onNextClicked() {
        if (switcher.getCurrentView() == passwordField) {
            switcher.showNext();
            nextActionView.setVisibility(View.INVISIBLE);
            confirmField.setHint(getString(ResourceIdsR.confirmPasscodeHint));
            confirmField.requestFocus();
        } else if (switcher.getCurrentView() == confirmField) {
            // On the confirmation page, comparePin's result decides the outcome. A result of 10
            // starts the progress indicator and leaves the fields as they are. Any other value
            // clears both fields, returns to the entry page and puts getPinDigits(value) in its
            // hint; for example, a result of 3 resets the form with the hint getPinDigits(3).
            int msg = validatePasscode();

            if (msg == 10) {
                nextActionView.showProgress(true);
            } else {
                String newHint = listener.getPinDigits(msg);
                passwordField.getEditText().setText(null);
                confirmField.getEditText().setText(null);
                nextActionView.showProgress(false);
                nextActionView.setVisibility(View.INVISIBLE);
                switcher.setDisplayedChild(switcher.indexOfChild(passwordField));
                ((AWInputField) switcher.getCurrentView()).setHint(newHint);
                passwordField.requestFocus();
            }
        }
    }

    /**
     * Reads both fields as char arrays and returns the validator's comparePin code unchanged.
     */
    private int validatePasscode() {

        AppLogger.verboseWithTag("SDKSetPasscodeFragment", "SITHSetting new passcode");
        char[] pass1 = SecureWiper.toCharArray(passwordField.getText(), 101);
        char[] pass2 = SecureWiper.toCharArray(confirmField.getText(), 101);

        return listener.comparePin(pass1, pass2);
    }

    /**
     * A click on the next action and the keyboard action in onAction share this single path.
     */
    @Override
    public void onClick(View view) {
            onNextClicked();
    }

    @Override
    public void onAction(TextView v) {
        onNextClicked();
    }

    /**
     * Moves back to the entry page first so the message lands as that field's hint, then returns
     * the next action to its hidden, idle state with the next label.
     */
    public void showError(String message) {
        if (switcher.getCurrentView() == confirmField) {
            switcher.showPrevious();
        }

        ((AWInputField) switcher.getCurrentView()).setHint(message);
        nextActionView.setVisibility(View.INVISIBLE);
        nextActionView.showProgress(false);
        nextActionView.setAction(getString(ResourceIdsR.nextAction));
    }
}
