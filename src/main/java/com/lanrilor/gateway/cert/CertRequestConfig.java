/*
 * Holds package-wide static settings for a certificate request and turns the host, port and secure
 * flag into a ServerAddress. The fields are set from within the package and, host at least, must
 * be filled before createServerAddress runs.
 */
package com.lanrilor.gateway.cert;

import com.lanrilor.net.ServerAddress;

/**
 * Provides the settings used to construct a cert request.
 */
public class CertRequestConfig
{
    static String username;
    static String activationCode;
    static String port;
    static String host;
    static boolean secure;
    static boolean ignoreCertErrors;

    /**
     * Returns the trimmed port as an integer, or defaultPort when it is null or not a number. With
     * a default of 80, " 8443 " gives 8443 and "abc" gives 80.
     */
    private static int parsePortOrDefault(String portStr, int defaultPort)
    {
        if (portStr == null)
        {
            return defaultPort;
        }
        try
        {
            defaultPort = Integer.parseInt(portStr.trim());
        }
        catch (NumberFormatException ignore)
        {
        }
        return defaultPort;
    }

    public static ServerAddress createServerAddress()
    {
        ServerAddress address = new ServerAddress();
        // host must be non-null here, or trim throws NullPointerException.
        String host = CertRequestConfig.host.trim();
        int port = parsePortOrDefault(CertRequestConfig.port, 80);
        boolean secure = CertRequestConfig.secure;
        boolean ignoreCertErrors = CertRequestConfig.ignoreCertErrors;
        address.setSecure(secure);
        address.setHost(host);
        address.setPort(port);
        // The scheme follows the secure flag, while the port still falls back to 80 either way.
        address.setScheme(secure ? "https" : "http");
        return address;
    }

    public static String getUsername()
    {
        return username;
    }

    public static String getActivationCode()
    {
        return activationCode;
    }
}
