/*
 * Hosts the sign-in steps, each shown as a fragment in one container. onCreate creates the
 * presenter before super.onCreate, then either starts verification (login mode or a switch to
 * username/password) or goes straight to the step in the auth_type extra. onStepChanged maps a
 * step code to a username/password, token or SAML fragment. Step 0 finishes the activity, and step
 * -1 becomes a login error returned with result code 100. The presenter reports back through
 * showError, onRetry, onBusyChanged and the other callbacks, and isAuthenticationRequired tells
 * the base onResume when to do only an SSO check.
 */
package com.lanrilor.login.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrilor.auth.saml.SamlLoginFragment;
import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.AppAuthenticator;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.LoginFlowStartActivity;
import com.lanrilor.login.ui.contract.SignInFormView;
import com.lanrilor.login.ui.fragments.PasscodeCallbacks;
import com.lanrilor.login.ui.fragments.TokenAuthFragment;
import com.lanrilor.login.ui.fragments.UserNamePasswordFragment;
import com.lanrilor.login.ui.presenter.PasscodeCallbackPresenter;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;

public class SDKAuthenticationActivity extends SDKAuthBaseActivity implements PasscodeCallbacks, SignInFormView, SplashEventListener {

    private static final String TAG = "SDKAuthenticationActivi";

    /**
     * Read from the intent in onCreate. It is passed to UserNamePasswordFragment, and when true it
     * makes onCreate start verification instead of a direct step.
     */
    private boolean isChangeToUserPass;
    private ProgressBar progressBar;
    private PasscodeCallbackPresenter authPresenter;

    @Override
    public void showError(int errorCode) {
        // Outside the foreground the step code is dropped.
        if (inForeground) {
            onStepChanged(errorCode);
        }
    }

