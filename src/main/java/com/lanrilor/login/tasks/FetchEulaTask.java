/*
 * Retrieves the EULA text when the server says one is needed. It sends the check message first and
 * sends the fetch message only if a EULA is required. Outcomes map to codes: 1 offline, 54 not
 * required, 53 with the EULA text as payload, and 55 for any other failure.
 */
package com.lanrilor.login.tasks;

import android.content.Context;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.login.net.CheckEulaMessage;
import com.lanrilor.login.net.FetchEulaMessage;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.MalformedURLException;

public class FetchEulaTask extends BaseTask {

    /**
     * Both messages are supplied by the caller, so their endpoints and state are set up outside
     * this task.
     */
    private CheckEulaMessage checkEulaMessage;
    private FetchEulaMessage fetchEulaMessage;

    public FetchEulaTask(Context context, CheckEulaMessage checkEulaMessage, FetchEulaMessage fetchEulaMessage) {
        super(context);
        this.checkEulaMessage = checkEulaMessage;
        this.fetchEulaMessage = fetchEulaMessage;
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_FETCH_EULA";
    }

    private void setResult(boolean isSuccess, int resultCode, Object resultPayload) {
        result.setSuccess(isSuccess);
        result.setCode(resultCode);
        result.setPayload(resultPayload);
    }

    @Override
    public TaskResult execute() {
        if(!NetworkUtility.isNetworkConnected(context)) {
            AppLogger.debugWithTag("Login: FetchEulaTask: ", "No internet connectivity");
            setResult(false, 1, context.getString(ResourceIdsR.noInternetConnection));
            return result;
        }
        try {
            // The check must run first, because its answer decides whether the fetch message is
            // sent at all.
            checkEulaMessage.send();
            if (!checkEulaMessage.isEulaRequired()) {
                setResult(true, 54, context.getString(ResourceIdsR.eulaNotRequired));
                return result;
            } else {
                fetchEulaMessage.send();
                if (fetchEulaMessage.isFetched()) {
                    setResult(true, 53, fetchEulaMessage.getEula());
                    return result;
                }
            }
        } catch (MalformedURLException e) {
            AppLogger.errorThrowable("Login: FetchEulaTask: : There was an exception in fetch eula task ",e);
        }
        // Reached when the fetch reports nothing fetched or when either send throws
        // MalformedURLException.
        setResult(false, 55, context.getString(ResourceIdsR.eulaNotFetched));
        return result;
    }
}
