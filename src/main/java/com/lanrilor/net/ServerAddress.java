package com.lanrilor.net;

import android.net.Uri;

import com.lanrilor.core.Preconditions;
import com.lanrilor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Create a server address to be sent to end points
 *
 * This class represents an endpoint, which includes scheme, host, path, and query string params
 * It also contains functions for creating a server address object from a string host name
 */
public class ServerAddress extends ConsoleConnection {

    private boolean secure;
    private boolean unparsed;
    private final HashMap<String, String> queryParams = new HashMap<>();

    /**
     * Helper function to parse the host and port strings and return a ServerAdress object
     *
     * This object will have its HOST, PATH, PORT, and SCHEME set. SCHEME will be https by default.
     * We will explicitly mark all paths as being https and secure. If you need to visuals based
     * on if the server address is secure or not, use {@link ServerAddress#isHttps()} instead.
     *
     * Example valid hosts:
     *
     * @example server.example
     * @example http://server.example
     * @example https://server.example
     * @example https://server.example:9001
     * @example http://203.0.113.1/deviceservices
     * @example https://203.0.113.1/deviceservices
     * @example https://localhost/devicedervices
     * @example http://localhost/devicedervices
     * @example http://server.example:2001:8000/path
     * @example https://server.example:2001:8000/path
     *
     * @param host
     *      Full host address. ie: https://server.example
     *
     * @param secure
     *      {@deprecated}. True for secure connections, false otherwise
     *
     * @return
     *      The complete server address as a ServerAddress object
     */
    public static ServerAddress parse(String host, boolean secure) {

        // An empty or null host is rejected before any parsing.
        Preconditions.requireNonEmpty(host);

        ServerAddress address = new ServerAddress();
        String lowerCaseHostname = host.toLowerCase().trim();
        String hostToParse = lowerCaseHostname.startsWith("http://") || lowerCaseHostname.startsWith("https://")
                ? host
                : "https://" + host;

        Uri uri = Uri.parse(hostToParse);

        // setScheme always stores https and sets port 443 when none is set yet. It must run before
        // the port check below, which compares against that default.
        address.setScheme(uri.getScheme());
        address.setHost(uri.getHost());

        // An explicit URI port replaces the default, e.g. "server.example:9001" gives 9001. A
        // missing port is -1 and keeps 443.
        if(uri.getPort() > 0 && uri.getPort() != address.getPort()) {
            address.setPort(uri.getPort());
        }

        address.setPath(uri.getEncodedPath());

        /*
         * if a query params where added to the hostname string, we need to preserve
         * and add them to our serve address object
         */
        try {
            for (String parameterName : uri.getQueryParameterNames()) {
                // getQueryParameter returns the decoded value, so it is encoded again before
                // storing. Keys are stored as decoded.
                address.addQueryParam(parameterName, Uri.encode(uri.getQueryParameter(parameterName)));
            }
        } catch (UnsupportedOperationException exception) {
            AppLogger.error("UnsupportedOperationException while retrieving query parameters");
        }

        address.setSecure(secure);
        return address;
    }

    /**
     * The same as {@link #parse(String, boolean)}.
     */
    public static ServerAddress create(String host, boolean secure) {
        return parse(host, secure);
    }

    /**
     * We will always use https, just set the correct port for the scheme
     */
    @Override
    public void setScheme(String scheme) {
        Preconditions.requireNonEmpty(scheme);

        // The scheme passed in is ignored, even "http"; only its non-emptiness is checked.
        super.setScheme("https");

        if(getPort() == -1) {
            setPort(443);
        }
    }

    public void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    public void clearQueryParams() {
        queryParams.clear();
    }

    public void addQueryParameter(String key, String value) {
        addQueryParam(key, value);
    }

    public void clearQueryParameters() {
        clearQueryParams();
    }

    /** The path of the endpoint within the server; the same as the path. */
    public void setAppPath(String appPath) {
        setPath(appPath);
    }

    public String getAppPath() {
        return getPath();
    }

    /** Adds the path after the one the address has. */
    public void appendPath(String path) {
        String current = getPath() == null ? "" : getPath();
        setPath(current.endsWith("/") && path.startsWith("/") ? current + path.substring(1) : current + path);
    }

    public void setProtocol(String protocol) {
        setScheme(protocol);
    }

    /** Marks an address whose host could not be parsed and is kept as written. */
    public void setUnparsed(boolean unparsed) {
        this.unparsed = unparsed;
    }

    /** The scheme, host and a port other than 80 or 443, without the path; the same as {@link #getBaseUrl()}. */
    public String getSchemeHostAndCustomPort() {
        return getBaseUrl();
    }

    /** The base url: scheme, host and a custom port. */
    public String getUrl() {
        return getBaseUrl();
    }

    /**
     * Build the full server address url without the path
     *
     * ie: https://server.example:8443
     *
     * @return full server address url without the path
     */
    public String getBaseUrl() {
        String baseAddress = getScheme() + "://" + getHost();

        final int port = getPort();
        if (port != -1 && port != 80 && port != 443) {
           baseAddress += ":" + port;
        }

        return baseAddress;
    }

    /**
     * Check if the address part of this server address is supposed to be secure or not. This is not to be
     * confused with {@link #isSecure()}.
     *
     * @return true if this is a secure connection, false otherwise
     */
    public boolean isHttps() {
        return this.getScheme().equalsIgnoreCase("https");
    }

    /**
     * Get a flag indicating if this server address should be treated as a secure address
     *
     * @return true if it is secure and flag was initialized, false if its NOT secure or flag was not initialized at all
     */
    @Deprecated
    public boolean isSecure() {
        return secure;
    }

    /**
     * Set the flag value of it this server address is secure or not
     *
     * @param secure true if the address it secure, false otherwise
     */
    @Deprecated
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Return the full server address, including query params and path
     */
    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString());

        boolean questionMarkAdded = false;
        // HashMap gives no fixed order, so query params may appear in any order in the output.
        for(Map.Entry<String, String> entry : queryParams.entrySet()) {

            if(!questionMarkAdded) {
                stringBuilder.append("?");
                questionMarkAdded = true;
            } else {
                stringBuilder.append("&");
            }

            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
        }

        return stringBuilder.toString();
    }
}
