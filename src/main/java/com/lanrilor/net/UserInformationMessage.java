package com.lanrilor.net;

import com.lanrilor.util.AppLogger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a user information message
 *
 * This will send a request to the according console using the user id
 * and the users current service url
 */
public class UserInformationMessage extends HttpGetMessage {

    private String host;
    private long userId;
    /**
     * Starts as EMPTY and is only ever replaced by a parsed object, so getUserInfo never returns
     * null.
     */
    UserInfo userInfo = UserInfo.EMPTY;

    public UserInformationMessage(long userId, String serverHost, HMACHeader hmacHeader) {
        super("");
        this.userId = userId;
        this.host = serverHost;

        setHMACHeader(hmacHeader);
    }

    /**
     * Get the user info from the console
     * @return The user info from the console
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public ServerAddress getServerAddress() {
        // The secure flag is false here, but ServerAddress still forces the https scheme.
        ServerAddress serverAddress = ServerAddress.parse(this.host, false);
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale, e.g. user 42 gives
        // ".../userid/42".
        serverAddress.setPath(String.format(Locale.ENGLISH, "/deviceservices/awmdmsdk/v3/users/userid/%d", userId));
        return serverAddress;
    }

    /**
     * Read the user information response from the console
     *
     * @param payload
     *      The payload from the console
     */
    @Override
    public void onResponse(byte[] payload) {

        // A null payload keeps the current userInfo.
        if(payload == null) {
            return;
        }

        String jsonString = new String(payload);

        try {
            JSONObject userObject = new JSONObject(jsonString);

            // isNull is true for both a missing key and a JSON null, and either gives "".
            String firstName = userObject.isNull("FirstName") ? "" : userObject.getString("FirstName");
            String lastName = userObject.isNull("LastName") ? "" : userObject.getString("LastName");
            String domain = userObject.isNull("Domain") ? "" : userObject.getString("Domain");
            String email = userObject.isNull("Email") ? "" : userObject.getString("Email");
            String userName = userObject.isNull("UserName") ? "" : userObject.getString("UserName");
            String groupCode = userObject.isNull("GroupCode") ? "" : userObject.getString("GroupCode");

            userInfo = new UserInfo(domain, firstName, lastName, email, groupCode, userName);

        } catch (JSONException exception) {
            // On a parse failure the previous userInfo, EMPTY at first, is kept.
            AppLogger.errorWithTagAndThrowable("UserInformationMessage", "failed to parse the response from console",
                    exception);
        }
    }

    /**
     * Simple user info object
     */
    public static class UserInfo {
        private static final UserInfo EMPTY = new UserInfo("", ",", ",", ",", ",", ",");
        public final String email;

        public UserInfo(String userDomain,
                        String firstName , String lastName, String email, String groupCode, String userName) {
            // Only the email is stored; the other arguments are not kept.
            this.email = email;
        }
    }
}
