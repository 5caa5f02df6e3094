/*
 * Checks an organisation group id with the server by sending the ValidateGroupIdMessage it was
 * given and turns the outcome into the task result. Without a network it returns code 1 and sends
 * nothing; a message status of 1 gives success with code 47 and the group id read from the
 * message. A send failure or any other status falls through to code 48 with a localized
 * invalid-group-id text.
 */
package com.lanrilor.login.tasks;

import android.content.Context;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.login.net.ValidateGroupIdMessage;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.MalformedURLException;

/**
 * Task that can validate the Organisation group id
 */
public class ValidateGroupIdTask extends BaseTask{
    private final String logTag = ServerResolutionTask.class.getSimpleName();
    private ValidateGroupIdMessage message;

    public ValidateGroupIdTask(Context context, ValidateGroupIdMessage message) {
        super(context);
        this.message = message;
    }

    private void setResult(boolean status, int resultCode, Object payLoad) {
        result.setSuccess(status);
        result.setCode(resultCode);
        result.setPayload(payLoad);
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_VALIDATE_GROUP_ID";
    }

    @Override
    public TaskResult execute() {
        if(! NetworkUtility.isNetworkConnected(context)) {
            AppLogger.debugWithTag(logTag, "No internet connectivity");
            setResult(false, 1, context.getString(ResourceIdsR.noInternetConnection));
        } else {
            try {
                message.send();
                // Status 1 is the only success value; the early return keeps the shared failure
                // result below from overwriting it.
                if(message.getStatusCode() == 1) {
                    setResult(true, 47, message.getGroupId());
                    return result;
                }
            } catch (MalformedURLException e) {
                // A malformed URL is only logged and then reported like a rejected id.
                AppLogger.errorThrowable(logTag + ": There was an error in sending group id check message", e);
            }
            setResult(false, 48, context.getString(ResourceIdsR.invalidGroupId));
        }
        return result;
    }
}
