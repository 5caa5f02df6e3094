/*
 * Lists the SDK result codes, each pairing a fixed int with a message. Success is 1, plain failure
 * is 0 and every other constant is negative. fromCode maps an int back to its constant by scanning
 * values() in declaration order, and falls back to SDK_RES_FAIL when nothing matches.
 */
package com.lanrilor.sdk;

/**
 * SDK status code.
 * This code reflects the SDK registration, initialization or login status.
 *
 */
public enum SDKStatusCode
{
    /**
     * Success is the only positive code, and together with SDK_RES_FAIL it carries an empty
     * message.
     */
    SDK_RES_SUCCESS(1, ""),
	SDK_RES_FAIL(0, ""),
	/**
	 * Messages starting with "LanriLorSDKException" carry that prefix in the string itself. Codes
	 * -33 to -36 and everything from -46 on have no prefix.
	 */
	SDK_RES_UNAUTHORIZED_ACCESS(-1, "LanriLorSDKException Unauthorized access"),
	SDK_RES_UNEXPECTED_EXCEPTION(-2, "LanriLorSDKException Unexpected exception"),
	SDK_RES_INVALID_ARGUMENT(-3, "LanriLorSDKException Invalid argument(s)"),
	SDK_RES_WEB_SERVICE_ERROR(-4, "LanriLorSDKException Web service error"),
	SDK_RES_DEVICE_NOT_ENROLLED(-5, "LanriLorSDKException Device not enrolled"),
	SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP(-6, "LanriLorSDKException Method not available in anchor app version"),
	/**
	 * Codes jump from -6 to -10. There are no constants for -7, -8 and -9, so fromCode maps those
	 * values to SDK_RES_FAIL.
	 */
	SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE(-10, "LanriLorSDKException LanriLor MDM Service Not Available"),
	SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT(-11, "LanriLorSDKException Initialization Error"),
	SDK_CONTEXT_MANAGER_MUST_INIT_FIRST(-12, "LanriLorSDKException Need to initalize SDKContext first by initialize()"),
	SDK_CONTEXT_MANAGER_SERVER_URL_MUST_VALIDATE(-13, "LanriLorSDKException Need to validate server URL"),
	/**
	 * -14 has no constant, so fromCode(-14) also resolves to SDK_RES_FAIL.
	 */
	SDK_CONTEXT_NO_NETWORK(-15, "LanriLorSDKException No network connectivity"),
	SDK_CONTEXT_NOT_ABLE_TO_FETCH_SDK_SETTING(-16, "LanriLorSDKException Not able to fetch SDK settings. Make sure you login first"),
	SDK_CONTEXT_NOT_ABLE_TO_FETCH_APP_SETTING(-17, "LanriLorSDKException Not able to fetch App settings. Make sure you login first"),
	SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE(-18, "LanriLorSDKException Failed to initialize. Make sure your app is managed or LanriLor white-listed"),
    SDK_CONTEXT_URL_NOT_VALID(-19, "LanriLorSDKException Failed to communicate with provided URL"),
	SDK_CONTEXT_GROUP_VALIDATION_FAILED(-20, "LanriLorSDKException Failed to validate group ID"),
    SDK_CONTEXT_CREDENTIALS_VALIDATION_FAILED(-21, "LanriLorSDKException Failed to validate credentials"),
	SDK_CONTEXT_HMAC_NOT_AVAILABLE(-22, "LanriLorSDKException HMAC must be there by login or register before fetching the setting"),
	SDK_CONTEXT_EULA_FETCH_FAILED(-23, "LanriLorSDKException Failed to fetch EULA details"),
	SDK_CONTEXT_ACCEPT_EULA_FAILED(-24, "LanriLorSDKException Failed to accept EULA"),
	SDK_CONTEXT_SSO_REGISTER_FAILED(-25, "LanriLorSDKException Failed to register by Agent"),
	/**
	 * -26 is likewise unused between -25 and -27.
	 */
	SDK_CONTEXT_MAG_FETCH_FAILED(-27, "LanriLorSDKException Not able to fetch MAG certificate. Make sure you login first"),
	SDK_NO_ANCHOR_APP_FAILED(-28, "LanriLorSDKException Not able to get the anchor app"),
	SDK_CONTEXT_VALIDATE_QR_CODE_FAILED(-29, "LanriLorSDKException Not able to validate QR code"),
	SDK_CONTEXT_LOGIN_TYPE_FETCH_FAILED(-30, "LanriLorSDKException Not able to fetch the login type"),
	SDK_CONTEXT_USERNAME_PASSWORD_AUTHENTICATION_FAILED(-31, "LanriLorSDKException Validate username and password authentication failed"),
	SDK_CONTEXT_SDK_SETTING_NOT_AVAILABLE(-32, "LanriLorSDKException Failed to get the SDK settings. Make sure to fetch it first"),
	/**
	 * Codes -33 to -36 cover proxy outcomes and use short plain messages.
	 */
	GATEWAY_PROXY_TYPE_NOT_SUPPORTED(-33, "Proxy type not supported or proxy type is none"),
	GATEWAY_PROXY_NOT_ENABLED(-34, "Proxy not enabled"),
	GATEWAY_FAILED_IN_CONFIGURING(-35, "Proxy config failed - unexpected error"),
	GATEWAY_INVALID_CONFIG(-36, "Proxy configuration invalid"),
	SDK_CONTEXT_EMAIL_NOT_VALID(-37, "LanriLorSDKException Failed to auto-discover server details using email"),
	SDK_CERT_FETCH_FAILED(-38, "LanriLorSDKException Failed to retrieve certificate from console"),
	SDK_SERVER_COMMUNICATION_FAILED(-39, "LanriLorSDKException Failed to communicate with Device Services. Please try again"),
	SDK_MASTER_HMAC_REGISTER_FAILED(-40, "LanriLorSDKException Failed to register application with master HMAC"),
	SDK_CERT_PINNING_FAILED(-41, "LanriLorSDKException Failed to pin certificates for device services. Please try again"),
	SDK_INIT_REQUIRED_FROM_OTHER_APP(-42, "LanriLorSDKException Need to init other app"),
    SDK_INIT_ROTATION_FAILURE(-43, "LanriLorSDKException Key rotation failure"),
	SDK_DERIVED_CREDENTIALS_FAILURE(-44, "LanriLorSDKException Derived Credentials not installed failure"),
	SDK_DERIVED_CREDENTIALS_ACTIVATION_FAILURE(-45, "LanriLorSDKException Derived Credentials certificate fetch failure"),
	/**
	 * Codes -46 to -53 are the SDK_AUTH_ENDPOINT group, each with a short user-facing message.
	 */
	SDK_AUTH_ENDPOINT_INVALID_CREDS(-46 , "Invalid user credentials"),
	SDK_AUTH_ENDPOINT_ACCOUNT_LOCKED(-47, "Account locked"),
	SDK_AUTH_ENDPOINT_INACTIVE_ACCOUNT(-48, "Inactive account"),
	SDK_AUTH_ENDPOINT_DEVICE_NOT_MDM_ENROLLED(-49, "Device is not MDM enrolled"),
	SDK_AUTH_ENDPOINT_INVALID_TOKEN(-50, "Invalid token entered"),
	SDK_AUTH_ENDPOINT_DEVICE_NOT_FOUND(-51, "Device not found"),
	SDK_AUTH_ENDPOINT_CONFIGURATION_ERROR(-52, "Configuration error"),
	SDK_AUTH_ENDPOINT_UNKNOWN_ERROR(-53, "Unknown error"),
	SDK_ROOT_DETECTION_FAILED(-54, "Compromise detection failed"),
	SDK_BINDING_SERVICE_ERROR(-55, "LanriLor MDM Service Not Available"),
	SDK_VERSION_ERROR(-56, "SDK version can not be negative"),
    SDK_VERSION_NOT_SUPPORT(-57, "SDK version does not support check out device"),
	SDK_FETCH_APP_CONFIG_FAILED(-58, "SDK fetch app configuration failed"),
	SDK_SERVICE_EMPTY_RESPONSE(-59, "Empty response from LanriLor MDM Service"),
	SDK_FORGOT_PASSCODE_FAILED(-60, "SDK Forgot passcode operation failed"),
	SDK_ERROR_SCEP_PENDING(-61, "SCEP Enrollment status is pending"),
	TUNNEL_SDK_CONFIG_FETCH_ERROR(-62, "Tunnel SDK config fetch failed"),
	TUNNEL_SDK_SCEP_TOKEN_FETCH_ERROR(-63, "Tunnel SDK SCEP token fetch failed"),
	TUNNEL_SDK_CERT_FETCH_ERROR(-64, "Tunnel SDK client cert fetch failed"),
	TUNNEL_SDK_CONFIG_NOT_FOUND(-65, "Tunnel SDK config not found in preference"),
	TUNNEL_OR_LP_FAILED_TO_START(-66, "Tunnel sdk or local proxy failed to start"),
	SDK_UDID_UPGRADE_ERROR(-67, "Authentication failed due to mismatch in device ID."),
	SDK_APP_NOT_SUPPORTED(-68, "Authentication failed as app is not supported"),
	/**
	 * The deprecated constant stays in the enum, so fromCode(-69) still returns it.
	 */
	@Deprecated
	SDK_APP_NOT_ALLOWED_ON_COPE(-69, "Application enrollment not allowed to continue on personal side of COPE devices"),
	SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT(-70, "SDK Initialization failed."),
	APP_UNAUTHORIZED_ACCESS(-71, "Unauthorized App Access. Add app to console and install via Anchor app."),
	EMM_ACCESS_REQUIRED(-72, "Only managed devices can use this app. Please contact your admin for more information."),
	SDK_APP_STATUS_ENDPOINT_FETCH_FAILED(-73, "Fetching data from App Status End point failed");

