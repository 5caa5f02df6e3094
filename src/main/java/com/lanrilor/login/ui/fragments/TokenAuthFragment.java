/*
 * Asks for a single token, submits it through a StartupChain and reacts to the outcome in onResult
 * and onError. setupViews wires the token field, the next action and the cancel button, and
 * creates the chain. Submitting disables input, builds an AuthRequest from an empty username, the
 * token characters and request code 3, and hands it to checkCompliance. On an invalid token, the
 * chain's attempt range decides between clearing app data, retrying and reporting the attempts
 * left.
 */
package com.lanrilor.login.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.login.Credentials2;
import com.lanrilor.login.ui.contract.SignInFormView;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.chain.StartupChain;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.AuthRequest;
import com.lanrilor.simplifiedenrollment.views.AWEmptyTextWatcher;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

import androidx.core.view.ViewCompat;

public class TokenAuthFragment extends BasePasscodeFragment {

    private AWInputField tokenField;
    private Button cancelButton;
    /**
     * The host activity, cast in onAttach without a type check; it receives the loading, error,
     * title, retry and clear-app-data requests.
     */
    private SignInFormView listener;
    /**
     * Created again each time setupViews runs; its checkCompliance sends the token, and its range
     * drives the retry handling in onError.
     */
    private StartupChain taskHelper;

    private final String TAG = TokenAuthFragment.class.getSimpleName();

    /**
     * tokenOnly travels in the arguments bundle and is read back in onViewCreated rather than
     * stored on the instance.
     */
    public static TokenAuthFragment newInstance(boolean tokenOnly) {
        TokenAuthFragment fragment = new TokenAuthFragment();
        Bundle bundle =  new Bundle(1);
        bundle.putBoolean("token_only", tokenOnly);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupViews(View root) {
        nextActionView = root.findViewById(MenuIds.nextAction);
        nextActionView.setOnClickListener(submitClickListener);

        tokenField = root.findViewById(MenuIds.firstInput);
        tokenField.setHint(getString(ResourceIdsR.tokenHint));
        tokenField.setContentDescription(getString(ResourceIdsR.tokenHint));
        tokenField.setMaxLength(513);
        tokenField.setInputMode(AWInputField.INPUT_MODE.PASSWORD_TEXT);
        tokenField.addTextChangedListener(new AWEmptyTextWatcher(nextActionView, tokenField));
        // The keyboard action goes through NextActionEditorListener together with the next action
        // view.
        tokenField.setOnEditorActionListener(new AWInputField.NextActionEditorListener(
                this, nextActionView));

        ViewCompat.setImportantForAutofill(tokenField, 8);

        cancelButton = root.findViewById(MenuIds.cancelButton);

        cancelButton.setOnClickListener(cancelClickListener);

        taskHelper = new StartupChain(this);
    }

    /**
     * Input is disabled before the token is read and sent, so it cannot be edited while the
     * request is pending.
     */
    private void onSubmitClicked(View v) {
        disableInput();
        submitPasscode();
    }

    private void onCancelClicked(View v) {
        // Cancel hands control to the activity's back handling.
        getActivity().onBackPressed();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = (SignInFormView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(Layouts.tokenAuth, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        boolean tokenOnly = false;

        Bundle arguments = getArguments();

        if(arguments != null)
        {
            tokenOnly = arguments.getBoolean("token_only");
        }
        setupViews(view);

        // When tokenOnly is set, the cancel button is removed from the layout with GONE.
        if(tokenOnly) {
            cancelButton.setVisibility(View.GONE);
        }
        tokenField.requestFocus();
    }

    @Override
    public void onResult(int requestCode, Object data) {
        listener.showLoading();
    }

    @Override
    public void onError(LanriLorSDKException ex) {
        super.onError(ex);

        // Once the fragment is no longer ready, nothing else happens; in every other case the
        // token field is cleared first.
        if (!isFragmentReady())
            return;

        tokenField.getEditText().setText("");

        AppLogger.verboseWithTag(TAG, "SITHToken authentication failed");

        // An unknown-format failure returns after the field is cleared, without showing a message.
        if(ex.getStatusCode() == SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT)
            return;

        // getRange gives a start and end pair. When end is positive, start at or past end requests
        // clearing app data, exactly one attempt left calls onRetry, and more shows the count; for
        // example, start 3 and end 5 leave 2 and show the attempts-left message with 2. When end
        // is 0 or below, the generic message below is used.
        if(ex.getStatusCode() == SDKStatusCode.SDK_AUTH_ENDPOINT_INVALID_TOKEN)
        {
            int start = (Integer) taskHelper.getRange().first;
            int end = (Integer) taskHelper.getRange().second;
            if(end > 0) {

                if (start >= end) {
                    listener.onClearAppDataRequested();
                } else {
                    int retriesLeft = end - start;
                    if (retriesLeft == 1)
                        listener.onRetry();
                    else
                        listener.showError(getString(ResourceIdsR.tokenAttemptsLeft, retriesLeft));
                }
                return;
            }
        }

        // Every other status code is mapped to text by getErrorMessage from the base class.
        String errorMsg = getErrorMessage(ex.getStatusCode());

        listener.showError(errorMsg);

    }

    @Override
    protected void submitPasscode() {
        Editable text = tokenField.getEditText().getText();

        // The token is read into a char array through SecureWiper rather than into a String.
        char[] pass = SecureWiper.toCharArray(text, 101);

        if (ArrayUtils.isEmpty(pass)) {
            listener.showTitle(getActivity().getString(ResourceIdsR.tokenEmptyError));
        } else {
            AppLogger.debugWithTag(TAG, "Adding token validation task to queue");
            nextActionView.showProgress(true);

            // The username is empty for token login; request code 3 is used here, while username
            // and password login uses 2.
            AuthRequest tokenRequest =
                    new AuthRequest(new Credentials2("", pass), 3);
            taskHelper.checkCompliance(tokenRequest);
        }
    }

    @Override
    protected void disableInput() {
        // Focus moves off the token field, first to the next action and then to the field's
        // parent, before the field is disabled.
        nextActionView.requestFocus();
        ((View) tokenField.getParent()).requestFocus();
        tokenField.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    @Override
    protected void enableInput() {
        tokenField.setEnabled(true);
        cancelButton.setEnabled(true);
        tokenField.getEditText().requestFocus();
    }

    /**
     * Field initializers run at construction, so these listeners exist before setupViews attaches
     * them.
     */
    private View.OnClickListener submitClickListener = v -> onSubmitClicked(v);
    private View.OnClickListener cancelClickListener = v -> onCancelClicked(v);
}
