/*
 * Shared base for passcode screens. It turns the keyboard's action key into a passcode submission,
 * unlocks input again after SDK errors, maps SDK status codes to message strings, and decides
 * whether biometric unlock is offered. Subclasses supply disableInput, enableInput and
 * submitPasscode: onAction calls disableInput then submitPasscode, and onError ends with
 * enableInput, so a rejected submission reopens the field. The biometricCallback field routes
 * prompt outcomes to onBiometricResult for subclasses to override, except a missing-biometrics
 * error, which asks the helper to prompt enrollment instead.
 */
package com.lanrilor.login.ui.fragments;

import android.content.Context;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.biometric.BiometricHelper;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.simplifiedenrollment.views.AWInputField;

import org.koin.java.KoinJavaComponent;

/**
 * Base Fragment for SDK enrollment screen.
 * Implements SdkContext.ResultCallback to override it's onError methods with general implementation and
 * registers for onAction listener from AWInputfieldOnAction callback on Enter key action on keyboard and
 * handles it with abstract submitPasscode() method to be implemented in subclasses
 */
public abstract class BasePasscodeFragment extends BrandedFragment implements
                                                                    AWInputField.OnTextViewAction,
                                                                    SdkContextController.ResultCallback {

    /**
     * Resolved from the Koin container when the instance is created; subclasses use it for
     * prompts, cancellation and key-state checks, and shouldShowBiometric uses it for
     * canAuthenticate.
     */
    protected BiometricHelper sdkHelper = KoinJavaComponent.get(BiometricHelper.class);

    /**
     * Empty by default, so SdkContextController results are ignored unless a subclass overrides
     * this.
     */
    @Override
    public void onResult(int result, Object resultData) {
        // will be overriden
    }

    @Override
    public void onAction(TextView v) {
        // Keyboard actions that arrive after the fragment has left its activity are dropped,
        // because disableInput and submitPasscode touch the activity and its views.
        if (!isFragmentReady())
            return;
        // Input is locked before the submission starts so the passcode cannot be sent again while
        // it is being checked; onError or the subclass unlocks it.
        disableInput();
        submitPasscode();
    }

    @Override
    public void onError(LanriLorSDKException error) {

        if (!isFragmentReady())
            return;
        // The next-action spinner is stopped whether or not a dialog follows.
        nextActionView.showProgress(false);

        if (isVisible()) {
            // Only an SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT error on a visible fragment opens the
            // wipe confirmation; a null error, as subclasses pass after a rejected passcode, just
            // unlocks input.
            if (error != null && error.getStatusCode() == SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT) {
                DialogHelper.showWipeConfirmation(ClearReasonCode.APP_INITIALIZATION_FAILED, getActivity());
            }
        }

        enableInput();
    }

    protected abstract void disableInput();

    protected abstract void enableInput();

    /**
     * Looks the status code up in a fixed table of message resources; any code not listed gets
     * errorUnknown. A null code throws from the enum switch.
     */
    protected String getErrorMessage(SDKStatusCode statusCode) {
        int resId;
        switch (statusCode) {
            case SDK_SERVER_COMMUNICATION_FAILED:
                resId = ResourceIdsR.errorServerCommunication;
                break;
            case SDK_CERT_PINNING_FAILED:
                resId = ResourceIdsR.errorCertPinning;
                break;
            case SDK_CONTEXT_NO_NETWORK:
                resId = ResourceIdsR.errorNoNetwork;
                break;
            case SDK_AUTH_ENDPOINT_INVALID_CREDS:
                resId = ResourceIdsR.errorInvalidCredentials;
                break;
            case SDK_AUTH_ENDPOINT_ACCOUNT_LOCKED:
                resId = ResourceIdsR.errorAccountLocked;
                break;
            case SDK_AUTH_ENDPOINT_DEVICE_NOT_MDM_ENROLLED:
                resId = ResourceIdsR.errorDeviceNotEnrolled;
                break;
            case SDK_AUTH_ENDPOINT_DEVICE_NOT_FOUND:
                resId = ResourceIdsR.errorDeviceNotFound;
                break;
            case SDK_AUTH_ENDPOINT_INVALID_TOKEN:
                resId = ResourceIdsR.errorInvalidToken;
                break;
            case SDK_AUTH_ENDPOINT_INACTIVE_ACCOUNT:
                resId = ResourceIdsR.errorInactiveAccount;
                break;
            case SDK_AUTH_ENDPOINT_CONFIGURATION_ERROR:
                resId = ResourceIdsR.errorConfiguration;
                break;
            case SDK_UDID_UPGRADE_ERROR:
                resId = ResourceIdsR.errorUdidUpgrade;
                break;
            default:
                resId = ResourceIdsR.errorUnknown;
                break;
        }
        return getString(resId);
    }

    /**
     * True only while the fragment is attached to an activity; callbacks use it to ignore late
     * events.
     */
    protected boolean isFragmentReady() {
        return getActivity() != null && isAdded();
    }

    protected abstract void submitPasscode();

    /**
     * All four must hold: the app's notifier has a stored token, the launching intent carries no
     * token bundle, the mode equals 2, and the helper reports the device can authenticate. The
     * application context must implement UnifiedPinComponents, or the cast throws
     * ClassCastException.
     */
    protected boolean shouldShowBiometric(int unifiedPinMode) {
        Context appContext = getContext().getApplicationContext();
        return ((UnifiedPinComponents) appContext).getNotifier().hasStoredToken() && !TokenBundles.containsToken(getActivity().getIntent()) &&
                unifiedPinMode == 2 && sdkHelper.canAuthenticate(appContext);
    }

    protected BiometricPrompt.AuthenticationCallback biometricCallback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // With no biometrics enrolled the user is sent to enrollment, and the subclass hears
            // nothing.
            if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                sdkHelper.promptEnrollmentIfNeeded(getContext());
            } else {
                onBiometricResult(false, errorCode);
            }
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            // A success always reports error code 0.
            onBiometricResult(true, 0);
        }
    };

    /**
     * Receives every biometric outcome except the no-biometrics case; does nothing here.
     */
    protected void onBiometricResult(boolean success, int errorCode) {
        // will be overriden
    }
}
