/*
 * Passcode entry screen. The typed passcode goes to the host activity's PinValidator; on rejection
 * the field is cleared, the returned hint is shown, and input is unlocked through the base
 * onError. Outside change mode, when biometrics are offered, a prompt may start at once, and the
 * biometric icon's click handler switches between starting a prompt and showing a key-invalid or
 * expired message according to the helper's key state, which is checked again on every resume. The
 * host must implement PasscodeCallbacks, PinValidator and BiometricResultCallback, and it decides
 * what a biometric result means.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.biometric.BiometricResultCallback;
import com.lanrilor.login.ui.contract.PinValidator;
import com.lanrilor.simplifiedenrollment.views.AWEmptyTextWatcher;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.util.AppLogger;

import androidx.core.view.ViewCompat;

/**
 * The Fragment for enter passcode screen.
 */
public class EnterPasscodeFragment extends BasePasscodeFragment implements
                                                                View.OnClickListener, AWInputField.OnTextViewAction {

    private boolean showSkipButton;
    private boolean changeMode = false;
    /**
     * Mode passed to shouldShowBiometric; set only through newInstance.
     */
    private int biometricMode;
    /**
     * True while the biometric icon shows a key-invalid or expired message instead of starting a
     * prompt; onResume reads it to know when to put the default listener back.
     */
    private boolean biometricEnabled;
    private AWInputField passcodeField;
    private PinValidator callbacks;
    /**
     * Cleared in onDetach, so biometric results that arrive after detach bypass the activity.
     */
    private BiometricResultCallback sdkCallbacks;
    private AppCompatButton submitButton;
    private TextWatcher emptyWatcher;
    private ProgressBar progressBar;

    /**
     * Biometric callbacks post their UI updates through this handler onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Settings go into plain fields, not an argument bundle; they outlast configuration changes
     * because onCreate retains the instance.
     */
    public static EnterPasscodeFragment newInstance(boolean changeMode, boolean showSkipButton, int biometricMode) {
        EnterPasscodeFragment fragment = new EnterPasscodeFragment();
        fragment.showSkipButton = showSkipButton;
        fragment.changeMode = changeMode;
        fragment.biometricMode = biometricMode;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast unless the host implements all three interfaces, because later code casts the
        // activity to PasscodeCallbacks and calls the other two through these fields.
        if (!(activity instanceof PasscodeCallbacks) || !(activity instanceof PinValidator) || !(activity instanceof BiometricResultCallback)) {
            throw new IllegalArgumentException();
        }

        callbacks = (PinValidator) activity;
        sdkCallbacks = (BiometricResultCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        sdkCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedinstancestate){
        super.onCreate(savedinstancestate);
        // Keeps this instance, and with it the fields set by newInstance, across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.enterPasscodeFragment, container, false);
    }

    private boolean isUnifiedPinEnabled() {
        Context appContext = getActivity().getApplicationContext();
        // Unified PIN counts as enabled only when the pin store holds a token.
        return (appContext instanceof UnifiedPinComponents) && ((UnifiedPinComponents)appContext).getPinStore().isKeyReady();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are set up only while the SDK is active; otherwise passcodeField stays null,
        // and the input methods would fail on it, so onResume checks it first.
        if (((PasscodeCallbacks) getActivity()).isSdkActive()) {
            setupViews(view);
            if (!changeMode)
                setupBiometric();
        }
        // The skip layout is hidden unless newInstance asked for it, whatever the SDK state.
        if (!showSkipButton) {
            view.findViewById(MenuIds.skipLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Locks input and shows the spinner after a biometric success.
     */
    private void showProgress() {
        disableInput();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the screen to its idle state after a biometric attempt: resize input mode, default
     * biometric listener, spinner hidden, input unlocked.
     */
    private void onAuthSuccess() {
        DialogHelper.setAdjustResizeMode(getActivity());
        setDefaultBiometricListener();
        progressBar.setVisibility(View.INVISIBLE);
        enableInput();
    }

    private void onBiometricAuth() {
        sdkHelper.authenticate(this, biometricCallback);
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    /**
     * A tap on the edit text (wired in setupBiometric) cancels a running prompt so the user can
     * type instead.
     */
    private void onBiometricIconClick(View view) {
        sdkHelper.cancelAuthentication();
    }

    /**
     * Focus entering the field cancels a running prompt in the same way.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            sdkHelper.cancelAuthentication();
        }
    }

    private void showBiometricError() {
        callbacks.showMessage(getString(ResourceIdsR.biometricKeyInvalidTitle), getString(ResourceIdsR.biometricKeyInvalidMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void showBiometricLockedError() {
        callbacks.showMessage(getString(ResourceIdsR.biometricExpiredTitle), getString(ResourceIdsR.biometricExpiredMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void showBiometricRetryDialog() {
        callbacks.showMessage(getString(ResourceIdsR.biometricKeyInvalidTitle), getString(ResourceIdsR.biometricKeyInvalidMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void showBiometricLockedDialog() {
        callbacks.showMessage(getString(ResourceIdsR.biometricExpiredTitle), getString(ResourceIdsR.biometricExpiredMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    /**
     * Default icon behavior: a tap starts a biometric prompt and hides the keyboard.
     */
    private void setDefaultBiometricListener() {
        passcodeField.setOnBiometricClickListener(() -> onBiometricAuth());
    }

    /**
     * When biometrics are offered, an invalid key or an expired biometric turns the icon into a
     * message trigger and returns without prompting. Otherwise the icon starts prompts, one starts
     * right away if the user is enrolled, and field focus cancels it. When biometrics are not
     * offered, the toggle and icon are switched off.
     */
    private void setupBiometric() {
        if (shouldShowBiometric(biometricMode)) {
            passcodeField.enableBiometricToggle(true);
            passcodeField.showBiometricIcon();
            passcodeField.getEditText().setOnClickListener(v -> onBiometricIconClick(v));
            AWInputField.OnBiometricClickListener errorListener = null;

            // The invalid-key case is tested first, so a key that is both invalid and expired
            // shows the key-invalid message.
            if (!sdkHelper.isKeyValid() && sdkHelper.isEnrolled(getContext()) && !sdkHelper.hasKeyCreationFailed()) {
                errorListener = () -> showBiometricRetryDialog();
            } else if (sdkHelper.isBiometricExpired() && sdkHelper.isEnrolled(getContext())) {
                errorListener = () -> showBiometricLockedDialog();
            }

            if (errorListener != null) {
                passcodeField.setOnBiometricClickListener(errorListener);
                biometricEnabled = true;
                return;
            }

            setDefaultBiometricListener();

            if (sdkHelper.isEnrolled(getContext())) {
                passcodeField.getEditText().clearFocus();
                sdkHelper.authenticate(this, biometricCallback);
                DialogHelper.hideSoftKeyboard(getActivity());
            }

            passcodeField.getEditText().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));

            biometricEnabled = false;

        } else {
            passcodeField.enableBiometricToggle(false);
            passcodeField.hideBiometricIcon();
        }
    }

    @Override
    public void onClick(View v){
        // Only the reset button and the next-action view use this listener: the reset button
        // clears the PIN, and the next-action view submits.
        if(v.getId() == MenuIds.resetPasscodeButton){
            callbacks.clearPin();
        }else{
            submitPasscode();
        }
    }

    private void setupViews(View root) {
        passcodeField = root.findViewById(MenuIds.passcodeInput);
        passcodeField.requestFocus();

        if (!changeMode) {
            passcodeField.setHint(getString(ResourceIdsR.enterPasscodeHint));
            passcodeField.setContentDescription(getString(ResourceIdsR.enterPasscodeDescription));
        } else {
            passcodeField.setHint(getString(ResourceIdsR.currentPasscodeHint));
            passcodeField.setContentDescription(getString(ResourceIdsR.currentPasscodeDescription));
        }

        ViewCompat.setImportantForAutofill(passcodeField, 8);
        nextActionView = root.findViewById(MenuIds.nextAction);
        nextActionView.setOnClickListener(this);

        emptyWatcher = new AWEmptyTextWatcher(nextActionView, passcodeField);
        passcodeField.addTextChangedListener((TextWatcher) emptyWatcher);

        submitButton = root.findViewById(MenuIds.resetPasscodeButton);

        // The length cap is fixed at 513; the validator's getMaxLength value only picks the
        // keyboard mode below.
        passcodeField.setMaxLength(513);
        progressBar = root.findViewById(MenuIds.progressBar);
        int passcodeMaxLength = callbacks.getMaxLength();

        // A value of 1 selects a numeric password keyboard and 2 an alphanumeric one; any other
        // value keeps the field's default mode.
        if (passcodeMaxLength == 1) {
            passcodeField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_NUMERIC);
        } else if (passcodeMaxLength == 2) {
            passcodeField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_ALPHA_NUMERIC);
        }

        passcodeField.setOnEditorActionListener(new AWInputField.NextActionEditorListener(this, nextActionView));

        // The reset button is clickable only with unified PIN enabled; otherwise it is INVISIBLE,
        // so it still takes up its space.
        if (isUnifiedPinEnabled()) {
            submitButton.setOnClickListener(this);
        } else {
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called after a rejected passcode: empties the field, stops the next-action spinner and shows
     * the hint.
     */
    public void resetWithHint(String hintMsg) {
        passcodeField.getEditText().setText("");
        nextActionView.showProgress(false);
        passcodeField.setHint(hintMsg);
    }

    @Override
    protected void disableInput() {
        passcodeField.getEditText().setEnabled(false);
        submitButton.setEnabled(false);
        // The biometric listener is removed too, so the icon does nothing while input is locked.
        passcodeField.setOnBiometricClickListener(null);
    }

    @Override
    protected void enableInput() {
        passcodeField.getEditText().setEnabled(true);
        submitButton.setEnabled(true);
        passcodeField.getEditText().requestFocus();
    }

    public void showLoading() {
        nextActionView.showProgress(true);
    }

    /**
     * Runs only when the views were set up, the toggle is on and the user is enrolled. An invalid
     * key whose creation has not failed, or an expired biometric, switches the icon to the
     * matching message; when neither holds and the icon was in an error state, the default prompt
     * listener comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(passcodeField != null && passcodeField.isToggleBiometricEnabled() && sdkHelper.isEnrolled(getContext())) {
            if (!sdkHelper.isKeyValid() && !sdkHelper.hasKeyCreationFailed()) {
                passcodeField.setOnBiometricClickListener(() -> showBiometricError());
                biometricEnabled = true;
                passcodeField.invalidate();

            } else if (sdkHelper.isBiometricExpired()) {
                passcodeField.setOnBiometricClickListener(() -> showBiometricLockedError());
                biometricEnabled = true;
                passcodeField.invalidate();

            } else if (biometricEnabled) {
                setDefaultBiometricListener();
                passcodeField.invalidate();
                biometricEnabled = false;
                return;

            }
        }
    }

    @Override
    protected void submitPasscode() {
        // The text is copied into a char array with SecureWiper.toCharArray and transformed in
        // place by SecureWiper.transform, both given 101, before validatePin sees it.
        Editable enteredPasscode = passcodeField.getText();
        char[] passcodeChars = SecureWiper.toCharArray(enteredPasscode, 101);
        SecureWiper.transform(passcodeChars, 101);
        int result = callbacks.validatePin(passcodeChars);
        // Any result other than 10 is handled as a rejection, and getPinDigits turns it into a
        // hint; an empty hint leaves the typed text in place. On 10 this method does nothing
        // further.
        if (result != 10) {
            AppLogger.verboseWithTag("SDKEnterPasscodeFragment", "SITHInvalid passcode entered");
            String hintMessage = callbacks.getPinDigits(result);
            if (!TextUtils.isEmpty(hintMessage)) {
                resetWithHint(hintMessage);
            }
            // A null error stops the spinner, skips the wipe dialog and unlocks input.
            onError(null);
        }
    }

    /**
     * A success first locks input and shows the spinner. The activity's onResult then decides:
     * when it returns false, the screen is restored. With no activity attached, a failure restores
     * the screen and a success leaves the spinner showing.
     */
    @Override
    protected void onBiometricResult(boolean success, int errorCode) {
        if (success) {
            mainHandler.post(() -> showProgress());
        }

        BiometricResultCallback sdkCallbacks = this.sdkCallbacks;
        boolean returnVal = sdkCallbacks != null ? !sdkCallbacks.onResult(success) : !success;
        if (returnVal) {
            mainHandler.post(() -> onAuthSuccess());
        }
    }
}
