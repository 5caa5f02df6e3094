/*
 * Answers questions about the device's current network by asking the platform connectivity and
 * Wi-Fi services, through the application context, and by walking the Java network interfaces. The
 * central path is getLocalIpAddress. For Wi-Fi it converts the connection's integer address with
 * intToIp, or falls back to getWifiIpv6Address, which in turn finds the Wi-Fi interface through
 * the MAC string from getWifiMacAddress. For mobile data it finds the active interface name with
 * getActiveInterfaceName and then scans the interfaces for it. Most failures are logged and turned
 * into an empty string, null, -1 or false rather than thrown.
 */
package com.lanrilor.tunnel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lanrilor.tunnel.sdk.BaseSdkApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Network utilities..
 *
 */
public class NetworkUtil {
    /**
     * Returns null when the device has no active network, so callers must check before use, as
     * getActiveNetworkType and isNetworkConnected do.
     */
    public static final NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseSdkApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info;
    }

    /**
     * Plain alias for getActiveNetworkInfo, with the same null result when nothing is active.
     */
    public static final NetworkInfo getActiveNetworkInfo2() { return getActiveNetworkInfo(); }

    /**
     * Gives one of the ConnectivityManager TYPE_ constants, or -1 when nothing is active;
     * getLocalIpAddress treats any negative value as "no network".
     */
    public static final int getActiveNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return (info == null) ? -1 : info.getType();
    }

    public static final ConnectivityManager getConnectivityManager() {
        Context context = BaseSdkApplication.getAppContext();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager;
    }

    /**
     * Always returns a list, never null, and it may be empty. On Android O and above it reads the
     * active network's link properties, keeping their order and not filtering duplicates. Older
     * releases read the system properties net.dns1 to net.dns4 instead.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @SuppressWarnings("unchecked")
    public static List<String> getDnsServers()
    {
        VpnLogger.debug("getDnsServers()");
        ArrayList<String> dns = new ArrayList<String>();

        // Read the DNS servers from the active network's link properties where supported,
        // otherwise fall back to the system properties.
        if(GeneralUtil.isAndroidOOrAbove())
        {
            Context context = BaseSdkApplication.getAppContext();
            ConnectivityManager cm = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = cm.getActiveNetwork();
            if(activeNetwork != null)
            {
                LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
                if(linkProperties != null)
                {
                    for(InetAddress addr : linkProperties.getDnsServers())
                    {
                        dns.add(addr.getHostAddress().toString());
                    }
                    if(dns.isEmpty())
                    {
                        VpnLogger.error("NetworkUtil: Unable to get DNS servers from the device");
                    }
                }
                else
                {
                    VpnLogger.error("NetworkUtil: Unable to get link properties from the active network");
                }
            }
            else
            {
                VpnLogger.info("NetworkUtil: Device does not have an active network");
            }
        }
        else
        {
            // With the "net." prefix the keys read are net.dns1, net.dns2, net.dns3 and net.dns4,
            // in that order.
            addDnsFromSystemProps("net.", dns);
        }

        return dns;
    }

    /**
     * Uses reflection to reach the SystemProperties get method and appends each trimmed, non-blank
     * value not already in the list. A reflection failure is logged, and the list keeps whatever
     * was added before it.
     */
    private static void addDnsFromSystemProps(String prefix, ArrayList<String> dns) {
        try
        {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = SystemProperties.getMethod("get", new Class[] { String.class });
            String propKeys[] = new String[] { "dns1", "dns2", "dns3", "dns4" };
            for(String propKey : propKeys)
            {
                // The get method is static, so it is invoked with a null receiver.
                String propVal = (String) methodGet.invoke(null, new Object[] { prefix + propKey });
                if (propVal != null)
                {
                    propVal = propVal.trim();
                    if (propVal.length() > 0 && dns.contains(propVal) == false)
                    {
                        VpnLogger.info("Dns Server sys prop " + prefix + propKey + ": " + propVal);
                        dns.add(propVal);
                    }
                }
            }

        }
        catch(ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex)
        {
            VpnLogger.errorWithException("Got an exception while trying to fetch the DNS Servers", ex);
        }
    }

    public static String intToIp(int ipInt) {
        String ipAddressStr = "";
        try {
            BigInteger ip = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(ipInt) : ipInt);
            InetAddress inetAddress = InetAddress.getByAddress(ip.toByteArray());
            ipAddressStr = inetAddress.getHostAddress();
            VpnLogger.debug("NetworkUtil: IP Address Int: " + ipInt + ", Str: " + ipAddressStr);
        } catch (UnknownHostException ex) {
            VpnLogger.errorWithException("NetworkUtil: Got an exception while converting int ip to string ip. Exc: " + ex, ex);
        }

        return ipAddressStr;
    }

    /**
     * Synchronized on the class, so concurrent callers run one at a time. Returns an empty string
     * when there is no active network, when the network type is neither Wi-Fi nor mobile, or when
     * no address is found.
     */
    public synchronized static String getLocalIpAddress() {
        //
        // Mobile Data: Sniff into all network interfaces and return the IP address
        // corresponding to the active interface.
        // WiFi: Use the connection info, falling back to the IPv6 address of the WiFi interface.
        //

        Context context = BaseSdkApplication.getAppContext();
        String ipAddrStr = "";
        int networkType = getActiveNetworkType();
        if (0 > networkType) {
            VpnLogger.error("NU: Local Addr: No Active network.....");
            return "";
        }

        if (ConnectivityManager.TYPE_WIFI == networkType) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A zero address, or missing connection info, means there is no IPv4 address, so the
            // IPv6 fallback is tried.
            int ipAddress = (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();

            if (ipAddress == 0) {
                try {
                    // getWifiIpv6Address returns null when it finds no match; the
                    // NullPointerException from getHostAddress is caught, and ipAddrStr stays
                    // empty.
                    ipAddrStr = getWifiIpv6Address(context).getHostAddress();
                } catch (NullPointerException e) {
                    VpnLogger.error("NU: No valid IPv6 WiFi address assigned " + e);
                }
            } else {
                ipAddrStr = intToIp(ipAddress);
            }
            VpnLogger.info("NU: Local Addr: Returning WIFI Address is: " + ipAddrStr);
            return ipAddrStr;
        } else if (ConnectivityManager.TYPE_MOBILE == networkType) {
            try {
                // The name comes from matching network extra info. An empty result aborts early,
                // because no interface could match it.
                String activeIfaceName = getActiveInterfaceName();
                if (!GeneralUtil.isNotEmpty(activeIfaceName)) {
                    VpnLogger.error("NU: Active interface not found, returning empty string");
                    return "";
                }
                Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    try {
                        NetworkInterface intf = en.nextElement();
                        String intfName = intf.getDisplayName();
                        // Get LocalIPAddress only from the active interface
                        if (!intf.isLoopback() && GeneralUtil.isNotEmpty(intfName) && intfName.equalsIgnoreCase(activeIfaceName)) {
                            List<InetAddress> interfaceaddrs = Collections.list(intf.getInetAddresses());
                            boolean foundIpv4Addr = false;

                            //Find out whether the interface has an ipv4 address.
                            for (InetAddress addr : interfaceaddrs) {
                                if (addr instanceof Inet4Address) {
                                    foundIpv4Addr = true;
                                    break;
                                }
                            }

                            for (InetAddress inetAddress : interfaceaddrs) {
                                ipAddrStr = inetAddress.getHostAddress();
                                //Check if the interface has both IPv4 & IPv6. Prefer to return the IPv4.
                                if (foundIpv4Addr) {
                                    // Textual IPv4 has no colon, so the first colon-free address
                                    // is returned and any IPv6 entries are skipped.
                                    if (ipAddrStr.indexOf(':') < 0) {
                                        VpnLogger.info("NU: Local Addr: Returning Mobile IP Address: "
                                                + ipAddrStr);
                                        return ipAddrStr;
                                    }
                                } else {
                                    // With no IPv4 present, the first address is returned. Its
                                    // scope suffix after '%' is stripped and the text is
                                    // uppercased, so "fe80::1%rmnet0" becomes "FE80::1".
                                    int pos = ipAddrStr.indexOf('%');
                                    VpnLogger.info("NU: Local Addr: Returning Mobile IP Address: "
                                            + ipAddrStr);
                                    if (pos < 0) {
                                        return ipAddrStr.toUpperCase();
                                    } else {
                                        return ipAddrStr.substring(0, pos).toUpperCase();
                                    }
                                }
                            }
                        }
                    } catch (NoSuchElementException ex) {
                        // This should never happen, since we are iterating over the elements with
                        // hasMoreElements check.
                        VpnLogger.errorWithException("NU : unexpected: no such element", ex);
                    }
                }
            } catch (Exception ex) {
                // Any exception in the mobile path, including one from getActiveInterfaceName,
                // ends the lookup with an empty string.
                VpnLogger.errorWithException("NU: Local Addr: Got an exception. Exc: " + ex, ex);
                return "";
            }
        } else {
            VpnLogger.error("NU: Local Addr: Don't know the type of interface we are working on.");
        }
        // Reached when no interface matched the active name, the matching one had no addresses, or
        // the network type was neither Wi-Fi nor mobile.
        return "";
    }

    /**
     * Walks all networks and returns the interface name from the link properties of the first one
     * whose extra info equals the active network's, ignoring case. Returns an empty string when
     * none matches. A null active info surfaces as a NullPointerException, which the caller's
     * catch turns into an empty result.
     */
    private static String getActiveInterfaceName() throws NullPointerException {
        String activeInterfaceName = "";
        // Fetch the Active Network Info object.
        NetworkInfo info = getActiveNetworkInfo();
        Context context = BaseSdkApplication.getAppContext();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Iterate through all the networks available and compare the extra info of each network with the active network.
        for(Network network : connectivityManager.getAllNetworks())
        {
            if(network != null)
            {
                NetworkInfo nwInfo = connectivityManager.getNetworkInfo(network);
                if(nwInfo != null && info.getExtraInfo().equalsIgnoreCase(nwInfo.getExtraInfo()))
                {
                    LinkProperties prop = connectivityManager.getLinkProperties(network);
                    activeInterfaceName = prop.getInterfaceName();
                    VpnLogger.debug("NU: Active interface is " + activeInterfaceName);
                    break;
                }
            }
        }
        return activeInterfaceName;
    }

    /**
     * Finds the interface named wlan0 and formats its hardware address as uppercase hex pairs
     * joined by colons. For example, bytes 0x0A 0xAB produce "0A:AB". An interface without a
     * hardware address gives an empty string. No wlan0 interface, or a SocketException, gives the
     * fixed "02:00:00:00:00:00" string.
     */
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!"wlan0".equalsIgnoreCase(intf.getName())) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                // Removes the trailing colon that the loop leaves after the last byte.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (SocketException ex) {
            VpnLogger.error("NU: Got an exception when trying to fetch IPv6 address" + ex);
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Parses the MAC string back into bytes, finds the interface with that hardware address, and
     * returns its first address whose class is exactly Inet6Address. Returns null for an empty
     * MAC, no matching interface, no IPv6 address, or a SocketException.
     */
    public static InetAddress getWifiIpv6Address(Context context) {
        String macAddrWifi = getWifiMacAddress();
        if(!GeneralUtil.isNotEmpty(macAddrWifi))
            return null;
        String mac[] = macAddrWifi.split(":");
        byte macAddress[] = new byte[mac.length];
        for (int i = 0; i < mac.length; i++) {
            // Each pair is read as hex and narrowed to a byte; for example, "AB" becomes 171,
            // which is stored as -85.
            macAddress[i] = (byte) Integer.parseInt(mac[i], 16);
        }
        try
        {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements())
            {
                NetworkInterface iface = ifaces.nextElement();
                // Interfaces with no hardware address never match, because Arrays.equals of null
                // and a real array is false.
                if(Arrays.equals(iface.getHardwareAddress(), macAddress))
                {
                    Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();
                    while (inetAddresses != null && inetAddresses.hasMoreElements())
                    {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        Class ipVersion = inetAddress.getClass();
                        if (ipVersion == Inet6Address.class)
                        {
                            return inetAddress;
                        }
                    }
                }
            }
        }
        catch (SocketException e)
        {
            VpnLogger.error("NU: getWifiInetAddresses returning threw exception "+e);
        }

        return null;
    }

    /**
     * Returns an empty string if the Wi-Fi manager or its connection info is null. Otherwise it
     * returns the SSID text exactly as the platform reports it.
     */
    public static final String getWifiSsid()
    {
        Context context = BaseSdkApplication.getAppContext();
        String ssid = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } catch (NullPointerException ex) {
            VpnLogger.errorWithException("NetworkUtil: Got null pointer exception while retrieving SSID. Exc: " + ex, ex);
        }

        VpnLogger.debug("NetworkUtil: WiFi SSID: " + ssid);

        return ssid;
    }

    /**
     * An empty or null input gives false without any lookup. A string that InetAddress can't
     * resolve is logged and also gives false.
     */
    public static boolean isLoopbackAddress(String ip) {
        try {
            return (GeneralUtil.isNotEmpty(ip) ? InetAddress.getByName(ip)
                    .isLoopbackAddress() : false);
        } catch (UnknownHostException ex) {
            VpnLogger.errorWithException("NetworkUtil: Got an exception while trying to determine loopback address: " + ex, ex);
            return false;
        }
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected());
    }

}
