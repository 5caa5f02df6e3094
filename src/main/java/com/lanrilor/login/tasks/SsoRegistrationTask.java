/*
 * Makes sure the SDK data model holds an HMAC key. It asks the SDK's secure app service for one,
 * keyed by device UID, only when the stored secret is empty. The result is code 61 on success,
 * whether the key was fetched or already present. It is -1 with a failure message when the service
 * returns an empty value, and 62 when the SDK throws.
 */
package com.lanrilor.login.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.DeviceServiceHelper;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.Base64Encoder;

/**
 * Task that registers the SSO session by fetching the HMAC key through the SDK when none is stored yet.
 */
public class SsoRegistrationTask extends BaseTask {

    private final String tag = SsoRegistrationTask.class.getSimpleName();

    /**
     * The SDK manager, app info and device UID are filled in lazily on the first run that needs a
     * key and reused by later runs.
     */
    private SDKManager sdkManager = null;
    private DeviceServiceHelper secureAppInfo = null;
    private SharedPreferences preferences = null;
    private String deviceUid = null;
    private SDKDataModel sdkDataModel = null;

    public SsoRegistrationTask(Context context){
        super(context);
        // The data model comes from the Koin container at construction, so the check and update
        // below act on that instance.
        sdkDataModel = org.koin.java.KoinJavaComponent.get(SDKDataModel.class);
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_SSO_REGISTRATION";
    }

    @Override
    public TaskResult execute() {
        try {
            AppLogger.infoWithTag(tag, "SSO Session Registration started.");

            if (preferences == null) {
                preferences = SdkContextHolder.getInstance().getSettingsPreferences();
            }

            if (Base64Encoder.isEmptyBytes(sdkDataModel.getHmacSecret())) {

                if (sdkManager == null) {
                    sdkManager = SDKManager.init(context);
                }

                if (secureAppInfo == null) {
                    secureAppInfo = sdkManager.getSecureAppInfo();
                }

                if (deviceUid == null) {
                    deviceUid = LanriLorDevice.getAwDeviceUid(context);
                }

                // The second argument is passed as true; an empty or null reply is treated as
                // failure.
                String hmac = secureAppInfo.getConfigValue(deviceUid, true);

                if (TextUtils.isEmpty(hmac)) {
                    result.setSuccess(false);
                    result.setPayload(context.getString(ResourceIdsR.hmacFetchFailed));
                    result.setCode(-1);
                    return result;
                } else {
                    AppLogger.infoWithTag(tag, "HMAC fetched successfully.");
                    // String.getBytes() uses the platform default charset to turn the key text
                    // into bytes.
                    sdkDataModel.setHmacKey(hmac.getBytes());
                }
            } else {
                AppLogger.infoWithTag(tag, "HMAC is already present");
            }

            // This success path sets no payload, only the flag and code 61.
            result.setSuccess(true);
            result.setCode(61);

        } catch (LanriLorSDKException e) {
            AppLogger.errorWithTagAndThrowable(tag, "Exception occurred while registering SSO Session", e);

            result.setSuccess(false);
            result.setCode(62);
            result.setPayload(context.getString(ResourceIdsR.ssoRegistrationFailed));
        }

        AppLogger.infoWithTag(tag, "SSO Session Registration completed.");
        return result;
    }
}
