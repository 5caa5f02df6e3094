package com.lanrilor.net;

import android.text.TextUtils;

import com.lanrilor.certpinning.PinningSettings;
import com.lanrilor.certpinning.PinningSocketFactory;
import com.lanrilor.mutualtls.ClientKeyManagerFactory;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.certpinning.SSLPinningCertificateException;
import com.lanrilor.certpinning.TrustSpecs;
import com.lanrilor.certpinning.TrustType;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.IOUtils;

import org.koin.java.KoinJavaComponent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * One HTTP request to a server and its reply. A subclass names the address, method, body and
 * headers; send() opens the connection (proxy, trust managers for the host, HMAC signature,
 * ETag), sends the body and hands the reply to translateServerResponse and onResponse.
 *
 * A request that gets no HTTP reply leaves one of the codes below as its status: 553 when the
 * reply timed out, 555 when the server could not be reached, 557 when connecting timed out and
 * 559 when the server's certificate failed pinning.
 */
public abstract class BaseMessage {

    private static final String TAG = "BaseMessage";
    /**
     * Set by send when no HTTP reply arrived; the class comment gives the meaning of each.
     */
    public static final int STATUS_READ_TIMEOUT = 553;
    public static final int STATUS_UNREACHABLE = 555;
    public static final int STATUS_CONNECT_TIMEOUT = 557;
    public static final int STATUS_PINNING_FAILED = 559;

    protected HMACHeader mHMACHeader;
    protected String mUserAgent;
    private int responseStatusCode;
    /**
     * Empty rather than null before any reply, so header lookups always work.
     */
    private Map<String, List<String>> responseHeaders = Collections.emptyMap();

    public BaseMessage(String userAgent) {
        mUserAgent = userAgent;
    }

    public abstract ServerAddress getServerAddress();

    protected abstract String getRequestMethod();

    public String getContentType() {
        return null;
    }

    public byte[] getPostData() {
        return null;
    }

    protected InputStream getPostDataInput() {
        byte[] data = getPostData();
        // A null body is sent as zero bytes.
        return new ByteArrayInputStream(data != null ? data : new byte[0]);
    }

    protected Map<String, String> getCustomHttpHeaders() {
        return new HashMap<>();
    }

    protected int getConnectionTimeout() {
        return 30000;
    }

    /**
     * The read timeout in milliseconds; the connect timeout is separate.
     */
    protected int getSoTimeout() {
        return 30000;
    }

    public Proxy getProxy() {
        return ProxyDeterminer.resolveProxy(ProxyDeterminer.getSystemProxy());
    }

    /**
     * Null lets {@link #getTrustSpecs()} decide; DEFAULT is the platform's trust alone.
     */
    protected TrustType getTrustType() {
        return null;
    }

    protected TrustSpecs getTrustSpecs() {
        return TrustSpecs.PinLeafTrustSpecs.INSTANCE;
    }

    /**
     * The message is sent only when this returns true.
     */
    protected boolean onPreSend() {
        return true;
    }

    protected void onPostSend() {
    }

    /**
     * Hands the body to the HMAC header before it signs; the method classes fill this in.
     */
    protected void setHMACRequestBody() {
    }

    public void setHMACHeader(HMACHeader hmacHeader) {
        mHMACHeader = hmacHeader;
    }

