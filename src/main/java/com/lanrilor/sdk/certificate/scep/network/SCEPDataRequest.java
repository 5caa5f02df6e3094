/*
 * Downloads the body of a URL and returns it as an SCEPDataResponse with the bytes and the
 * server's content type, or with error code 1 and the exception message when an IOException
 * occurs, so callers inspect the response rather than catching exceptions. The static sendRequest
 * builds a fresh instance for each call but reads the direct-connection flag from the lazily
 * created shared instance, so setUseDirectConnection only affects sendRequest when it is called on
 * getInstance(). Each instance caches its URL after the first send, so later addresses passed to
 * that same instance are ignored.
 */
package com.lanrilor.sdk.certificate.scep.network;

import androidx.annotation.Keep;

import com.lanrilor.sdk.certificate.scep.logging.SCEPLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

@Keep
public class SCEPDataRequest {

    private URL url;
    private static final String TAG = "SCEPDataRequest";
    private static SCEPDataRequest instance;
    private boolean useDirectConnection = false;

    private SCEPDataRequest() {
    }

    /**
     * Lazily creates the shared instance on first call; sendRequest uses it only for its
     * useDirectConnection setting.
     */
    public static SCEPDataRequest getInstance() {
        if (instance == null) {
            instance = new SCEPDataRequest();
        }
        return instance;
    }

    /**
     * A new instance is used so its cached url starts null and urlAddress is actually parsed.
     */
    public static SCEPDataResponse sendRequest(final String urlAddress, final String contentType) {
        return new SCEPDataRequest().send(urlAddress, contentType, SCEPDataRequest.getInstance().useDirectConnection);
    }

    /**
     * When publicConnection is true the connection is opened with Proxy.NO_PROXY, bypassing any
     * system proxy; otherwise the default proxy selection applies.
     */
    public SCEPDataResponse send(String urlAddress, String contentType, final boolean publicConnection) {
        SCEPLog.d(TAG, "Sending SCEP request to: " + urlAddress);
        final SCEPDataResponse response = new SCEPDataResponse();
        InputStream is = null;
        try {
            if (urlAddress.startsWith("http://")) {
                urlAddress = urlAddress.replace("http://", "https://");
            }
            // A URL set earlier, by setURL or a previous send on this instance, takes priority
            // over urlAddress.
            if (url == null) {
                url = new URL(urlAddress);
            }
            final URLConnection urlConnection;
            if (publicConnection) {
                urlConnection = url.openConnection(Proxy.NO_PROXY);
            } else {
                urlConnection = url.openConnection();
            }
            if (contentType != null && contentType.length() > 0) {
                urlConnection.setRequestProperty("Content-Type", contentType);
            }
            is = urlConnection.getInputStream();
            // available() is only an initial size hint; the stream grows as needed, so a zero
            // estimate still works.
            final ByteArrayOutputStream os = new ByteArrayOutputStream(is.available());
            int len = 0;
            byte[] buffer = new byte[1024];
            // Copies the body in 1024-byte chunks until read reports end of stream with -1.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            response.content = os.toByteArray();
            response.contentType = urlConnection.getContentType();
        } catch (final IOException e) {
            final String errorDetails = e.getMessage();
            SCEPLog.e(TAG, errorDetails, e);
            response.errorCode = 1;
            response.errorDescription = errorDetails;
        } finally {
            // A failure to close is only printed and does not change a response already filled in.
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * A URL supplied here is used as-is by send, skipping the http-to-https rewrite.
     */
    protected void setURL(final URL url) {
        this.url = url;
    }

    public void setUseDirectConnection(boolean useDirectConnection) {
        this.useDirectConnection = useDirectConnection;
    }
}
