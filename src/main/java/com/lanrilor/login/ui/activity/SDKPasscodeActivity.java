/*
 * Hosts the passcode screens for entering an existing passcode, creating one, or changing it.
 * onCreate picks the first fragment from the SDK context state and the presenter's flags.
 * Fragments call back through the PinValidator and PasscodeCallbacks methods, which forward to
 * PasscodeScreenPresenter and feed the returned code into handleResultCode. The SDK then reports
 * through onResult or onError, and passcodeSubmitted lets onError tell a failed change from a
 * failed unlock. A forgotten passcode opens the authentication activity with request code 10; when
 * that succeeds, a set-passcode screen follows.
 */
package com.lanrilor.login.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.biometric.BiometricHelper;
import com.lanrilor.login.ui.contract.PinValidator;
import com.lanrilor.login.ui.fragments.BrandedFragment;
import com.lanrilor.login.ui.fragments.EnterPasscodeFragment;
import com.lanrilor.login.ui.fragments.PasscodeCallbacks;
import com.lanrilor.login.ui.fragments.SetPasscodeFragment;
import com.lanrilor.login.ui.presenter.PasscodeScreenPresenter;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

import java.security.SecureRandom;

public class SDKPasscodeActivity extends SDKAuthBaseActivity implements PinValidator, PasscodeCallbacks, SdkContextController.ResultCallback
{
    private static final String TAG = "SDKPasscodeActivity";
    private boolean isSetupMode;
    private boolean passcodeSubmitted;
    private boolean isP2pSession;
    private PasscodeScreenPresenter passcodePresenter;
    private Fragment currentFragment;

    private Fragment getCurrentFragment() {
        // Asks the fragment manager what is actually shown. The currentFragment field, by
        // contrast, is set as soon as a swap is requested, and commit() applies the swap later.
        return getSupportFragmentManager().findFragmentById(MenuIds.fragmentContainer);
    }