    @Override
    protected boolean isAuthenticationRequired() {
        int passcodeType = sdkDataModel.getAuthenticationType();
        boolean requireEmailEntry = sdkDataModel.getLoginFlowStart() == LoginFlowStartActivity.AutoDiscovery;
        boolean isAuthBypassed = sdkDataModel.isAuthBypassed();

        // Returns true when auth is bypassed, for types 2 and 3, and for types 0 and 1 unless the
        // flow starts with AutoDiscovery outside login mode. Every other type returns false. For
        // example, type 1 with AutoDiscovery and isLoginMode false returns false, so the base only
        // checks the SSO session.
        if (isAuthBypassed) {
            return true;
        }

        if (passcodeType == 0 || passcodeType == 1) {

            return !requireEmailEntry || isActive();

        } else if (passcodeType == 2 || passcodeType == 3) {

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoginError(LanriLorSDKException exception) {
        int error_id;
        // The no-network and server-communication codes get their own messages, and every other
        // status gets a generic one.
        switch (exception.getStatusCode()) {
            case SDK_CONTEXT_NO_NETWORK:
                error_id = ResourceIdsR.resourceY0;
                break;
            case SDK_SERVER_COMMUNICATION_FAILED:
                error_id = ResourceIdsR.resourceK0;
                break;
            default:
                error_id = ResourceIdsR.resourceX1;
        }
        String loginResult = getString(error_id);
        Intent data = new Intent();
        data.putExtra("loginResult", loginResult);
        // Result code 100 carries the message under "loginResult". onBackPressed also uses 100,
        // without data.
        setResult(100, data);
        finish();
    }

    @Override
    public void onClearAppDataRequested() {
        clearAppData();
    }

    @Override
    public void showTitle(String title) {
        if (inForeground) {
            Toast.makeText(getApplicationContext(), title, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRetry() {
        super.showOneAttemptRemainingPopup();
    }

    @Override
    public void onBusyChanged(boolean isBusy) {
        if (progressBar != null) {
            progressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isActive() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("isLoginMode", false);
    }

    private int getAuthTypeExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra or the intent is missing, the default is 2, the username/password
            // step.
            return intent.getIntExtra("auth_type", 2);
        }
        return 2;
    }

    private boolean isFromUserInput() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("is_from_user_input", false);
    }

    @Override
    public void onStepChanged(int step) {
        AppLogger.debugWithTag(TAG, "handleAuthType() called with: authType = [" + step + "]");

        // Auth is released before every step, including -1 and unknown codes.
        loginManager.releaseAuth();

        Fragment fragment = null;

        // -1: server error, 0: authentication disabled, 2: username/password, 3: token, 4: SAML
        switch (step) {

            case -1:
                onLoginError(new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED));
                break;
            case 0:

                // AppAuthenticator login runs only when the session manager is ready. The activity
                // finishes either way without setting a result, and the return skips the fragment
                // transaction.
                if (loginManager.isReady()){
                    AppAuthenticator.getInstance(getApplicationContext()).login(this);
                }
                AppLogger.verboseWithTag(TAG, "SITHAuthentication type disabled!");
                finish();
                return;

            case 2:
                fragment = UserNamePasswordFragment.newInstance(isChangeToUserPass);
                AppLogger.verboseWithTag(TAG, "SITHStarting username password authentication");
                break;

            case 3:
                fragment = TokenAuthFragment.newInstance(authPresenter.isAuthenticatedResult());
                AppLogger.verboseWithTag(TAG, "SITHStarting token authentication");
                break;

            case 4:
                fragment = SamlLoginFragment.newInstance(authPresenter.getResultValue());
                AppLogger.verboseWithTag(TAG, "SITHStarting saml authentication");
                break;
            default:
                break;
        }

        // Step -1, unknown codes and a finishing activity leave the container untouched.
        if (fragment == null || isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(MenuIds.fragmentContainer, fragment);

        // Each step goes on the back stack, so the first fragment gives a count of 1, which both
        // onBackPressed methods check for.
        fragmentTransaction.addToBackStack(null);

        // Allowing state loss lets a step that arrives after state is saved still replace the
        // fragment, at the risk of that change being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        boolean retry = false;
        boolean isFirst = getSupportFragmentManager().getBackStackEntryCount() == 1;

        // With one back-stack entry: from user input with a passcode enabled, it finishes with
        // result 100; in login mode or with the SDK IDLE, it finishes with no result set. Any
        // other case goes to the base handler, which moves the task to the back or finishes.
        if (isFirst && isFromUserInput() && authPresenter.isPasscodeEnabled()) {
            setResult(100);
            retry = true;
            finish();
        } else if (isFirst && (isActive() || SdkContextHolder.getInstance().getState() == SDKContext.State.IDLE)) {
            retry = true;
            finish();
        }
        if (!retry) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned to both fields before super.onCreate, so authFlowHelper is already set when any
        // base code runs.
        authFlowHelper = authPresenter = new PasscodeCallbackPresenter(getApplicationContext(), this);
        super.onCreate(savedInstanceState);
        setContentView(Layouts.authentication);
        progressBar = (ProgressBar) findViewById(MenuIds.progressBar);
        if (savedInstanceState != null) {
            // On recreation the FragmentManager restores the current step fragment, so no new step
            // or verification is started.
            return;
        }

        if (this.getIntent() != null) {
            isChangeToUserPass = this.getIntent().getBooleanExtra("isChangeToUserPass", false);
        }
        if (isActive() || isChangeToUserPass) {
            authPresenter.startVerification();
        } else {
            onStepChanged(getAuthTypeExtra());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Below API 24, pausing while the SDK is IDLE cancels and closes every activity in the
        // task.
        if (Build.VERSION.SDK_INT < 24) {
            if (SdkContextHolder.getInstance().getState() == SDKContext.State.IDLE) {
                setResult(RESULT_CANCELED);
                androidx.core.app.ActivityCompat.finishAffinity(this);
            }
        }
    }

    /**
     * Called to show error to user.
     *
     * @param errorMessageUI The message to show.
     */
    @Override
    public void showError(String errorMessageUI) {
        if (!inForeground) {
            return;
        }

        DialogHelper.showErrorInfoDialog(getString(ResourceIdsR.resourceLowerV0), errorMessageUI, this);
    }

}
