/*
 * Parses the JSON reply of the authentication endpoint into a status code, user id, token and an
 * authenticated flag, and maps status codes to SDK exceptions and messages. A new instance starts
 * as UNKNOWN_ERROR with an empty token and not authenticated. parseResponse then overwrites those
 * fields from the reply, and the getters return whatever the last parse left. AuthStatusCode turns
 * the reply's StatusCode string into a constant, and its two static mappers pair each constant
 * with the same SDKStatusCode.
 */
package com.lanrilor.login;

import android.text.TextUtils;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse {

    /**
     * True only once every field a SUCCESS reply needs has been read without a JSON error.
     */
    private boolean authenticated;
    private String token;
    private AuthStatusCode statusCode;
    private long userId;

    /**
     * These defaults remain when the reply can't be parsed at all: an empty token and
     * UNKNOWN_ERROR.
     */
    public AuthenticationResponse() {
        this.token = "";
        this.statusCode = AuthStatusCode.UNKNOWN_ERROR;
    }

    public void parseResponse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            statusCode = AuthStatusCode.fromCode(json.getString("StatusCode"));
            // Cleared before the branch, so a JSON error part way through leaves it false even
            // when statusCode already reads SUCCESS. A SUCCESS reply with no UserId is one such
            // case. So isAuthenticated, not statusCode, tells whether all fields were read.
            authenticated = false;
            if (statusCode == AuthStatusCode.SUCCESS) {
                userId = json.getLong("UserId");
                final String AUTH_TOKEN_HEADER = "AWAuthenticationToken";
                final String HMAC_AUTH_TOKEN_HEADER = "AWHMACKey";
                // The HMAC key wins when present: a reply with both AWHMACKey and
                // AWAuthenticationToken yields the AWHMACKey value. With neither, getString
                // throws, and the token keeps its earlier value.
                token = !json.has(HMAC_AUTH_TOKEN_HEADER) ? json.getString(AUTH_TOKEN_HEADER) : json.getString(HMAC_AUTH_TOKEN_HEADER);
                // the value is read but not acted on
                json.optBoolean("IsEulaAcceptanceRequired");
                authenticated = true;
            } else {
                final String TAG = "AuthenticationResponse";
                AppLogger.warnWithTag(TAG, "Authentication endpoint, status code: " + statusCode + " error message: " + AuthStatusCode.getMessage(statusCode));
            }
        } catch (JSONException e) {
            final String TAG = "AuthenticationResponse";
            AppLogger.errorWithTag(TAG, "Error parsing json response from authentication endpoint");
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * The app's HMAC token from the reply: the same value as {@link #getToken()}.
     */
    public String getHmac() {
        return token;
    }

    public AuthStatusCode getStatusCode() {
        return statusCode;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public long getUserId() {
        return userId;
    }

    public enum AuthStatusCode {
        SUCCESS("AUTH-0"),
        INVALID_CREDS("AUTH-1001"),
        ACCOUNT_LOCKED("AUTH-1002"),
        INACTIVE_ACCOUNT("AUTH-1003"),
        NOT_MDM_ENROLLED("AUTH-1004"),
        INVALID_TOKEN("AUTH-1005"),
        DEVICE_NOT_FOUND("AUTH-1006"),
        CONFIGURATION_ERROR("AUTH-1007"),
        UNKNOWN_ERROR("AUTH--1");

        private String code;

        AuthStatusCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matching is exact and case-sensitive. Null or empty gives UNKNOWN_ERROR, and an unlisted
         * value such as AUTH-9999 also falls back to UNKNOWN_ERROR.
         */
        public static AuthStatusCode fromCode(final String code) {
            if (TextUtils.isEmpty(code)) {
                return UNKNOWN_ERROR;
            }
            for (AuthStatusCode statusCode : AuthStatusCode.values()) {
                if (statusCode.getCode().equals(code)) {
                    return statusCode;
                }
            }
            return UNKNOWN_ERROR;
        }

        /**
         * Builds the exception but does not throw it. SUCCESS also produces one, carrying
         * SDK_RES_SUCCESS, and UNKNOWN_ERROR reaches the default branch. A null argument makes the
         * switch throw NullPointerException.
         */
        public static LanriLorSDKException toException(AuthStatusCode authStatusCode) {
            SDKStatusCode sdkStatusCode;
            switch (authStatusCode) {
                case INVALID_CREDS:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_INVALID_CREDS;
                    break;
                case ACCOUNT_LOCKED:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_ACCOUNT_LOCKED;
                    break;
                case INACTIVE_ACCOUNT:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_INACTIVE_ACCOUNT;
                    break;
                case NOT_MDM_ENROLLED:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_DEVICE_NOT_MDM_ENROLLED;
                    break;
                case INVALID_TOKEN:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_INVALID_TOKEN;
                    break;
                case DEVICE_NOT_FOUND:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_DEVICE_NOT_FOUND;
                    break;
                case CONFIGURATION_ERROR:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_CONFIGURATION_ERROR;
                    break;
                case SUCCESS:
                    sdkStatusCode = SDKStatusCode.SDK_RES_SUCCESS;
                    break;
                default:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_UNKNOWN_ERROR;
                    break;
            }
            return new LanriLorSDKException(sdkStatusCode);
        }

        /**
         * Uses the same mapping as toException and returns only the SDK code's message, so the
         * warning logged in parseResponse and a built exception describe a code alike.
         */
        public static String getMessage(AuthStatusCode authStatusCode) {
            SDKStatusCode sdkStatusCode;
            switch (authStatusCode) {
                case INVALID_CREDS:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_INVALID_CREDS;
                    break;
                case ACCOUNT_LOCKED:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_ACCOUNT_LOCKED;
                    break;
                case INACTIVE_ACCOUNT:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_INACTIVE_ACCOUNT;
                    break;
                case NOT_MDM_ENROLLED:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_DEVICE_NOT_MDM_ENROLLED;
                    break;
                case INVALID_TOKEN:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_INVALID_TOKEN;
                    break;
                case DEVICE_NOT_FOUND:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_DEVICE_NOT_FOUND;
                    break;
                case CONFIGURATION_ERROR:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_CONFIGURATION_ERROR;
                    break;
                case SUCCESS:
                    sdkStatusCode = SDKStatusCode.SDK_RES_SUCCESS;
                    break;
                default:
                    sdkStatusCode = SDKStatusCode.SDK_AUTH_ENDPOINT_UNKNOWN_ERROR;
                    break;
            }
            return sdkStatusCode.getMessage();
        }
    }

}
