/*
 * Asks for an email address, hands it to a RequestChain configuration lookup, and on success
 * returns the server URL and group id with RESULT_OK. The next-action view appears only while the
 * text matches the email pattern. Tapping it, or the keyboard action, validates the address. The
 * next button opens the manual server-URL screen with request code 5, whose OK result becomes this
 * activity's result. A no-network error shows a dialog, while other errors fall back to the
 * server-URL screen. Input is disabled while a lookup runs and is re-enabled on error.
 */
package com.lanrilor.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.RequestChain;
import com.lanrilor.simplifiedenrollment.views.AWEmptyTextWatcher;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.simplifiedenrollment.views.AWNextActionView;
import com.lanrilor.ui.activity.OpenSourceLicenseActivity;

/**
 * Prompt the user to enter their email address.
 */
public class SDKEmailValidationActivity extends SDKLoginBaseActivity implements View.OnClickListener, SdkContextController.ResultCallback, AWInputField.OnTextViewAction {

    private AWInputField emailField;
    private Button nextButton;
    private RequestChain emailValidator;
    private TextView privacyLink;

    /**
     * This is the default privacy page. init replaces it with the application's getPackageId value
     * when that is not empty.
     */
    private String privacyUrl = "https://www.vendor.example/help/privacy.html";

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The remaining registered view, nextActionView, starts
        // validation.
        if(v.getId() == MenuIds.nextButton){
            openServerUrlScreen();
        } else if(v.getId() == MenuIds.privacyLink){
            openPrivacyPolicy();
        } else {
            validateEmail(emailField.getEditText().getText().toString());
        }

    }

    /**
     * Open server url screen
     */
    private void openServerUrlScreen() {
        Intent serverUrlIntent = new Intent(this, SDKServerURLActivity.class);
        startActivityForResult(serverUrlIntent, 5);
    }

    /**
     * Opens the privacy policy page.
     */
    private void openPrivacyPolicy(){
        // Only opens when the application implements LaunchConfig; otherwise the click does
        // nothing.
        if (getApplicationContext() instanceof SdkContextController.LaunchConfig) {
            Intent privacyIntent = new Intent(this, OpenSourceLicenseActivity.class);
            privacyIntent.putExtra("activity_title_name", ResourceIdsR.resourceV);
            privacyIntent.putExtra("is_activity_simplified_enrollment", true);
            privacyIntent.putExtra("open_source_url", privacyUrl);
            startActivity(privacyIntent);
        }
    }

    private void validateEmail(String emailAddress) {
        // Only an empty field is rejected here. A non-empty but malformed address is still sent,
        // since the pattern only controls the next view's visibility.
        if (TextUtils.isEmpty(emailAddress)) {
            showError(getString(ResourceIdsR.resourceQ));
        } else {
            // Progress and disabled input are set before the request. onError restores them, and
            // onResult finishes instead.
            beginValidation();
            emailValidator.requestConfig(emailAddress);
        }
    }

    /**
     * Initialize the control variables references.
     */
    private void init() {
        nextButton = (Button) findViewById(MenuIds.nextButton);
        nextButton.setOnClickListener(this);
        emailField = (AWInputField) findViewById(MenuIds.emailField);
        emailField.setHint(getString(ResourceIdsR.resourceO));
        emailField.setContentDescription(getString(ResourceIdsR.resourceO));
        // logoImage and nextActionView are not declared in this class, so they come from
        // SDKLoginBaseActivity.
        logoImage = (ImageView) findViewById(MenuIds.logoImage);
        nextActionView = (AWNextActionView) findViewById(MenuIds.nextActionView);
        nextActionView.setOnClickListener(this);
        privacyLink = (TextView) findViewById(MenuIds.privacyLink);
        // The keyboard stays hidden on entry, and clearFocus below also keeps the field unfocused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        privacyLink.setOnClickListener(this);

        if (getApplicationContext() instanceof SdkContextController.LaunchConfig &&
                !TextUtils.isEmpty(((SdkContextController.LaunchConfig) getApplicationContext()).getPackageId())) {
            privacyUrl = ((SdkContextController.LaunchConfig) getApplicationContext()).getPackageId();
        }

        emailField.setOnEditorActionListener(new AWInputField.NextActionEditorListener(this, nextActionView));

        emailField.addTextChangedListener(new AWEmptyTextWatcher(nextActionView, emailField){
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {

                    ScrollView scrollView = (ScrollView) SDKEmailValidationActivity.this.findViewById(MenuIds.formScrollView);
                    scrollView.scrollTo(0, scrollView.getBottom());

                    SDKEmailValidationActivity.this.emailField.getEditText().requestFocus();
                    SDKEmailValidationActivity.this.nextActionView.setVisibility(View.VISIBLE);
                } else {
                    SDKEmailValidationActivity.this.nextActionView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // This activity is the callback, so the lookup ends in onResult or onError.
        emailValidator = new RequestChain(this);
        emailField.getEditText().clearFocus();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.emailValidation);
        init();
    }

    @Override
    public void onResult(int requestId, Object result) {
        Intent data = new Intent();
        // The result must be a Pair with the server URL first and the group id second. Any other
        // type fails the cast.
        androidx.core.util.Pair urlAndGroupId = (androidx.core.util.Pair) result;
        // Extra keys "server_url" and "group_id" are what the caller reads, the same ones
        // SDKServerURLActivity's forwarded result is expected to carry.
        data.putExtra("server_url", (String) urlAndGroupId.first);
        data.putExtra("group_id", (String) urlAndGroupId.second);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onError(LanriLorSDKException saSDKException) {
        hideProgressAndEnableInput();
        // Only SDK_CONTEXT_NO_NETWORK shows an error. Every other status sends the user to manual
        // server entry.
        switch (saSDKException.getStatusCode()) {
            case SDK_CONTEXT_NO_NETWORK:
                showError(getString(ResourceIdsR.resourceY0));
                break;
            default:
                openServerUrlScreen();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result, such as a cancel from the server-URL screen, leaves this screen up as
        // it was.
        if ((requestCode == 5) && (resultCode == RESULT_OK)) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onAction(TextView v) {
        validateEmail(emailField.getEditText().getText().toString());
    }

    /**
     * Start next operation of email validation.
     */
    private void beginValidation() {
        nextActionView.showProgress(true);
        disableInput();
    }

    /**
     * Enables user input fields
     */
    private void enableInput() {
        emailField.setEnabled(true);
        emailField.requestFocus();
        nextButton.setEnabled(true);
    }

    /**
     * Disables the email field and the button, and moves focus to the next action view.
     */
    private void disableInput() {
        emailField.setEnabled(false);
        nextButton.setEnabled(false);
        // Focus moves to the next-action view so it does not stay on the disabled field.
        nextActionView.requestFocus();
    }

    private void hideProgressAndEnableInput(){
        nextActionView.showProgress(false);
        enableInput();
    }

    private void showError(String errorMessage) {
        if (inForeground) {
            DialogHelper.showErrorInfoDialog(getString(ResourceIdsR.resourceLowerV0), errorMessage, this);
        }
    }
}
