/*
 * Asks the server which login type applies to the given credentials and reports it as a task
 * result. execute tries the newer check message first and falls back to the older one only when
 * the newer endpoint answers HTTP 404. The login type from either reply is mapped by
 * processResponse. Codes are 1 offline, 2 username/password, 3 token, 4 with a redirect URL, and
 * 19 for failure.
 */
package com.lanrilor.login.tasks;

import android.content.Context;

import com.lanrilor.auth.saml.LoginTypeCheckMessage;
import com.lanrilor.auth.saml.LoginTypeCheckMessageV2;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class LoginTypeCheckTask extends BaseTask {

    /**
     * Both messages are created lazily in execute and kept, so running the task again resends the
     * same message objects.
     */
    private LoginTypeCheckMessage loginTypeCheckMessage;
    private LoginTypeCheckMessageV2 loginTypeCheckMessageV2;

    private String url, username, password, domain;

    public LoginTypeCheckTask(Context context, String url, String username, String password, String domain) {
        super(context);
        this.url = url;
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_LOGIN_TYPE";
    }

    private void setResult(boolean isSuccess, int resultCode, Object resultPayload) {
        result.setSuccess(isSuccess);
        result.setCode(resultCode);
        result.setPayload(resultPayload);
    }

    /**
     * Maps the login type to the result: -1 is failure 19, 2 and 3 succeed with a log text, and 4
     * succeeds with a redirect URL. Any other value sets nothing, so the result keeps whatever it
     * held before.
     */
    private void processResponse(int responseCode) {
        AppLogger.debugWithTag("LoginTypeCheckTask", "processResponse() called with: authType = [" + responseCode + "]");
        String logMessage = null;
        if (responseCode == -1) {
            setResult(false, 19, context.getString(ResourceIdsR.loginTypeCheckFailed));
            return;
        } else if (responseCode == 2) {
            logMessage = "proceeding login with username password type authentication";
            setResult(true, 2, logMessage);
            return;
        } else if (responseCode == 3) {
            logMessage = "proceeding login with token type authentication";
            setResult(true, 3, logMessage);
            return;
        } else if (responseCode == 4) {
            // The redirect comes from the newer message when it answered 200, otherwise from the
            // older one when it answered 401. If neither applies, the payload is null but the
            // result is still success with code 4.
            String redirectUrl = null;
            if (loginTypeCheckMessageV2.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                redirectUrl = loginTypeCheckMessageV2.getRedirectUrl();
            } else if (loginTypeCheckMessage.getResponseStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED ) {
                redirectUrl = loginTypeCheckMessage.getRedirectUrl();
            }
            setResult(true, 4, redirectUrl);
        }
    }

    @Override
    public TaskResult execute() {
        AppLogger.debugWithTag("LoginTypeCheckTask", "LoginTypeCheck Task started");
        if (!NetworkUtility.isNetworkConnected(context)) {
            AppLogger.debugWithTag("LoginTypeCheckTask", "No internet connectivity");
            setResult(false, 1, context.getString(ResourceIdsR.noInternetConnection));
            return result;
        }

        try {
            if(loginTypeCheckMessageV2 == null) {
                loginTypeCheckMessageV2 = new LoginTypeCheckMessageV2(url, username, password, domain);
            }
            // A received reply ends the task here; a status other than 404 without a reply skips
            // the fallback and ends in code 19.
            loginTypeCheckMessageV2.send();
            if (loginTypeCheckMessageV2.isResponseReceived()) {
                processResponse(loginTypeCheckMessageV2.getLoginType());
                AppLogger.debugWithTag("LoginTypeCheckTask", "task result: " + result);
                return result;
            } else if( loginTypeCheckMessageV2.getResponseStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                if(loginTypeCheckMessage == null) {
                    loginTypeCheckMessage = new LoginTypeCheckMessage(url, username, password, domain);
                }
                loginTypeCheckMessage.send();
                if( loginTypeCheckMessage.isResponseReceived() ) {
                    processResponse(loginTypeCheckMessage.getLoginType());
                    AppLogger.debugWithTag("LoginTypeCheckTask", "task result: " + result);
                    return result;
                }
            }
        } catch (MalformedURLException e) {
            AppLogger.errorWithTagAndThrowable("LoginTypeCheckTask", "MalformedUrl exception while sending login type check message", e);
        }
        // Reached when neither message yields a reply or when building a URL throws
        // MalformedURLException.
        setResult(false, 19, context.getString(ResourceIdsR.loginTypeCheckFailed));
        AppLogger.debugWithTag("LoginTypeCheckTask", "task result: " + result);
        return result;
    }
}