    private void showFragment(Fragment fragment) {
        // A null fragment is ignored, and currentFragment stays unchanged.
        if(fragment != null) {
            this.currentFragment = fragment;
            // Every swap after the first goes on the back stack, so back steps through earlier passcode screens.
            boolean hasPrevious = getCurrentFragment() != null;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(MenuIds.fragmentContainer, fragment);
            if (hasPrevious) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }

    /**
     * Opens the passcode screen to unlock the session; from a context that is not an activity it
     * starts in a new task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SDKPasscodeActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchChangePasscode(Context context) {
        // A fresh random id is stored in the shared passcodeChangeRequestId field and also sent as
        // the intent extra, so both carry the same value. Unlike launch, no NEW_TASK flag is
        // added, so the caller should pass an activity context.
        AppLogger.debugWithTag(TAG, "launchChangePasscode() called");
        passcodeChangeRequestId = new SecureRandom().nextLong();
        Intent intent = new Intent(context, SDKPasscodeActivity.class);
        intent.setAction(context.getPackageName() + ".login.SDKPasscodeActivity.CHANGE_PASSCODE");
        intent.putExtra("change_pascode_request_extra", passcodeChangeRequestId);
        context.startActivity(intent);
    }

    private boolean isSdkInitializing() {
        // True when the SDK context has left IDLE but the presenter reports that no passcode is
        // required. In that case onCreate opens the set-passcode screen and back simply finishes.
        return SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE && !passcodePresenter.isPasscodeRequired();
    }

    private void handleResultCode(int result) {
        // 101 shows progress; 4 and 11 show the presenter's message; 6 also shows the
        // one-attempt-remaining popup; 5 clears app data. 10 opens the set-passcode screen in
        // setup or change mode and otherwise shows loading. Any other code does nothing.
        switch(result) {
            case 101:
                showProgressDialog(ResourceIdsR.passcodeProcessing);
                break;
            case 4:
            case 11:
                showMessage(passcodePresenter.getStatusMessage(result, getApplicationContext()));
                break;
            case 6:
                showMessage(passcodePresenter.getStatusMessage(result, getApplicationContext()));
                showOneAttemptRemainingPopup();
                break;
            case 5:
                clearAppData();
                break;
            case 10:
                if(isSetupMode || isPasscodeChangeRequest()) {
                    showFragment(SetPasscodeFragment.newInstance(isSetupMode, isP2pSession));
                } else {
                    showLoading();
                }
                break;
        }
    }

    @Override
    public void onError(LanriLorSDKException error) {

        dismissProgressDialog();

        // This status clears the app with APP_INITIALIZATION_FAILED and skips all other handling.
        // A null error falls through to the branches below.
        if(error!= null && error.getStatusCode() == SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT)
        {
            onClearReason(ClearReasonCode.APP_INITIALIZATION_FAILED);
            return;
        }

        // Clears the change flag so that a later error is treated as an unlock failure. On the
        // unlock path, the presenter's attempt count is fed through the same result-code switch.
        if(passcodeSubmitted) {
            passcodeSubmitted = false;
            showMessage(getString(ResourceIdsR.passcodeChangeFailed));
        } else {
            handleResultCode(passcodePresenter.getAttemptCount());
        }
    }

    /**
     * Intentionally empty, so error codes passed here are discarded.
     */
    @Override
    public void showError(int e)
    {
    }

    @Override
    public int comparePin(char[] originalPinSequence, char[] currentPinSequence) {
        // The flag is set before the presenter call, so an onError that arrives for this request
        // is reported as a failed change.
        passcodeSubmitted = true;
        int checkResult = passcodePresenter.changePasscode(originalPinSequence, currentPinSequence, this, 2, getApplicationContext());
        handleResultCode(checkResult);
        return checkResult;
    }

    @Override
    public void showProgressDialog(int resourceIdString) {
        // The inline spinner is used only while an EnterPasscodeFragment is attached; authProgress
        // always goes to the base dialog. The instanceof test already rules out null.
        if(currentFragment != null && currentFragment instanceof EnterPasscodeFragment && currentFragment.isAdded() && resourceIdString != ResourceIdsR.authProgress) {
            ((EnterPasscodeFragment) currentFragment).showLoading();
        } else {
            super.showProgressDialog(resourceIdString);
        }
    }

    @Override
    protected boolean isAuthenticationRequired() {
        // Authentication is required for authentication type 1 or when SSO is enabled.
        return 1 == sdkDataModel.getAuthenticationType() || sdkDataModel.isSsoEnabled();
    }

    @Override
    public void clearPin()
    {
        AppLogger.verboseWithTag(TAG, "SITHForgot passcode button clicked");
        // Turns off the presenter's auth requirement, then opens the authentication activity in
        // login mode. Its answer arrives in onActivityResult under request code 10.
        passcodePresenter.setAuthRequired(false);
        final Intent intent = new Intent(this, SDKAuthenticationActivity.class);
        intent.putExtra("isLoginMode", true);
        startActivityForResult(intent, 10);
    }

	public void showMessage(final String message) {
        // Fragments of any other type ignore the message.
        if(currentFragment instanceof EnterPasscodeFragment) {
            ((EnterPasscodeFragment)currentFragment).resetWithHint(message);
        } else if(currentFragment instanceof SetPasscodeFragment) {
            ((SetPasscodeFragment)currentFragment).showError(message);
        }
	}

    @Override
    public int validatePin(char[] pinSequence) {
        // The intent decides, through TokenBundles.isResultFromOtherApp, whether this submission
        // counts as coming from another app.
        int result = passcodePresenter.submitPasscode(pinSequence, this, 3, getApplicationContext(), TokenBundles.isResultFromOtherApp(getIntent()));
        handleResultCode(result);
        return result;
    }

    @Override
    public int getAttemptCount() {
        // Fragments asking for getAttemptCount receive the presenter's timeout minutes.
        return passcodePresenter.getTimeoutMinutes();
    }

    @Override
    public String getPinDigits(int string) {
        return passcodePresenter.getStatusMessage(string, getApplicationContext());
    }

    @Override
    public int countDigits(char[] pinSequence) {
        return passcodePresenter.validatePasscode(pinSequence, getApplicationContext());
    }

    @Override
    public int getMaxLength()
    {
        // Fragments asking for getMaxLength receive the presenter's remaining attempts.
        return passcodePresenter.getAttemptsLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful forgot-passcode login, the user sets a new passcode in non-setup
        // mode. A failure with result code 100 shows the returned loginResult text, and every
        // other combination is ignored.
        if(resultCode == RESULT_OK)
        {
            if (requestCode == 10)
            {
                showFragment(SetPasscodeFragment.newInstance(false, isP2pSession));
            }
        }
        else
        {
            if(resultCode == 100 && requestCode == 10 && data != null) {
                showMessage(data.getStringExtra("loginResult"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean successful = false;
        // Default back handling, which can pop the fragment back stack, runs only outside
        // initialization, with a non-IDLE context, and outside a change request. currentFragment
        // is then re-read so later messages reach the screen now shown. Every other case finishes
        // the activity.
        if (!isSdkInitializing() && SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE && !isPasscodeChangeRequest()) {
            super.onBackPressed();
            currentFragment = getCurrentFragment();
            successful = true;
        }
        if(!successful) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both fields are assigned before super.onCreate, so the presenter is in place for
        // anything the base class does in its own onCreate.
        authFlowHelper = passcodePresenter = new PasscodeScreenPresenter(this);
        super.onCreate(savedInstanceState);

        setContentView(Layouts.passcode);

        // isP2pSession takes the registry's isEmpty value only when the context is past IDLE and
        // the application implements ChannelRegistry; otherwise it stays false.
        if(SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE && getApplicationContext() instanceof ChannelRegistry)
        {
            isP2pSession = ((ChannelRegistry) getApplicationContext()).isEmpty();
        }

        BrandedFragment fragment;

        // Initializing always starts on set-passcode. Otherwise the enter-passcode screen runs in
        // setup mode unless the passcode is disabled and no change was requested.
        if(isSdkInitializing())
        {
            isSetupMode = false;
            fragment = SetPasscodeFragment.newInstance(false, isP2pSession);
        }
        else
        {
            if(!passcodePresenter.isPasscodeEnabled() && !isPasscodeChangeRequest())
            {
                isSetupMode = false;
            }
            else
            {
                isSetupMode = true;
            }

            fragment = EnterPasscodeFragment.newInstance(isSetupMode, isP2pSession, passcodePresenter.getMaxAttempts());
        }
        showFragment(fragment);
    }

    @Override
    public void onResult(int state, Object additionalData)
    {
        // Every result records the credential entry time and resets the biometric key. State 2
        // ends a change session. Other states clear the session, and state 3 in setup mode moves
        // on to set-passcode instead of loading.
        dismissProgressDialog();
        sdkDataModel.getLoginSettings().setLastCredEntryTime(System.currentTimeMillis());
        org.koin.java.KoinJavaComponent.get(BiometricHelper.class).resetBiometricKey();
        if (state == 2)
        {
            passcodeSubmitted = false;
            passcodePresenter.resetPasscodeSession();
        }
        else
        {
            passcodePresenter.clearSession();

            if (state == 3 && isSetupMode)
            {
                showFragment(SetPasscodeFragment.newInstance(false, isP2pSession));
                return;
            }
        }
        // login is success
        showLoading();
    }
}