    public void onResponse(byte[] responseData) {
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    /**
     * The reply's headers by name, in any case.
     */
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * The values of the reply's header, or an empty list.
     */
    public List<String> getHeaderValue(String name) {
        List<String> values = responseHeaders.get(name);
        // A new list each time, so changing it changes nothing stored here.
        return values != null ? values : new ArrayList<String>();
    }

    /**
     * The console's version, from the reply's x-aw-version header, or "".
     */
    public String getServerVersion() {
        List<String> values = getHeaderValue("x-aw-version");
        return values.isEmpty() ? "" : values.get(0);
    }

    /**
     * Method, timeouts, user agent, content type, the subclass's headers and the HMAC signature.
     */
    protected void setHttpParams(HttpURLConnection connection) {
        try {
            // An unsupported method is only logged, and the connection keeps its default of GET.
            connection.setRequestMethod(getRequestMethod());
        } catch (IOException e) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unsupported request method " + getRequestMethod(), e);
        }
        connection.setConnectTimeout(getConnectionTimeout());
        connection.setReadTimeout(getSoTimeout());
        connection.setUseCaches(false);
        if (!TextUtils.isEmpty(mUserAgent)) {
            connection.setRequestProperty("User-Agent", mUserAgent);
        }
        String contentType = getContentType();
        // Content-Type goes only with a body, so a GET never carries one.
        if (!TextUtils.isEmpty(contentType) && hasBody()) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        Map<String, String> headers = getCustomHttpHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // The HMAC headers are set after the subclass's, so they win when names clash.
        if (mHMACHeader != null) {
            mHMACHeader.setRequestMethod(getRequestMethod());
            // getFile is the path with its query, e.g. /deviceservices/discovery?domain=x.
            mHMACHeader.setQueryString(connection.getURL().getFile());
            // The body must reach the header before getHeaders computes the signature.
            setHMACRequestBody();
            for (Map.Entry<String, String> header : mHMACHeader.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Asks for the reply only when it changed since the ETag kept for this address.
     */
    protected void setETagHeader(HttpURLConnection connection) {
        // Keyed by the full URL including its query, so the same path with other parameters has
        // its own ETag.
        String eTag = ETagCache.INSTANCE.getEtag(connection.getURL().toString());
        if (!TextUtils.isEmpty(eTag)) {
            connection.setRequestProperty("If-None-Match", eTag);
        }
    }

    protected void handleUnauthorizedResponse(HttpURLConnection connection) {
        AppLogger.warnWithTag(TAG, "Unauthorized response from " + connection.getURL().getHost());
    }

    protected void handleNotModifiedResponse(HttpURLConnection connection) {
        AppLogger.debugWithTag(TAG, "Not modified: " + connection.getURL().getHost());
    }

    protected void translateServerResponse(InputStream responseStream) throws IOException {
        onResponse(responseStream != null ? IOUtils.toByteArray(responseStream) : new byte[0]);
    }

    public void send() throws MalformedURLException {
        // Cleared so that a message sent again never reports the previous reply's status or
        // headers.
        responseStatusCode = 0;
        responseHeaders = Collections.emptyMap();
        // A refused send leaves status 0 and calls neither onResponse nor onPostSend.
        if (!onPreSend()) {
            AppLogger.warnWithTag(TAG, getClass().getSimpleName() + " was not sent");
            return;
        }
        // A bad address throws to the caller before any connection is opened, again without
        // onPostSend.
        URL url = new URL(getServerAddress().toString());
        HttpURLConnection connection = null;
        boolean connected = false;
        try {
            Proxy proxy = getProxy();
            // With no proxy the platform's default proxy selection applies.
            connection = (HttpURLConnection) (proxy != null ? url.openConnection(proxy) : url.openConnection());
            // Only HTTPS connections get the host's trust managers and client certificate.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(createSocketFactory(url.getHost()));
            }
            setHttpParams(connection);
            // Runs after the subclass's headers, so it replaces any If-None-Match they set.
            setETagHeader(connection);
            // Read in full first so that its exact length can be declared.
            byte[] body = hasBody() ? IOUtils.toByteArray(getPostDataInput()) : null;
            if (body != null) {
                connection.setDoOutput(true);
                // Fixed-length streaming sends Content-Length without buffering, so exactly this
                // many bytes must be written.
                connection.setFixedLengthStreamingMode(body.length);
            }
            connection.connect();
            // From here on a timeout counts as a read timeout (553) rather than a connect timeout
            // (557).
            connected = true;
            if (body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            responseStatusCode = connection.getResponseCode();
            // Case-insensitive, so x-aw-version matches however the server spells it.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, which this
                // case-insensitive TreeMap would reject.
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            responseHeaders = headers;
            readResponse(connection);
        } catch (SocketTimeoutException e) {
            AppLogger.warnWithTagAndThrowable(TAG, "Timed out: " + url.getHost(), e);
            // No connection within 30 s gives 557; connected but no reply within 30 s gives 553.
            responseStatusCode = connected ? STATUS_READ_TIMEOUT : STATUS_CONNECT_TIMEOUT;
        } catch (IOException | GeneralSecurityException e) {
            // A pinning failure may arrive wrapped, so its cause chain is checked.
            responseStatusCode = isPinningFailure(e) ? STATUS_PINNING_FAILED : STATUS_UNREACHABLE;
            AppLogger.warnWithTagAndThrowable(TAG, "Request failed (" + responseStatusCode + "): " + url.getHost(), e);
        } finally {
            // Runs on every outcome once the connection has been opened.
            if (connection != null) {
                connection.disconnect();
            }
            // Runs after every attempt that passed onPreSend and the URL, whether or not a reply
            // came.
            onPostSend();
        }
    }

    /**
     * Only POST and PUT carry a body, and with it a content type.
     */
    private boolean hasBody() {
        return "POST".equals(getRequestMethod()) || "PUT".equals(getRequestMethod());
    }

    private void readResponse(HttpURLConnection connection) throws IOException {
        // A 401 and a 304 do not reach onResponse; a subclass overrides these handlers to act on
        // them.
        if (responseStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            handleUnauthorizedResponse(connection);
        } else if (responseStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            handleNotModifiedResponse(connection);
        } else if (responseStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            InputStream errorStream = connection.getErrorStream();
            onResponse(errorStream != null ? IOUtils.toByteArray(errorStream) : new byte[0]);
        } else {
            String eTag = connection.getHeaderField("ETag");
            // Only non-error replies save an ETag, so a later request to this URL can get a 304.
            if (!TextUtils.isEmpty(eTag)) {
                ETagCache.INSTANCE.saveEtag(connection.getURL().toString(), eTag);
            }
            translateServerResponse(connection.getInputStream());
        }
    }

    /**
     * TLS whose trust managers come from the pinning settings for the host and the message's
     * trust; a trust manager that follows handshakes learns each peer before it is checked.
     */
    private SSLSocketFactory createSocketFactory(String host) throws GeneralSecurityException {
        TrustType trustType = getTrustType();
        TrustManager trustManager = null;
        // A null type or any type other than DEFAULT gets a pinning trust manager;
        // TRUST_WITH_AW_ROOT uses AwRootTrustSpecs.
        if (trustType != TrustType.DEFAULT) {
            TrustSpecs specs = trustType == TrustType.TRUST_WITH_AW_ROOT ? TrustSpecs.AwRootTrustSpecs.INSTANCE : getTrustSpecs();
            trustManager = KoinJavaComponent.get(PinningSettings.class).createTrustManager(host, specs);
        }
        TrustManager[] trustManagers = {trustManager};
        // Also taken when the pinning settings give no trust manager.
        if (trustManager == null) {
            // The platform's trust store, read as it is now.
            TrustManagerFactory platformTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store loads the certificates installed on the system.
            platformTrust.init((KeyStore) null);
            trustManagers = platformTrust.getTrustManagers();
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers send no client certificate, and a null random source uses the default
        // one.
        sslContext.init(clientKeyManagers(host), trustManagers, null);
        SSLSocketFactory factory = sslContext.getSocketFactory();
        if (trustManager instanceof PinningSocketFactory.HandshakeListener) {
            factory = new PinningSocketFactory(factory, (PinningSocketFactory.HandshakeListener) trustManager);
        }
        return factory;
    }

    /** The client certificate mutual TLS offers the host, if the SDK context holds one for it. */
    private static KeyManager[] clientKeyManagers(String host) {
        try {
            return ClientKeyManagerFactory.getOrCreate().getKeyManagers(host, SdkContextHolder.current(), false);
        } catch (RuntimeException noSdkContext) {
            return null;
        }
    }

    private static boolean isPinningFailure(Throwable error) {
        // Walks the causes so that a pinning failure wrapped in another exception still maps to
        // 559.
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof SSLPinningCertificateException) {
                return true;
            }
        }
        return false;
    }
}
