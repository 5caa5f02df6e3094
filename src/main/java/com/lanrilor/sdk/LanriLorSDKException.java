package com.lanrilor.sdk;

/**
 * The LanriLorSDKException is the exception thrown by the LanriLorSDK.
 * It carries the {@link SDKStatusCode} of the failure, and its message is taken from that status code.
 * 
 *
 */
public class LanriLorSDKException extends Exception {

	private static final long serialVersionUID = 1L;
	// All operations need statusCode
	private SDKStatusCode statusCode = SDKStatusCode.SDK_RES_FAIL;
	
	/**
	 * Build a new exception based on the status code
	 * @param statusCode status code being received or generted
	 */
	public LanriLorSDKException(SDKStatusCode statusCode) {
		// statusCode must be non-null, because the exception message is read from it.
		super(statusCode.getMessage());
		this.statusCode = statusCode;
	}

	/**
	 * Get Status Code for the response
	 * @return {@link SDKStatusCode}
	 */
	public SDKStatusCode getStatusCode() {
		return statusCode;
	}
}
