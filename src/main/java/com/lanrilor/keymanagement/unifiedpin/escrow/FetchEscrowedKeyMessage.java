/*
 * Retrieves the escrowed key for this device from the server's keystore. The constructor fixes the
 * route once: the newer GET route with the device UID in the path, or a legacy POST route with a
 * JSON body, used when the console version is below 6.4 or the enrollment user id is -1. send()
 * attaches an HMAC header built from the given key, the package name and the device UID, then the
 * parent class sends the request. onResponse() stores the returned key for getEscrowedKey().
 */
package com.lanrilor.keymanagement.unifiedpin.escrow;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchEscrowedKeyMessage extends HttpGetMessage {
    private final Context context;
    private final byte[] hmacKey;
    private final long enrollmentUserId;
    private final String deviceUid;
    private String baseUrl;
    private String escrowedKey;
    /**
     * Set by the constructor; it chooses the path, HTTP method, body and signed text together.
     */
    private boolean useLegacyEndpoint = false;

    public FetchEscrowedKeyMessage(Context context, long enrollmentUserId, String url, byte[] hmacKey, String baseUrl, String consoleVersion) {
        super(url);
        this.context = context;
        this.hmacKey = hmacKey;
        this.baseUrl = baseUrl;
        deviceUid = LanriLorDevice.getAwDeviceUid(context);

        // if the console is older than 6.4, only the legacy keystore route can be used
        // or if the enrollment user ID is not known (-1), we should use the legacy endpoint
        if (!isVersionAtLeast(6.4f, consoleVersion) || enrollmentUserId == -1L) {
            useLegacyEndpoint = true;
        }

        this.enrollmentUserId = enrollmentUserId;
    }

    // true if the current version is equal to or greater than the target version
    protected static boolean isVersionAtLeast(float target, String current) {
        if (current.equals("")) {
            return false;
        }
        // Only the first three characters are compared, so "6.4.1" becomes "6.4", which parses
        // equal to 6.4f and passes, while "5" is parsed whole and fails; an empty version returns
        // false above, which selects the legacy route.
        String version = current.length() > 2 ? current.substring(0, 3) : current;
        return Float.parseFloat(version) >= target;
    }

    private String buildRequestPath() {
        String path;
        if (useLegacyEndpoint) {
            path = "/deviceservices/keystore.svc/StoreKey";
        } else {
            path = String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%1$s/keystore/retrievekey/devicekeyusage/2", deviceUid);
            // An id of 0 keeps the newer route but omits this segment; -1 never gets here because
            // it forces the legacy route.
            if (enrollmentUserId > 0L) {
                path += "/enrollmentuserid/" + enrollmentUserId;
            }
        }
        return path;
    }

    public String getEscrowedKey() {
        // Returns null both when no response was parsed and when the server sent an empty key.
        if (!TextUtils.isEmpty(escrowedKey)) {
            return escrowedKey;
        }
        return null;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getPostData() {
        // The GET route sends an empty body; the legacy POST nests the device UID, device type 5,
        // enrollment user id and key usage 2 under "req", and returns null if building the JSON
        // fails.
        if (!useLegacyEndpoint) {
            return new byte[0];
        }

        byte[] data = null;
        try {
            JSONObject req = new JSONObject();
            req.put("DeviceType", 5);
            req.put("Uid", deviceUid);
            req.put("EnrollmentUserId", enrollmentUserId);
            req.put("DeviceKeyUsage", 2);

            JSONObject rgst = new JSONObject();
            rgst.put("req", req);
            data = rgst.toString().getBytes();
        } catch (JSONException e) {
            AppLogger.error("Unable to put json");
        }
        return data;
    }

    @Override
    protected String getRequestMethod() {
        return useLegacyEndpoint ? "POST" : "GET";
    }

    /**
     * The legacy POST sends its content type, so its signed text names it, as a POST's does.
     */
    @Override
    protected void setHMACRequestBody() {
        if (useLegacyEndpoint) {
            mHMACHeader.setBodyWithType(getPostData(), getContentType());
        } else {
            super.setHMACRequestBody();
        }
    }

    @Override
    public ServerAddress getServerAddress() {
        if (!baseUrl.startsWith("http") && !baseUrl.startsWith("https")) {
            baseUrl = "https://" + baseUrl;
        }

        ServerAddress serverAddress = ServerAddress.parse(baseUrl, true);
        serverAddress.setPath(buildRequestPath());

        return serverAddress;
    }

    @Override
    public void onResponse(byte[] data) {
        try {
            JSONObject keystoreResponse = new JSONObject(new String(data).trim());
            // A missing Base64EncodedKey field or a body that is not JSON is logged and leaves the
            // key unset.
            escrowedKey = keystoreResponse.getString("Base64EncodedKey");
        } catch (JSONException e) {
            AppLogger.error("Null values returned from Autodiscovery endpoint.");
        }
    }

    @Override
    public void send() {
        try {
            // The header must be set before super.send() so the request is signed; a malformed URL
            // is logged, not thrown to the caller.
            this.setHMACHeader(new HMACHeader(hmacKey, context.getPackageName(), deviceUid));

            super.send();
        } catch (MalformedURLException exception) {
            AppLogger.errorThrowable("Exception", exception);
        }
    }
}
