/*
 * Turns a scanned QR code string into server and group details for the SDK setup chain. handle
 * parses the code given to the constructor. On success it writes the server, the group and, when
 * present, the username into the model and calls onResult directly, which continues the chain. On
 * failure it reports a QR validation error to the external callback without continuing. No
 * asynchronous request is made, so the whole step completes within handle.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.UriUtility;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetServerDetailsFromQrHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback
{
    private SdkContextController.ResultCallback callback;
    private SDKDataModel model;
    private String qrCode;
    private String username = null;

    public GetServerDetailsFromQrHandler(SdkContextController.ResultCallback callback, String qrCode)
    {
        this.callback = callback;
        this.qrCode = qrCode;
    }

    /**
     * Returns (server, group) or null; a string with no query parameters, an unknown prefix, or a
     * missing server or group value yields null.
     */
    private Pair<String, String> parseQrUrl(String url)
    {
        List<Pair<String, String>> queryParams = UriUtility.parseQueryParameters(url);
        if (!queryParams.isEmpty())
        {
            String serverUrl = null;
            String groupId = null;
            // For web links the server defaults to the text between the first // and the following
            // slash, and a ServerURL query parameter, if present, overrides it. With no slash
            // after the host the pattern finds nothing, so the server must come from the query.
            if (url.startsWith("http://") || url.startsWith("https://"))
            {
                Pattern webUrlPattern = Pattern.compile("//(.*?)/");
                Matcher matcher = webUrlPattern.matcher(url);
                if (matcher.find())
                {
                    serverUrl = matcher.group(1);
                }
            }
            else if (url.startsWith("lanrilor://enroll?") ||
                    url.startsWith("enroll?") ||
                    url.startsWith("awagent") ||
                    url.startsWith("awagent.com?") ||
                    url.startsWith("lanrilor://awagent.com?"))
            {
                // the server URL can only come from the query parameters
            }
            else
            {
                AppLogger.debugWithTag("GetSrvDetailsFromQrHandler", "Invalid URL.");
                return null;
            }
            // Later parameters win: with both ActivationCode and gid present, the one listed last
            // becomes the group id. Keys are matched ignoring case, except Username, which must
            // match exactly.
            for (Pair<String, String> param : queryParams)
            {
                if ("ServerURL".equalsIgnoreCase(param.first))
                {
                    serverUrl = param.second;
                    AppLogger.debugWithTag("GetSrvDetailsFromQrHandler", "SERVER_URL is: " + serverUrl);
                }
                if ("ActivationCode".equalsIgnoreCase(param.first))
                {
                    groupId = param.second;
                    AppLogger.debugWithTag("GetSrvDetailsFromQrHandler", "Group id is: " + groupId);
                }
                if ("gid".equalsIgnoreCase(param.first))
                {
                    groupId = param.second;
                    AppLogger.debugWithTag("GetSrvDetailsFromQrHandler", "Group id is: " + groupId);
                }
                if ("Username".equals(param.first))
                {
                    // Kept in a field rather than returned, so handle reads it after parsing; it
                    // also keeps any value from an earlier parse on the same instance.
                    username = param.second;
                    AppLogger.debugWithTag("GetSrvDetailsFromQrHandler", "Username is: " + username);
                }
            }

            if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(groupId))
                return new Pair<String, String>(serverUrl, groupId);
        }

        AppLogger.debugWithTag("GetSrvDetailsFromQrHandler", "Invalid URL.");
        return null;
    }

    @Override
    public void onError ( LanriLorSDKException e )
    {
        callback.onError(e);
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        Pair<String, String> serverDetails = parseQrUrl(qrCode);
        if (serverDetails == null)
        {
            onError(new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_VALIDATE_QR_CODE_FAILED));
            return;
        }
        model.setServerAndGroup(serverDetails.first, serverDetails.second);
        if (!TextUtils.isEmpty(username)) {
            model.setUsername(username);
        }
        // onResult reads neither argument, so the code 1 and the null result have no effect on
        // what follows.
        onResult(1, null);
    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        AppLogger.verboseWithTag("GetSrvDetailsFromQrHandler", "SITHserver details fetched from QR code");
        handleNextHandler(model);
    }
}
