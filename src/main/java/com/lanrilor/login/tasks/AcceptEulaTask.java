/*
 * Sends the EULA acceptance message and turns its outcome into the shared task result: code 1 when
 * offline, 56 with the accepted text when the server reports acceptance, and 57 otherwise.
 */
package com.lanrilor.login.tasks;

import android.content.Context;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.login.net.AcceptEulaMessage;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.MalformedURLException;

public class AcceptEulaTask extends BaseTask {

    private AcceptEulaMessage acceptEulaMessage;

    public AcceptEulaTask(Context context, AcceptEulaMessage message) {
        super(context);
        this.acceptEulaMessage = message;
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_ACCEPT_EULA";
    }

    @Override
    public TaskResult execute() {
        if (!NetworkUtility.isNetworkConnected(context)) {
            AppLogger.debugWithTag("Login: AcceptEulaTask: ", "No internet connectivity");
            setResult(false, 1, context.getString(ResourceIdsR.noInternetConnection));
            return result;
        }
        try {
            // A MalformedURLException from send, or a send that does not report acceptance, falls
            // through to the code-57 failure below.
            acceptEulaMessage.send();
            if (acceptEulaMessage.isAccepted()) {
                setResult(true, 56, context.getString(ResourceIdsR.eulaAccepted));
                return result;
            }
        } catch (MalformedURLException e) {
            AppLogger.errorThrowable("Login: AcceptEulaTask: : There was an exception in fetch eula task ", e);
        }
        setResult(false, 57, context.getString(ResourceIdsR.eulaNotAccepted));
        return result;
    }

    /**
     * Fills the result object inherited from BaseTask in place; execute returns that same object.
     */
    private void setResult(boolean isSuccess, int resultCode, Object resultPayload) {
        result.setSuccess(isSuccess);
        result.setCode(resultCode);
        result.setPayload(resultPayload);
    }

}
