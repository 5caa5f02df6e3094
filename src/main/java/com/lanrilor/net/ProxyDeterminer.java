package com.lanrilor.net;

import android.text.TextUtils;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Class to determine the appropriate proxy to use for web requests.
 *
 * This class determines any "System" proxy by interrogating the runtime and decides which proxy
 * to use given the system proxy.
 */
public class ProxyDeterminer {
    /**
     * These settings are static and shared by every caller in the process.
     */
    private static Proxy proxy = null;
    private static boolean proxyEnabled = false;
    private static boolean ignoreProxy = false;

    /**
     * Get the entry point for the system proxy.
     * @return entry point for the system proxy
     */
    public static Proxy getSystemProxy() {
        String hostname = System.getProperty("http.proxyHost");

        // Both the host and the port property must be set; otherwise there is no system proxy.
        if (hostname == null) {
            return null;
        }

        String port = System.getProperty("http.proxyPort");

        if (TextUtils.isEmpty(port)) {
            return null;
        }

        try {
            int portValue = Integer.parseInt(port);

            // Only ports 1 to 65535 are accepted.
            if (portValue <= 0 || portValue > 65535) {
                return null;
            }

            // createUnresolved does no DNS lookup here; the name is resolved when the proxy is
            // used.
            Proxy systemProxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(hostname, portValue));

            return systemProxy;
        }
        catch (NumberFormatException e) {
            Log.e("ProxyDeterminer", "Error reading system proxy: " + e.getMessage());
        }

        return null;
    }

    /**
     * Get the proxy to use. The basic rules are:
     * 1. If the system proxy is null and the configured proxy is null, then don't set a proxy
     * 2. If the system proxy is not null and the configured proxy is null, then explicitly set no proxy
     * 3. If the system proxy and the configured proxy are different, then set the configured proxy
     * 4. If the system proxy and the configured proxy are the same, then don't set a proxy
     */
    public static Proxy resolveProxy(Proxy systemProxy) {

        // ignoreProxy takes precedence over every other setting.
        if (ignoreProxy) {
            return null;
        }

        if (!proxyEnabled) {
            return null;
        }

        if (proxy == null) {
            if (systemProxy != null) {
                // NO_PROXY makes the connection bypass the system proxy rather than fall back to
                // it.
                return Proxy.NO_PROXY;
            }

            return null;
        }

        // Addresses are compared with equals, so the same host and port count as the same proxy.
        // Returning null then leaves the system default in use.
        if (systemProxy != null && systemProxy.address().equals(proxy.address())) {
            return null;
        }

        return proxy;
    }
}
