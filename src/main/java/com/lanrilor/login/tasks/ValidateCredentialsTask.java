/*
 * Checks a user's credentials either online with an AuthenticationRequest to the given server
 * address or offline against the stored PIN data, and records the outcome in the task result.
 * execute() first rejects a username that differs from the stored "username" preference, ignoring
 * domain prefix and case, unless authType is 3 or no user is stored. With onlineOnly set or a
 * network present it sends the request, maps the HTTP status to result codes and, on success,
 * pushes local data over a P2P channel; otherwise it falls back to offlineAuthenticate. Each
 * failing outcome goes through reportResult, which also writes an audit event.
 */
package com.lanrilor.login.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.log.eventreporting.Category;
import com.lanrilor.log.eventreporting.EventReport;
import com.lanrilor.log.eventreporting.EventType;
import com.lanrilor.login.AuthenticationRequest;
import com.lanrilor.login.AuthenticationResponse;
import com.lanrilor.login.Credentials2;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.sdk.p2p.ValidateCredentialP2PChannel;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.AuditLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * Task that can validate the credentials based on the auth type
 */
public class ValidateCredentialsTask extends BaseTask {

    private static final String TAG = "ValidateCredentialsTask";
    private Credentials2 credentials;
    private int authType;
    private String serverAddress;
    /**
     * Created on the first online execute and reused on later runs of the same task.
     */
    private AuthenticationRequest request;
    /**
     * When true the online path is taken even without a detected network, so the offline check is
     * skipped.
     */
    private boolean onlineOnly;
    private String authToken;

    private Context context3;

    public ValidateCredentialsTask(Context context, Credentials2 credentials, int authType,
                                   String serverAddress, String authToken, boolean onlineOnly) {
        super(context);
        this.credentials = credentials;
        this.context3 = context;
        this.authType = authType;
        this.serverAddress = serverAddress;
        this.authToken = authToken;
        this.onlineOnly = onlineOnly;
    }

    /**
     * Example: a stored "CORP\\alice" matches an entered "Alice", since both reduce to "alice" and
     * the comparison ignores case.
     */
    private boolean matchesLocalUser(Credentials2 credentialsToCheck) {
        String localUsername = SdkContextHolder.getInstance().getPreferences().getString(
				"username", "");
        // auth type 3 and a missing local user skip the check
        if (authType == 3 || TextUtils.isEmpty(localUsername)) {
            return true;
        }
        // A null entered username stays null through stripDomain, and equalsIgnoreCase(null) is
        // false, so it counts as a mismatch.
        boolean matches = stripDomain(localUsername).equalsIgnoreCase(stripDomain(credentialsToCheck.getUsername()));
        AppLogger.infoWithTag(TAG, "local user validation returns = " + matches);
        return matches;
    }

    /**
     * Sets success, code and payload together; only failures also log an Information event in the
     * Authentication category carrying authType and a localized message.
     */
    private void reportResult(boolean status, int result, Object payload) {
        this.result.setSuccess(status);
        this.result.setCode(result);
        this.result.setPayload(payload);
        if (!status) {
            EventReport.EventReportBuilder b = EventReport.builder();
            b.setEventType(EventType.Information);
            b.setCategory(Category.Authentication);
            b.setAction("AuthenticationError");
            b.addAttribute("AuthType", authType + "");
            b.setNote(getErrorMessage(authType));
            AuditLogger.log(b.build());
        }
    }

    private AuthenticationRequest createAuthRequest() {
        ServerAddress address = ServerAddress.parse(serverAddress, false);
        return new AuthenticationRequest(context3, credentials, "", authType, address, authToken);
    }

    private String getErrorMessage(int authType) {
        // authType 3 has its own error text; every other type shares the default one.
        int id = (authType == 3) ? ResourceIdsR.authErrorType3 : ResourceIdsR.authErrorDefault;
        return context3.getString(id);
    }

    /**
     * Keeps the part after the last backslash, so "corp\\sub\\bob" gives "bob"; with a trailing
     * backslash, split drops the empty tail and "corp\\" gives "corp". Null, empty or
     * backslash-free input is returned unchanged.
     */
    private String stripDomain(String fullUsername) {
        String username = fullUsername;
        if (!TextUtils.isEmpty(fullUsername) && fullUsername.indexOf("\\") != -1) {
            // The regex "\\\\" matches one literal backslash.
            String[] tokens = fullUsername.split("\\\\");
            username = tokens[tokens.length - 1];
        }
        return username;
    }

