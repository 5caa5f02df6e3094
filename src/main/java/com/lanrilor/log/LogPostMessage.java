/*
 * Posts one log entry as JSON to the device logging endpoint and signs it with an HMAC header. The
 * constructors store the entry and an optional SecureChannelConfig. Whether that config is present
 * picks both the server address and the signing key; without it, the SDKDataModel from Koin is
 * used. send builds the header from the body before handing off to HttpPostMessage. A positive
 * per-message timeout replaces both the connection and the read timeouts.
 */
package com.lanrilor.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import app.beacon.api.SecureChannelConfig;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPostMessage extends HttpPostMessage {
    private String deviceUid = "";
    private Context context;
    private SecureChannelConfig deviceConfig;

    private byte logType;
    private byte logLevel;
    private String logData;
    private String bundleId="";
    /**
     * Zero, the default, or any negative value keeps HttpPostMessage's own timeouts.
     */
    private int timeout = 0;


    public LogPostMessage(final Context applicationContext, final SecureChannelConfig config,
                          final String bundleId, final byte logType, final byte logLevel,
                          final String logData, final int timeout) {
        this(applicationContext, config, bundleId, logType, logLevel, logData);
        this.timeout = timeout;

    }

    public LogPostMessage(final Context context, final SecureChannelConfig config, final String bundleId, final byte logType, final byte logLevel, final String logData) {
    	// With no config the base URL starts empty, and getServerAddress then reads the URL from
    	// SDKDataModel.
    	super(config != null ? config.getServerUrl() : "");
        this.context = context;
        this.bundleId = bundleId;
        this.deviceConfig = config;
        this.logType = logType;
        this.logLevel = logLevel;
        this.logData = logData;
    }

    private HMACHeader createHeader() {
        HMACHeader hmacHeader;
        // The config's public key and user name take priority. Otherwise the stored HMAC key signs
        // with the package name, as the SDK's other requests do; an empty key gives no signature.
        if(deviceConfig != null)
        {
            hmacHeader = new HMACHeader(deviceConfig.getPublicKey(), deviceConfig.getUserName(), LanriLorDevice.getAwDeviceUid(context));
        }
        else {
            byte[] deviceKey = org.koin.java.KoinJavaComponent.get(SDKDataModel.class).getHmacKey();
            hmacHeader = new HMACHeader(deviceKey, context.getPackageName(), LanriLorDevice.getAwDeviceUid(context));
        }
        return hmacHeader;
    }

    public String getAppVersion() {
    	String appVersion;
        try {
            // Reads the version of the package named by bundleId, which need not be this app. Any
            // lookup failure or a null versionName yields "Unknown".
            appVersion = this.context.getPackageManager().getPackageInfo(this.bundleId, PackageManager.GET_META_DATA).versionName;
        }
        catch (Exception exception) {
        	appVersion = null;
            Log.e("LanriLor", "----- getAppVersion: exception: " + exception);
        }
        if (appVersion == null) {
            appVersion = "Unknown";
        }
        return appVersion;
    }

    @Override
    protected int getConnectionTimeout() {
        if (this.timeout > 0) {
            return this.timeout;
        }
        return super.getConnectionTimeout();
    }
    
    @Override
    public String getContentType() {
        return "application/json";
    }
    
    @Override
	public byte[] getPostData() {
    	JSONObject payload = null;
        // This is the default text for the OutOfMemoryError case, and a JSONException replaces it.
        // On either failure an empty body is returned instead of throwing, so send still proceeds.
        String message = "Fatal exception: Out of memory! Unable to load message payload";
        Throwable error;
        try {
            payload = new JSONObject();
            payload.put("BundleId", this.bundleId);
            payload.put("AppVersion", getAppVersion());
            // logType and logLevel go into the JSON as numbers, not strings.
            payload.put("LogType", this.logType);
            payload.put("LogLevel", this.logLevel);
            payload.put("LogData", this.logData);
            return payload.toString().getBytes();
        } catch (JSONException jsonException) {
            error = jsonException;
            message = "Failed to build the custom event payload.";
        } catch (OutOfMemoryError outOfMemoryError) {
            error = outOfMemoryError;
        }
        AppLogger.errorThrowable(message, error);
        return new byte[0];
    }
    
    @Override
	public String getRequestMethod() {
        return "POST";
	}
    
    @Override
    public ServerAddress getServerAddress() {
        // %s takes the device UID, so UID "abc" gives
        // "/deviceservices/awmdmsdk/v2/platform/5/uid/abc/logging". The UID is also kept in
        // deviceUid.
        final String remoteLoggingUri = "/deviceservices/awmdmsdk/v2/platform/5/uid/%s/logging";
        ServerAddress serverAddr;
        if(this.deviceConfig != null) {
            serverAddr = this.deviceConfig.getSecureChannel();
        }

        else {
            serverAddr = ServerAddress.parse(org.koin.java.KoinJavaComponent.get(SDKDataModel.class).getServerUrl(), false);

        }
        deviceUid = LanriLorDevice.getAwDeviceUid(context);
        serverAddr.setPath(String.format(remoteLoggingUri,deviceUid));
        return serverAddr;
    }
    
    @Override
	protected int getSoTimeout() {
        if (this.timeout > 0) {
            return this.timeout;
        }
        return super.getSoTimeout();
	}

    @Override
    public void onResponse(final byte[] data) {
        // Only a 401 is noted, and only in debug logs; other statuses are ignored.
        if (getResponseStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppLogger.debug("Received HTTP 401.");
        }
    }

    @Override
    public void send() {
        try {
            // The header is given the body and content type before it is attached, and only then
            // does the base class send.
            HMACHeader header = createHeader();
            final byte[] msgBody = getPostData();
            final String cType = getContentType();
            header.setBodyWithType(msgBody, cType);
            setHMACHeader(header);
            super.send();
        }
        catch (Exception e) {
            AppLogger.errorThrowable("There was an error sending the Get message to the endpoint.", e);
        }
    }
}
