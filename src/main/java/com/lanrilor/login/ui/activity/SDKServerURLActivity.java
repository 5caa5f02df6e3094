/*
 * Enrollment screen that collects a server URL and a group id, typed by the user, prefilled from
 * stored enrollment config, or read from a QR code. Input goes through validateAndEnroll or
 * enrollWithQrCode to a RequestChain. The chain reports through onResult, which returns RESULT_OK
 * and finishes, or through onError, which maps the status to a dialog and re-enables the form.
 * Results from the QR scanner and from request code 2 are only stored as pendingAction in
 * onActivityResult and are run in onPostResume once the activity is resumed. Scanning first goes
 * through a runtime camera permission request.
 */
package com.lanrilor.login.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.ui.dialog.SDKDialog;
import com.lanrilor.qrcode.ui.QRCodeCaptureActivity;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.RequestChain;
import com.lanrilor.simplifiedenrollment.views.AWEmptyTextWatcher;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.simplifiedenrollment.views.AWNextActionView;
import com.lanrilor.util.AppLogger;
import com.google.android.material.snackbar.Snackbar;

public class SDKServerURLActivity extends SDKLoginBaseActivity implements View.OnClickListener, SdkContextController.ResultCallback
{
    private static final String TAG = "SDKServerURLActivity";
    /**
     * Request code for the scanner result handled in onActivityResult; code 101 below is used only
     * for the permission callback.
     */
    private static final int REQUEST_CODE_QR_CAPTURE = 1;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 101;