    /**
     * Local checking runs only for an authType other than 3, a PIN store holding data and a
     * username exactly equal to the stored one, with case and domain kept; a non-null decrypt with
     * the combined key bytes counts as valid. context3 must implement UnifiedPinComponents for the
     * casts. In every other case the result is code 1 with null payload, the same as having no
     * connectivity.
     */
    private TaskResult offlineAuthenticate() {
        byte[] password = credentials.getCombinedKeyBytes();

        if ( authType != 3
				&& ((UnifiedPinComponents)context3).getPinStore().getStore().hasData()
				&& !TextUtils.isEmpty(credentials.getUsername())
                && credentials.getUsername().equals(
						SdkContextHolder.getInstance().getPreferences().getString("username", "")))
			{ // there's a stored profile for this user: verify the credentials locally
				if (((UnifiedPinComponents)context3).getPinStore().decrypt(password) != null)
				{
					AppLogger.debugWithTag(TAG, "Offline authentication success.");
					reportResult(true, 52, null);
				}
				else
				{
					AppLogger.debugWithTag(TAG, "Offline authentication failed.");
					reportResult(false, 51, AuthenticationResponse.AuthStatusCode.INVALID_CREDS);
				}
			}
		else
		{
			AppLogger.debugWithTag(TAG, "No internet connectivity");
			reportResult(false, 1, null);
		}
		return result;
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_VALIDATE_CREDENTIALS";
    }

    @Override
    public TaskResult execute() {
        AppLogger.debugWithTag(TAG, "Executing ValidateCredentials Task");
        boolean status = false;
        AuthenticationResponse.AuthStatusCode error = AuthenticationResponse.AuthStatusCode.INVALID_CREDS;
        Object payload = error;
        if (matchesLocalUser(credentials)) {
            if (onlineOnly || NetworkUtility.isNetworkConnected(context3)) {
                if (request == null) {
                    request = createAuthRequest();
                }
                try {
                    request.send();
                    AppLogger.debugWithTag(TAG, "SITHValidating auth using auth endpoint");
                    AuthenticationResponse authResponse = request.getAuthenticationResponse();
                    int response = request.getResponseStatusCode();
                    // A 559 status gives code 73 and any status other than 200 or 401 gives code
                    // 58, both with the status as payload, so only 200 and 401 reach the response
                    // body checks.
                    if (response == 559) {
                        reportResult(status, 73, response);
                        return result;
                    } else if (!((response == (int) HttpURLConnection.HTTP_OK) || (response == (int) HttpURLConnection.HTTP_UNAUTHORIZED))) {
                        reportResult(status, 58, response);
                        return result;
                    }
                    // Success depends only on isAuthenticated; an unauthenticated 200 or 401 reply
                    // leads to code 51 with the reply's status code.
                    if (authResponse.isAuthenticated()) {
                        status = true;
                        payload = authResponse;
                    }
                    if (status) {
                        AppLogger.debugWithTag("ValidateCredentials", "Login Successful");
                        reportResult(status, 52, payload);
                        // The push runs only when the application context implements
                        // ChannelRegistry and has a channel under the id built from that context.
                        if (context3.getApplicationContext() instanceof ChannelRegistry) {
                            P2PChannel channel = ((ChannelRegistry) context3.getApplicationContext()).getChannel(ValidateCredentialP2PChannel.buildChannelId(context3.getApplicationContext()));
                            if (channel != null)
                                channel.pushLocalData();
                        }
                    } else {
                        AppLogger.debugWithTag(TAG, "Validation Failed");
                        reportResult(status, 51, authResponse.getStatusCode());
                    }

                } catch (MalformedURLException e) {
                    // A malformed server address is reported as code 51 with UNKNOWN_ERROR instead
                    // of INVALID_CREDS.
                    AppLogger.errorThrowable("Exception in AuthenticationRequest.", e);
                    error = AuthenticationResponse.AuthStatusCode.UNKNOWN_ERROR;
                    payload = error;
                    reportResult(status, 51, payload);
                }
            } else {
                return offlineAuthenticate();
            }

        } else {
            // A username mismatch fails with code 51 and INVALID_CREDS before any request or
            // offline check.
            reportResult(status, 51, payload);
        }
        return result;
    }
}
