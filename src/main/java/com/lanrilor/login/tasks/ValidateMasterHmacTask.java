/*
 * Registers the application with the server using a master HMAC key and returns the device auth
 * token it gets back. execute() builds a RegisterApplicationHmacMessage from the constructor
 * values on the first run, attaches an HMACHeader, sends the message and maps the reply onto the
 * task result. Success gives code 59 with the token as a string, a rejected reply or malformed URL
 * gives 60 with an empty payload, and no network gives 1 with a localized message.
 */
package com.lanrilor.login.tasks;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.login.net.RegisterApplicationHmacMessage;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.MalformedURLException;

/**
 * Task that can validate the master hmac key
 */
public class ValidateMasterHmacTask extends BaseTask {

    private String appId;
    private String groupId;
    private String tenantCode;
    private byte[] hmacKey;
    private String deviceUid;

    /**
     * Created on the first execute and reused afterwards, while its HMAC header is rebuilt and set
     * again on each run.
     */
    RegisterApplicationHmacMessage message;
    public ValidateMasterHmacTask(Context context, String appId, String groupId, String tenantCode, byte[] hmacKey, String deviceUid) {
        super(context);
        this.appId = appId;
        this.groupId = groupId;
        this.tenantCode = tenantCode;
        this.hmacKey = hmacKey;
        this.deviceUid = deviceUid;

    }

    private void setResult(boolean status, int resultCode, Object payLoad) {
        result.setSuccess(status);
        result.setCode(resultCode);
        result.setPayload(payLoad);
    }

    private RegisterApplicationHmacMessage createMessage() {
        // The key bytes are turned into a String with the platform default charset.
        return new RegisterApplicationHmacMessage(appId, groupId, tenantCode, new String(hmacKey), deviceUid);
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_REGISTER_BY_MASTER_HMAC";
    }

    @Override
    public TaskResult execute(){
        AppLogger.debugWithTag("ValidateMasterHmacTasks", "Executing ValidateMasterHmacTasks Task");
        if (NetworkUtility.isNetworkConnected(context)) {
            if (message == null) {
                message = createMessage();
            }
            // The header is signed over the raw key bytes, with deviceUid passed as the group id
            // and the device id read from LanriLorDevice.
            HMACHeader.Builder headBuilder = new HMACHeader.Builder();
            headBuilder.setBody(hmacKey);
            headBuilder.setGroupId(deviceUid);
            headBuilder.setDeviceUid(LanriLorDevice.getAwDeviceUid(context));
            headBuilder.setContentType(message.getContentType());
            // Built only after the message exists, because the header needs the message's content
            // type.
            HMACHeader hmacHeader = headBuilder.build();
            message.setHMACHeader(hmacHeader);
            try{
                message.send();
                AppLogger.debugWithTag("ValidateMasterHmacTasks", "response code = " + message.getResponseStatusCode());
                if(message.isSuccessful()){
                    // Logs the whole server response body at verbose level.
                    AppLogger.verboseWithTag("ValidateMasterHmacTasks", new String(message.getServerResponse()));

                    // The token bytes are decoded with the platform default charset.
                    setResult(true, 59, new String(message.getDeviceAuthToken()));

                }else{
                    setResult(false, 60, "");
                }

            }catch(MalformedURLException e) {
                AppLogger.errorWithTagAndThrowable("ValidateMasterHmacTasks", "Exception in AuthenticationRequest.", e);
                AppLogger.debugWithTag("ValidateMasterHmacTasks", "Login Successful");
                setResult(false, 60, "");
            }

        } else {
            AppLogger.debugWithTag("ValidateMasterHmacTasks", "No internet connectivity");
            setResult(false, 1, context.getString(ResourceIdsR.noInternetConnection));
        }
        return result;
    }


}
