/*
 * Runs the username and password login, with an optional biometric path on the password field.
 * setupViews configures a StartupChain, wires the fields and decides whether to offer the
 * biometric icon. submitPasscode sends the credentials to the chain, which answers through
 * onResult or onError. Biometric outcomes arrive in onBiometricResult and switch a progress state
 * on the main thread. onResume re-checks which biometric action the icon performs, using the
 * biometricEnabled flag set during setup.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.login.Credentials2;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.biometric.BiometricResultCallback;
import com.lanrilor.login.ui.contract.SignInFormView;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.chain.StartupChain;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.AuthRequest;
import com.lanrilor.simplifiedenrollment.views.AWEmptyTextWatcher;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.util.AppLogger;

import androidx.core.view.ViewCompat;

import org.koin.java.KoinJavaComponent;

public class UserNamePasswordFragment extends BasePasscodeFragment {

    private AWInputField usernameField;
    private AWInputField passwordField;
    private ProgressBar progressBar;
    private Button loginButton;
    /**
     * The host activity as SignInFormView; onAttach guarantees it also implements
     * PasscodeCallbacks and BiometricResultCallback.
     */
    private SignInFormView callbacks;
    /**
     * The same host activity as BiometricResultCallback; it is cleared in onDetach, and
     * onBiometricResult checks for that.
     */
    private BiometricResultCallback listener;
    private StartupChain taskHelper;

    /**
     * Bound to the main looper, so the progress changes posted from onBiometricResult run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ScrollView scrollView;
    private TextWatcher passwordWatcher;
    /**
     * True while the biometric icon shows a setup or login message instead of starting
     * authentication; onResume uses it to switch back once the key is valid.
     */
    private boolean biometricEnabled;

    private void setupViews(View root) {

        scrollView = root.findViewById(MenuIds.scrollView);

        // The chain is configured before the views because the biometric decision below reads its
        // ready state and remaining count, and fillSavedUsername reads its label.
        taskHelper = new StartupChain(this);
        taskHelper.setVerbose(true);

        taskHelper.setForced(isBiometricAvailable());
        taskHelper.setRetry(
                TokenBundles.isResultFromOtherApp(getActivity().getIntent()));

        nextActionView = root.findViewById(MenuIds.nextAction);
        nextActionView.setAction(getString(ResourceIdsR.nextAction));
        nextActionView.setOnClickListener(loginClickListener);

        usernameField = root.findViewById(MenuIds.firstInput);
        usernameField.setHint(getString(ResourceIdsR.usernameHint));
        usernameField.setContentDescription(getString(ResourceIdsR.usernameHint));
        ViewCompat.setImportantForAutofill(usernameField, 8);

        passwordField = root.findViewById(MenuIds.secondInput);
        passwordField.setHint(getString(ResourceIdsR.passwordHint));
        passwordField.setContentDescription(getString(ResourceIdsR.passwordHint));
        ViewCompat.setImportantForAutofill(passwordField, 8);
        // Both fields share one watcher, so an edit to either one re-evaluates the next action;
        // submitPasscode sends only while that action is visible.
        passwordWatcher = new AWEmptyTextWatcher(scrollView, nextActionView,
                usernameField, passwordField);
        usernameField.addTextChangedListener(passwordWatcher);
        passwordField.addTextChangedListener(passwordWatcher);
        passwordField.setMaxLength(513);
        usernameField.setMaxLength(513);

        progressBar = root.findViewById(MenuIds.progressBar);

        passwordField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_TEXT);
        passwordField.setOnEditorActionListener(new AWInputField.NextActionEditorListener(
                this, nextActionView));

        loginButton = root.findViewById(MenuIds.switchAuthButton);

        // The switch button appears only when the host reports active; otherwise it is INVISIBLE,
        // which hides it but keeps its layout space.
        if(callbacks.isActive()) {
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(cancelClickListener);
        }
        else
        {
            loginButton.setVisibility(View.INVISIBLE);
        }

        // Biometrics are offered only when all four conditions hold: the chain is ready, the host
        // is not active, this is not a change-to-password flow, and shouldShowBiometric approves
        // the chain's remaining count. Otherwise the toggle and the icon are turned off.
        if (taskHelper.isReady() &&
                !callbacks.isActive() &&
                !isChangePassword() &&
                shouldShowBiometric(taskHelper.getRemaining())) {

            enableBiometricPrompt();
        }
        else
        {
            passwordField.enableBiometricToggle(false);
            passwordField.hideBiometricIcon();
        }

        fillSavedUsername();
    }

    private boolean isBiometricAvailable() {
        SDKDataModel sdkDataModel = new SDKDataModelImpl();
        // True only when the host is active and a freshly created data model reports first-time
        // initialization.
        return callbacks.isActive() && sdkDataModel.isFirstTimeInitialized();
    }

    private boolean isChangePassword() {
        boolean isChange = false;

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Defaults to false when there are no arguments or the key is absent.
            isChange = arguments.getBoolean("isChangeToUserPass", false);
        }

        return isChange;
    }

    private void onLoginClicked(View v) {
        disableInput();
        submitPasscode();
    }

    private void onCancelClicked(View v) {
        ((PasscodeCallbacks) getActivity()).showError(3);

    }

    private void onBiometricLoginPrompt() {
        callbacks.showMessage(getString(ResourceIdsR.biometricLoginTitle),
                getString(ResourceIdsR.biometricLoginMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void onBiometricSetupPrompt() {
        callbacks.showMessage(getString(ResourceIdsR.biometricSetupTitle),
                getString(ResourceIdsR.biometricSetupMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void requestBiometricAuth() {
        sdkHelper.authenticate(this, biometricCallback);
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void onPasswordFieldClicked(View v) {
        // Tapping into the password text cancels a running biometric prompt.
        sdkHelper.cancelAuthentication();
    }

    private void onBiometricSetupPromptAlt() {
        callbacks.showMessage(getString(ResourceIdsR.biometricSetupTitle),
                getString(ResourceIdsR.biometricSetupMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void onBiometricLoginPromptAlt() {
        callbacks.showMessage(getString(ResourceIdsR.biometricLoginTitle),
                getString(ResourceIdsR.biometricLoginMessage));
        DialogHelper.hideSoftKeyboard(getActivity());
    }

    private void setBiometricRequestListener() {
        passwordField.setOnBiometricClickListener(() -> requestBiometricAuth());
    }

    /**
     * Chooses what the icon does. With an invalid key and canAuthenticate true, it shows the setup
     * message; when not enrolled, canAuthenticate true and the biometric expired, it shows the
     * login message. Otherwise it starts authentication at once if possible and makes the icon
     * request authentication. The key check comes first, so it wins when both message cases apply.
     */
    private void enableBiometricPrompt() {
        passwordField.enableBiometricToggle(true);
        passwordField.showBiometricIcon();

        passwordField.getEditText().setOnClickListener(view -> onPasswordFieldClicked(view));

        if (!sdkHelper.isKeyValid() && sdkHelper.canAuthenticate(getContext())) {
            passwordField.setOnBiometricClickListener(() -> onBiometricSetupPromptAlt());
            biometricEnabled = true;
        } else if (!sdkHelper.isEnrolled(getContext()) &&
                sdkHelper.canAuthenticate(getContext()) &&
                sdkHelper.isBiometricExpired()) {
            passwordField.setOnBiometricClickListener(() -> onBiometricLoginPromptAlt());
            biometricEnabled = true;
        } else {
            // In this branch, authentication starts immediately when canAuthenticate holds,
            // without waiting for a tap.
            if (sdkHelper.canAuthenticate(getContext())) {
                sdkHelper.authenticate(this, biometricCallback);
                DialogHelper.hideSoftKeyboard(getActivity());
            }
            setBiometricRequestListener();
            biometricEnabled = false;
        }
    }

    /**
     * changePass goes under the isChangeToUserPass key, which isChangePassword reads back.
     */
    public static Fragment newInstance(boolean changePass) {
        Fragment fragment = new UserNamePasswordFragment();
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("isChangeToUserPass", changePass);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // All three interfaces are required; the same activity fills both callbacks and listener.
        if (activity instanceof PasscodeCallbacks && activity instanceof SignInFormView
                && activity instanceof  BiometricResultCallback) {
            callbacks = (SignInFormView) activity;
            listener = (BiometricResultCallback) activity;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(Layouts.userNamePassword, container, false);

    }

    /**
     * Locks input and removes the icon's listener, so the icon cannot start a biometric prompt
     * while the login is in progress.
     */
    private void showProgress() {
        disableInput();
        progressBar.setVisibility(View.VISIBLE);
        passwordField.setOnBiometricClickListener(null);
    }

    /**
     * Undoes showProgress and always restores the direct-authentication listener, whatever the
     * icon did before.
     */
    private void hideProgress() {
        enableInput();
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.setAdjustResizeMode(getActivity());
        setBiometricRequestListener();
    }

    private void fillSavedUsername() {
        String label = taskHelper.getLabel();
        usernameField.getEditText().setText(label);
        passwordField.getEditText().setText("");
        // Focus goes to the username field when no label is saved, otherwise to the password
        // field.
        AWInputField focus = TextUtils.isEmpty(label) ? usernameField : passwordField;
        focus.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called again after setup so the saved label and an empty password are reapplied at this
        // later lifecycle point.
        super.onActivityCreated(savedInstanceState);

        fillSavedUsername();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after the saved view state is restored, so any restored text in the fields is
        // replaced by the saved label and an empty password.
        super.onViewStateRestored(savedInstanceState);

        fillSavedUsername();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the reference cleared, onBiometricResult falls back to the success flag alone.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        usernameField.setHint(getString(ResourceIdsR.usernameHint));
        passwordField.setHint(getString(ResourceIdsR.passwordHint));
        // Re-checked only when the toggle was enabled during setup and canAuthenticate holds. Here
        // the enrollment and expiry check comes before the key check, the reverse of
        // enableBiometricPrompt. An icon still in message mode returns to direct authentication
        // once neither condition applies.
        if (passwordField.isToggleBiometricEnabled()) {
            if (sdkHelper.canAuthenticate(getContext())) {
                if (!sdkHelper.isEnrolled(getContext()) &&
                        sdkHelper.isBiometricExpired()) {
                    passwordField.setOnBiometricClickListener(() -> onBiometricLoginPrompt());
                    biometricEnabled = true;
                } else if (!sdkHelper.isKeyValid()) {
                    passwordField.setOnBiometricClickListener(() -> onBiometricSetupPrompt());
                    biometricEnabled = true;
                } else if (biometricEnabled) {
                    setBiometricRequestListener();
                    biometricEnabled = false;
                } else {
                    // Nothing changed, so the field is not redrawn.
                    return;
                }
                passwordField.invalidate();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @Override
    protected void onBiometricResult(boolean success, int errorCodeOrAttemptCount) {
        if (success) {
            // On success, progress is shown at once; whether it is hidden again depends on the
            // callback below.
            handler.post(() -> showProgress());
        }
        // With a listener attached, an error means onResult returned false for this outcome; after
        // detach, an error simply means a failed result. For example, a success for which onResult
        // returns false posts showProgress and then hideProgress, which run in that order on the
        // main thread.
        boolean isError = listener != null ? !listener.onResult(success) : !success;

        if (isError) {
            handler.post(() -> hideProgress());
        }
    }

    @Override
    public void onResult(int requestCode, Object data) {
        if (!isFragmentReady())
            return;
        // After a successful login, the last credential entry time is recorded, the biometric key
        // is reset and the host shows loading.
        SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);

        model.getLoginSettings().setLastCredEntryTime(System.currentTimeMillis());
        sdkHelper.resetBiometricKey();
        callbacks.showLoading();
    }

    @Override
    public void onError(LanriLorSDKException ex) {
        super.onError(ex);

        if (!isFragmentReady())
            return;
        SDKStatusCode statusCode = ex.getStatusCode();
        String error = getErrorMessage(statusCode);

        AppLogger.verboseWithTag("SDKUserNamePasswordFragment", "SITHAuthentication failed. Reason: " + error);
        // The progress dialog is dismissed on a failed login as well; the rest of this method
        // decides which message follows.
        callbacks.dismissProgressDialog();

        // An unknown-format failure returns before the password is cleared, so the typed password
        // stays in the field.
        if (statusCode == SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT)
            return;

        passwordField.getEditText().setText("");

        // The same range rule as token login applies. With end positive, start at or past end asks
        // to clear app data, exactly one attempt left calls onRetry, and more replaces the message
        // with the attempts-left text; for example, start 1 and end 4 give 3. With end 0 or below,
        // the mapped error is shown.
        if (statusCode == SDKStatusCode.SDK_AUTH_ENDPOINT_INVALID_CREDS) {
            int start = (Integer) taskHelper.getRange().first;
            int end = (Integer) taskHelper.getRange().second;
            if (end > 0) {
                if (start >= end) {
                    callbacks.onClearAppDataRequested();
                } else {
                    int retriesLeft = end - start;
                    if (retriesLeft == 1) {
                        callbacks.onRetry();
                    } else {
                        error = getString(ResourceIdsR.passwordAttemptsLeft, retriesLeft);
                        callbacks.showError(error);
                    }
                }
                return;
            }
        }
        callbacks.showError(error);
    }

    @Override
    protected void submitPasscode() {
        AppLogger.debugWithTag("SDKUserNamePasswordFragment", "Login: enter validateAndInitiateLogin");
        // The username is trimmed; the password is read untrimmed as a char array through
        // SecureWiper.
        String username = usernameField.getEditText().getText().toString().trim();

        char[] password = SecureWiper.toCharArray(
                passwordField.getEditText().getText(), 101);

        // Credentials are sent only while the next action is visible; otherwise nothing reaches
        // the chain.
        if (nextActionView.getVisibility() == View.VISIBLE) {
            nextActionView.showProgress(true);

            AppLogger.debugWithTag("SDKUserNamePasswordFragment", "Login: Adding credential validation task to queue");
            // Built with request code 2, while token login uses 3.
            AuthRequest request =
                    new AuthRequest(new Credentials2(username, password),
                            2);

            taskHelper.checkCompliance(request);
        }
    }

    @Override
    protected void disableInput() {
        // Focus moves to the next action and then to the username field's parent before the fields
        // and the button are disabled.
        nextActionView.requestFocus();
        ((View) usernameField.getParent()).requestFocus();
        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        loginButton.setEnabled(false);
    }

    @Override
    protected void enableInput() {
        usernameField.setEnabled(true);
        passwordField.setEnabled(true);
        loginButton.setEnabled(true);
        usernameField.getEditText().requestFocus();
    }

    /**
     * Field initializers run at construction, so these listeners exist before setupViews attaches
     * them.
     */
    private View.OnClickListener loginClickListener = v -> onLoginClicked(v);
    private View.OnClickListener cancelClickListener = v -> onCancelClicked(v);
}
