/*
 * Looks up the server host and group id for an email address by its domain. execute first checks
 * the address shape locally, then requires a network connection, then sends the lookup message.
 * Code 45 means a bad address, 1 means offline, 46 is success with a Pair of host and group id,
 * and 42 means the server gave no usable answer.
 */
package com.lanrilor.login.tasks;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.login.net.GetServerUrlGroupIdByEmailMessage;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.MalformedURLException;
import java.net.URL;

public class EmailDomainDiscoverTask extends BaseTask {

    private String emailAddress;

    public EmailDomainDiscoverTask(Context context, String emailAddress) {
        super(context);
        this.emailAddress = emailAddress;
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_GET_SERVER_DETAILS";
    }

    private void setResult(boolean success, int resultCode, Object resultContent) {
        result.setSuccess(success);
        result.setCode(resultCode);
        result.setPayload(resultContent);
    }

    private String extractDomain(String emailAddress) {
        int len =  emailAddress.length();
        int atIndex = emailAddress.indexOf('@');
        int lastAtIndex = emailAddress.lastIndexOf('@');
        int firstDotIndex = emailAddress.indexOf('.', lastAtIndex+1); //look for a dot after the last '@'
        int lastDotIndex = emailAddress.lastIndexOf('.');

        if ((atIndex <= 0) || //'@' is missing (-1) or is the first character (0)
                atIndex != lastAtIndex || //atIndex and lastAtIndex are not the same
                (lastAtIndex+1 >= firstDotIndex) || //no '.' after the last '@', or '@' is immediately followed by a '.'
                (firstDotIndex > lastDotIndex) || //first '.' after '@' lies beyond the last '.'
                (lastDotIndex >= (len-1))) { //lastDotIndex '.' is the last character thus domain is invalid
            return null;
        }

        // The checks above ensure exactly one '@' with text on both sides, so the split gives two
        // parts and the last one is the domain.
        String[] emailAddressSections = emailAddress.split("@");
        int size = emailAddressSections.length;
        String domain= emailAddressSections[size - 1].trim();
        return domain;
    }

    @Override
    public TaskResult execute() {
        String domain = extractDomain(emailAddress);
        if (TextUtils.isEmpty(domain)) {
            AppLogger.debugWithTag("EmailAutoDiscoverServerTask", "Invalid email address, fail to get the domain.");
            setResult(false, 45, context.getString(ResourceIdsR.invalidEmailAddress));
            return result;
        }

        if (!NetworkUtility.isNetworkConnected(context)) {
            AppLogger.debugWithTag("EmailAutoDiscoverServerTask", "No internet connectivity");
            result.setSuccess(false);
            result.setPayload(context.getString(ResourceIdsR.noInternetConnection));
            result.setCode(1);
            return result;
        }

        GetServerUrlGroupIdByEmailMessage emailMessage = new GetServerUrlGroupIdByEmailMessage("", domain, context);
        try {
            emailMessage.send();
            Pair<String, String> serverUrlAndGroupId = emailMessage.getServerUrlAndGroup();
            if(serverUrlAndGroupId != null && !TextUtils.isEmpty(serverUrlAndGroupId.first) && !TextUtils.isEmpty(serverUrlAndGroupId.second) ) {
                // Only the host of the returned URL is kept, so a URL with a scheme, host and path
                // yields just the host. A malformed URL lands in the catch and then ends in code
                // 42.
                URL serverUrl = new URL(serverUrlAndGroupId.first);
                setResult(true, 46, new Pair<String, String>(serverUrl.getHost(), serverUrlAndGroupId.second));
                return result;
            }
        } catch (MalformedURLException e) {
            AppLogger.errorWithTag("EmailAutoDiscoverServerTask", e.toString());
        }
        setResult(false, 42, context.getString(ResourceIdsR.noServerForEmail));
        return result;
    }
}
