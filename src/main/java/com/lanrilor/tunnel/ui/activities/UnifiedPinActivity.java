/*
 * Unlocks the app through the enrolled anchor app once a PIN token is ready. onCreate queues a
 * Callable that waits for the token. The wait uses the timeout, time unit and retry count from the
 * token service's timeout policy. The success callback checks the token. It either launches the
 * anchor app's login or passcode screen, or clears the locked flag and closes. A successful return
 * from the anchor login clears the locked flag and opens home; any other result just finishes.
 */
package com.lanrilor.tunnel.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.p2p.TimeoutPolicy;
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.ui.activities.main.HomeActivity;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import app.taskqueue.SuccessCallback;
import app.taskqueue.HttpRequestHelper;

import java.util.concurrent.Callable;

/*
 * Unlocks the app through the anchor app's login screen once a PinToken is available.
 */
public class UnifiedPinActivity extends Activity
{
    private void onTokenResponse (PinToken tokenResponse)
    {
        // Only a non-null token that is not yet complete leads to the anchor login; a null token
        // and a complete token both take the else branch.
        if (tokenResponse != null && !tokenResponse.isComplete ())
        {
            SdkLoginSettings loginSettings = SdkLoginSettings.getInstance(tokenResponse,
                                                                          SdkContextHolder.getInstance().getConfiguration(),
                                                                          BaseSdkApplication.getInstance().getApplicationContext());
            // Auth type 1 gives code 9 and any other type gives 8; launchAnchorLogin maps 8 to the
            // authentication action and every other value to the passcode action.
            int anchorRequestCode = loginSettings.getAuthType() == 1 ? 9 : 8;
            launchAnchorLogin(anchorRequestCode);
        }
        else
        {
	          //Reset the value of the unlock app
            VpnLogger.error("UPA: Token response is empty");
            // The locked flag is cleared before closing, so the app is left marked unlocked on
            // this path.
            PreferenceStore.getInstance().putBoolean("AnchorAppLocked", false);
            finish();
        }
    }

    /**
     * Helper to request a PinToken instance so that the anchor app's login manager can perform unlock.
     */
    private void requestUnifiedPinToken ()
    {
        // The token wait is wrapped in a Callable given to the helper's "PBEChannelChange"
        // channel, and its result reaches onTokenResponse through the success callback.
        HttpRequestHelper.getInstance().addChannel("PBEChannelChange", new Callable<PinToken>()
        {
            @Override
            public PinToken call() throws Exception
            {
                TokenService tokenService = BaseSdkApplication.getInstance().getTokenService();
                final TimeoutPolicy timeoutPolicy = TimeoutPolicyProvider
                        .getPolicy(BaseSdkApplication.getInstance().getApplicationContext());
                final String policyClientName = tokenService.getId();
                // All three policy values are looked up under the token service's id.
                return tokenService.awaitTokenReady(timeoutPolicy.getTimeout(policyClientName),
                                                    timeoutPolicy.getTimeUnit(policyClientName),
                                                    timeoutPolicy.getRetryCount(policyClientName));
            }
        }).addSuccessCallback(new SuccessCallback<PinToken>()
        {
            @Override
            public void onSuccess(PinToken tPinToken)
            {
                UnifiedPinActivity.this.onTokenResponse(tPinToken);
            }
        });
    }

    public static final void launch(final Activity activityToLaunchFrom){
        Intent intent = new Intent(activityToLaunchFrom,UnifiedPinActivity.class);
        activityToLaunchFrom.startActivity(intent);
    }
    public void launchAnchorLogin(int requestCode)
    {
        // The action is built from the enrolled anchor app's package name plus an activity suffix,
        // so the login opens in whichever anchor app is enrolled now.
        String anchorInitIntentAction =
                SDKManager.getCurrentEnrolledAnchorAppPackage(
                        BaseSdkApplication.getInstance().getApplicationContext())
                        + (requestCode == 8
                        ? ".login.SDKAuthenticationActivity.INIT"
                        : ".login.SDKPasscodeActivity.INIT");
        Intent loginIntent = new Intent(anchorInitIntentAction);
        loginIntent.putExtra("init_result_from_other_aw_app", true);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Codes 8 and 9 are both sent as 1729, so onActivityResult cannot tell which screen was
        // shown.
        startActivityForResult(loginIntent, 1729);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        VpnLogger.info("UPA: Request Code: " + requestCode + " Result Code: " + resultCode);
        // Only RESULT_OK with request code 1729 unlocks; a cancel or any other code leaves the
        // locked flag as it is and just closes.
        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
            case 1729:
                PreferenceStore.getInstance().putBoolean("AnchorAppLocked", false);
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                break;
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestUnifiedPinToken();
    }
}
