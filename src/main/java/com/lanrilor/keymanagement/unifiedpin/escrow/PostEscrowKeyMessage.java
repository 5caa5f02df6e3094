/*
 * Sends the key to the server's keystore for escrow. As in the fetch request, the constructor
 * fixes the route once: the newer storekey path with the device UID, or the legacy path when the
 * console version is below 6.4 or the enrollment user id is -1. Both routes POST JSON. send()
 * signs the request with an HMAC header built from the given key, the package name and the device
 * UID before the parent sends it.
 */
package com.lanrilor.keymanagement.unifiedpin.escrow;

import android.content.Context;
import android.util.Base64;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP request that posts the key to the server's keystore for escrow.
 */
public class PostEscrowKeyMessage extends HttpPostMessage {
    private final Context context;
    private final byte[] keyBytes;
    private final byte[] hmacKey;
    private final long enrollmentUserId;
    private final String deviceUid;
    private String baseUrl;
    private boolean useLegacyEndpoint = false;

    public PostEscrowKeyMessage(Context context, long enrollmentUserId, String url, byte[] keyBytes, byte[] hmacKey, String baseUrl, String consoleVersion) {
        super(url);
        this.context = context;
        this.keyBytes = keyBytes;
        this.hmacKey = hmacKey;
        this.baseUrl = baseUrl;
        deviceUid = LanriLorDevice.getAwDeviceUid(context);

        // if the console is older than 6.4, only the legacy keystore route can be used
        // or if the enrollment user ID is not known (-1), we should use the legacy endpoint
        if (!FetchEscrowedKeyMessage.isVersionAtLeast(6.4f, consoleVersion) || enrollmentUserId == -1L) {
            useLegacyEndpoint = true;
        }

        this.enrollmentUserId = enrollmentUserId;
    }

    private String buildRequestPath() {
        return useLegacyEndpoint ? "/deviceservices/keystore.svc/StoreKey" : String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%1$s/keystore/storekey", deviceUid);
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getPostData() {
        byte[] data = null;
        String errMsg = "Unable to format json";
        // A null or empty key gives a null body and logs "Escrow key is not available"; a JSON
        // failure also gives null and is logged with the default message.
        if (keyBytes != null && keyBytes.length > 0) {
            JSONObject keystoreRequest = new JSONObject();
            try {
                // Flag 0 is Base64.DEFAULT. KeySize is the byte count, so a 32-byte key sends 44
                // Base64 characters and KeySize 32.
                keystoreRequest.put("Base64EncodedKey", Base64.encodeToString(keyBytes, 0));
                keystoreRequest.put("DeviceKeyUsage", 2);
                keystoreRequest.put("Algorithm", "PBKDF2");
                keystoreRequest.put("KeySize", keyBytes.length);
                // Ids of 0 and -1 are left out of the body.
                if (enrollmentUserId > 0L) {
                    keystoreRequest.put("EnrollmentUserId", enrollmentUserId);
                }

                String finalObject;
                // Only the legacy route adds the device UID and device type 5 and nests the object
                // under "req".
                if (useLegacyEndpoint) {
                    // append items only present in the older endpoint
                    keystoreRequest.put("Uid", deviceUid);
                    keystoreRequest.put("DeviceType", 5);

                    JSONObject rgst = new JSONObject();
                    rgst.put("req", keystoreRequest);
                    finalObject = rgst.toString();
                } else {
                    finalObject = keystoreRequest.toString();
                }

                data = finalObject.getBytes();
                errMsg = null;
            } catch (JSONException e) {
                // no-op, logged below.
            }
        } else {
            errMsg = "Escrow key is not available";
        }

        if (errMsg != null) {
            AppLogger.error(errMsg);
        }

        return data;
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
    public void send() {
        try {
            // Signing must happen before super.send(); a malformed URL is logged, not thrown to
            // the caller.
            this.setHMACHeader(new HMACHeader(hmacKey, context.getPackageName(), deviceUid));
            super.send();
        } catch (MalformedURLException e) {
            AppLogger.errorThrowable("Exception", e);
        }
    }
}