    /**
     * Values for pendingAction: nothing queued, a scanned code to submit, or a URL and group id to
     * validate.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_SCAN = 1;
    private static final int ACTION_LOGIN = 2;

    // Contains pending action for processing in onPostResume
    private int pendingAction = ACTION_NONE;
    private String groupId;
    private String serverUrl;
    private String scanResult;
    private TextView qrButton;
    private ScrollView formScrollView;
    private RequestChain enrollmentRequester;
    private TextWatcher emptyWatcher;

    private AWInputField groupIdField;
    private AWInputField urlField;

    private void openAppSettings(View v) {
        // Opens the system application settings so the user can grant camera access after denying
        // it. Request code 0 matches no branch in onActivityResult, so returning from settings
        // triggers nothing here.
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS), 0);
    }

    private void requestCameraPermission() {
        // If the permission is already granted, the scanner opens at once; otherwise
        // onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(SDKServerURLActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SDKServerURLActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            openQrScanner();
        }
    }

    private void setFormEnabled(boolean enabled) {
        // When disabling, focus moves to the action view and then to the URL field's parent, so it
        // does not stay inside a field about to be disabled. When enabling, focus returns to the
        // URL field.
        if(!enabled) {
            nextActionView.requestFocus();
            ((View)urlField.getParent()).requestFocus();
        } else {
            urlField.requestFocus();
        }
        urlField.setEnabled(enabled);
        groupIdField.setEnabled(enabled);
        qrButton.setEnabled(enabled);
    }

    private void showLoading() {
        if(inForeground)
        {
            nextActionView.showProgress(true);
            setFormEnabled(false);
        }
    }

    private void showCameraDeniedMessage() {
        // An indefinite snackbar stays until the user dismisses it or taps Settings.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(ResourceIdsR.cameraPermissionDenied), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(ResourceIdsR.settingsAction), this::openAppSettings);
        snackbar.show();
    }

    private void openQrScanner() {
        final Intent qrCaptureIntent = new Intent(getApplicationContext(), QRCodeCaptureActivity.class);
        startActivityForResult(qrCaptureIntent, REQUEST_CODE_QR_CAPTURE);
    }

    private void enrollWithQrCode(final String qrCode){
        showLoading();
        // The scanned text is passed on as is; it is null if the scanner returned no SCAN_RESULT
        // extra.
        enrollmentRequester.requestUpdate(qrCode);
    }

    private void validateAndEnroll(final String serverUrl, final String groupId) {
        final int errorMessageId;
        // TextUtils.isEmpty treats null as empty, which matters for values taken from intent
        // extras. Example: URL "a" with group id "" skips the first test, fails the second, and
        // shows groupIdRequired. Only when both are non-empty is the form locked and the values
        // saved.
        if(TextUtils.isEmpty(serverUrl)) {
            errorMessageId = ResourceIdsR.serverUrlRequired;
        } else if(!TextUtils.isEmpty(groupId)) {
            showLoading();
            enrollmentRequester.saveValues(serverUrl, groupId);
            return;
        } else {
            errorMessageId = ResourceIdsR.groupIdRequired;
        }
        showError(getString(errorMessageId));
    }

    /**
     * This assigns the base class's logoImage and nextActionView, which branding needs. The text
     * watcher is attached before populateFromEnrollmentConfig, so prefilled values reach it too.
     */
    private void init() {
        formScrollView = (ScrollView)findViewById(MenuIds.formScroll);
        urlField = (AWInputField)findViewById(MenuIds.serverUrlField);
        urlField.setHint(getString(ResourceIdsR.serverUrlHint));
        urlField.setContentDescription(getString(ResourceIdsR.serverUrlHint));

        groupIdField = (AWInputField)findViewById(MenuIds.groupIdField);
        groupIdField.setHint(getString(ResourceIdsR.groupIdHint));
        groupIdField.setContentDescription(getString(ResourceIdsR.groupIdHint));
        groupIdField.getEditText().setImeActionLabel("GO", EditorInfo.IME_ACTION_GO);

        logoImage = (ImageView)findViewById(MenuIds.logoImage);

        nextActionView = (AWNextActionView)findViewById(MenuIds.nextAction);
        nextActionView.setAction(getString(ResourceIdsR.nextLabel));
        nextActionView.setOnClickListener(this);

        emptyWatcher = new AWEmptyTextWatcher(formScrollView, nextActionView, urlField, groupIdField);
        urlField.addTextChangedListener(emptyWatcher);
        groupIdField.addTextChangedListener(emptyWatcher);
        groupIdField.setOnEditorActionListener(this::onEditorSubmit);

        qrButton = (TextView) findViewById(MenuIds.qrCodeButton);
        // When DialogHelper.hasCameraAndLandscape is false, the QR button is hidden and gets no
        // listener.
        if(!DialogHelper.hasCameraAndLandscape(getApplicationContext())) {
            qrButton.setVisibility(View.GONE);
        } else {
            qrButton.setOnClickListener(this);
        }

        enrollmentRequester = new RequestChain(this);
        urlField.requestFocus();
        populateFromEnrollmentConfig();
    }

    private void hideLoading() {
        if(inForeground)
        {
            nextActionView.showProgress(false);
        }
    }

    private void showError(String message) {
        // When the activity is not in the foreground, neither the dialog nor the re-enabling
        // happens, and the form stays as it was.
        if(inForeground)
        {
            DialogHelper.showErrorInfoDialog(getString(ResourceIdsR.errorDialogTitle), message, this);
            setFormEnabled(true);
        }
    }

