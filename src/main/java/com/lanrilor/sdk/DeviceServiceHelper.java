package com.lanrilor.sdk;

public class DeviceServiceHelper {

    private static DeviceServiceHelper instance;

    private DeviceServiceHelper() {

    }

    public static synchronized DeviceServiceHelper getInstance() {
        if (DeviceServiceHelper.instance == null) {
            DeviceServiceHelper.instance = new DeviceServiceHelper();
        }
        return DeviceServiceHelper.instance;
    }


    /**
     * Fetches the enrollment password the anchor app holds for this app.
     * @return String password from device services
     * @throws LanriLorSDKException
     */
    public String getPassword()throws LanriLorSDKException{

        // A missing service yields null instead of an exception, unlike an empty service reply.
        LanriLorSdkService lanriLorSdkServiceInstance = SDKManager
                .getLanriLorSDKServiceInstance();
        String deviceId = null;
        if (lanriLorSdkServiceInstance == null) {
            return deviceId;
        }
        try {
            deviceId = lanriLorSdkServiceInstance.getSecureValue(null);
        } catch (Exception e) {
            SDKManager.throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (deviceId == null) {
            // The service can answer with the not-enrolled message as a plain string, so it is
            // compared case-insensitively and turned into an exception.
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (deviceId.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage())) {
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }

        return deviceId;
    }

    /**
     * Fetches the enrolled user's id, as text
     * @return String user id from device services
     * @throws LanriLorSDKException
     */
    public String getUserIdText()throws LanriLorSDKException{

        // Same null, empty and not-enrolled handling as getPassword.
        LanriLorSdkService lanriLorSdkServiceInstance = SDKManager
                .getLanriLorSDKServiceInstance();

        String deviceUuid = null;
        if (lanriLorSdkServiceInstance == null) {
            return deviceUuid;
        }

        try {
            deviceUuid = lanriLorSdkServiceInstance.getDeviceUuid(null);
        } catch (Exception e) {
            SDKManager.throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (deviceUuid == null) {
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (deviceUuid.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage())) {
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }

        return deviceUuid;
    }

    /**
     * Fetches the anchor app's activation code
     * @return activation code
     * @throws LanriLorSDKException
     */
    public String getAppCode() throws LanriLorSDKException {
        // Same null, empty and not-enrolled handling as getPassword.
        LanriLorSdkService lanriLorSdkServiceInstance = SDKManager
                .getLanriLorSDKServiceInstance();
        String deviceStatus = null;
        if (lanriLorSdkServiceInstance == null) {
            return deviceStatus;
        }
        try {
            deviceStatus = lanriLorSdkServiceInstance.getDeviceStatus(null);
        } catch (Exception e) {
            SDKManager.throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (deviceStatus == null) {
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (deviceStatus.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage())) {
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }

        return deviceStatus;
    }

    /**
     * Get the configuration value for the key provided
     * @param key The key to fetch
     * @param isEncrypted If the value is encrypted or not
     * @return string containing the value
     * @throws LanriLorSDKException
     */
    public String getConfigValue(String key, boolean isEncrypted) throws LanriLorSDKException {
        // Same null, empty and not-enrolled handling as getPassword; key and isEncrypted are
        // passed through unchanged.
        LanriLorSdkService lanriLorSdkServiceInstance = SDKManager
                .getLanriLorSDKServiceInstance();
        String value = null;
        if (lanriLorSdkServiceInstance == null) {
            return value;
        }
        try {
            value = lanriLorSdkServiceInstance.getProfileValue(null, key, isEncrypted);
        } catch (Exception e) {
            SDKManager.throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (value == null) {
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        } else if (value.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getMessage())) {
            SDKManager.throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }

        return value;
    }
}