    /**
     * No two constants share a code, which lets fromCode stop at the first match without
     * ambiguity.
     */
    private int code;
	private String message;

    /**
     * Each constant's code and message are set once here and afterwards only read through getCode
     * and getMessage.
     */
    private SDKStatusCode(int code, String message)
    {
    	this.code = code;
		this.message = message;
    }
    
    /**
     * Get the SDKStatusCode from an integer value
     * 
     * @param code integer value of the status
     * @return matching SDKStatusCode, or SDK_RES_FAIL if none matches
     */
    public static SDKStatusCode fromCode(int code)
    {
        // values() returns a fresh array on each call, and the loop compares in declaration order.
        // For -3 it returns SDK_RES_INVALID_ARGUMENT on the fifth comparison.
        for (SDKStatusCode status : SDKStatusCode.values())
        {
            if (code == status.getCode())
                return status;
        }
        
        // fromCode(0) and an unknown value such as 5 both yield SDK_RES_FAIL, so the result alone
        // cannot tell them apart.
        return SDK_RES_FAIL;
    }
    
    /**
     * Get the status code
     * @return integer value
     */
    public int getCode()
    {
    	// Returns the int fixed at declaration, for example -71 for APP_UNAUTHORIZED_ACCESS.
    	return code;
    }

	public String  getMessage()
	{
		// Returns the message fixed at declaration, so SDK_RES_SUCCESS and SDK_RES_FAIL give an
		// empty string.
		return message;
	}
}