    private boolean onEditorSubmit(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only GO or NEXT submits, and only while the next action is visible. Returning false for
        // anything else lets the field's default editor handling run.
        if((actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) && nextActionView.getVisibility() == View.VISIBLE) {
            validateAndEnroll(urlField.getEditText().getText().toString(), groupIdField.getEditText().getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void onError(final LanriLorSDKException error) {

        // Progress is hidden before the status is mapped. EMM_ACCESS_REQUIRED returns without
        // calling showError, so the form is not re-enabled on that path.
        hideLoading();
        final int errorMessageId;
        final String message;

        switch (error.getStatusCode()){
            case SDK_CONTEXT_NO_NETWORK:
                errorMessageId = ResourceIdsR.noNetworkError;
                message = getString(errorMessageId);
                break;
            case SDK_CONTEXT_URL_NOT_VALID:
                errorMessageId = ResourceIdsR.invalidServerUrl;
                message = getString(errorMessageId);
                break;
            case SDK_CONTEXT_GROUP_VALIDATION_FAILED:
                errorMessageId = ResourceIdsR.groupValidationFailed;
                message = getString(errorMessageId);
                break;
            case SDK_CONTEXT_VALIDATE_QR_CODE_FAILED:
                errorMessageId = ResourceIdsR.qrCodeValidationFailed;
                message = getString(errorMessageId);
                break;
            case SDK_CERT_PINNING_FAILED:
                errorMessageId = ResourceIdsR.certPinningFailed;
                message = getString(errorMessageId);
                break;
            case EMM_ACCESS_REQUIRED:
                dismissAnyDialog();
                showDialog(SDKDialog.Type.INFO, getString(ResourceIdsR.emmAccessTitle), getString(ResourceIdsR.emmAccessMessage), false);
                return;
            default:
                // any other error shows a generic message with the status code
                errorMessageId = ResourceIdsR.unknownErrorWithCode;
                message = getString(errorMessageId, String.valueOf(error.getStatusCode().getCode()));
                break;
        }

        showError(message);
    }

    public boolean populateFromEnrollmentConfig()
    {
        // The data model comes from Koin. Fields are filled only when the stored config is valid;
        // otherwise they are left untouched and the data source is logged. init ignores the return
        // value.
        SDKDataModel dataModel = org.koin.java.KoinJavaComponent.get(SDKDataModel.class);
        String serverUrl = dataModel.getServerUrl();
        String groupId = dataModel.getGroupId();

        if(dataModel.isEnrollmentConfigValid())
        {
            urlField.setText(serverUrl);
            groupIdField.setText(groupId);
            AppLogger.infoWithTag(TAG, "Populated View using EnrollmentConfig data");
            return true;
        }

        AppLogger.infoWithTag(TAG, "EnrollmentConfig data is invalid with data source" + dataModel.getDataSource());
        return false;
    }

    @Override
    public boolean isAuthFlowEnabled() {
        // Always true, so the base class's onCreate gate never sends this screen back to the
        // splash.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only stores the values. The enrollment request itself runs in onPostResume, after the
        // activity has resumed.
        if (requestCode == REQUEST_CODE_QR_CAPTURE && resultCode == RESULT_OK) {
            pendingAction = ACTION_SCAN;
            scanResult = intent.getStringExtra("SCAN_RESULT");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            pendingAction = ACTION_LOGIN;
            serverUrl = intent.getStringExtra("server_url");
            groupId = intent.getStringExtra("group_id");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has already started finishing the activity.
        supportFinishAfterTransition();
    }

    @Override
    public void onClick(View v)
    {
        // Any click not from the QR button, including the next-action view's, submits both fields.
        if(v.getId() == MenuIds.qrCodeButton)
        {
            requestCameraPermission();
        }
        else
        {
            validateAndEnroll(urlField.getEditText().getText().toString(), groupIdField.getEditText().getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.serverUrl);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Resetting to ACTION_NONE afterwards ensures each stored result is acted on once, not on
        // every later resume.
        if (pendingAction == ACTION_SCAN) {
            enrollWithQrCode(scanResult);
        } else if (pendingAction == ACTION_LOGIN) {
            validateAndEnroll(serverUrl, groupId);
        }
        pendingAction = ACTION_NONE;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, does nothing.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        AppLogger.verbose(TAG + " Login: SplashActivity: camera permission get accept");
                        openQrScanner();
                    } else {
                        showCameraDeniedMessage();
                        AppLogger.verbose(TAG + " Login: SplashActivity: camera permission get deny");
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onResult(int state, Object additionalData)
    {
        // state and additionalData are not used; any successful chain result closes the screen
        // with RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
