/*
 * Inspects the device's network state. It classifies the active connection into the
 * INT_NETWORK_TYPE constants, using network capabilities on API 23+ and NetworkInfo before that.
 * It also finds the interface carrying the Wi-Fi address and formats its IPv4 address as text.
 * dispatchNetworkState keeps the last dispatched type in static state and compares each new
 * reading against it, so listeners hear only about changes. The receiver of connectivity
 * broadcasts drives that dispatch.
 */
package com.lanrilor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lanrilor.core.NetworkInterfaceWrapper;

import app.debug.AppEnvironment;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class for all network operations.
 */
public final class NetworkUtility {

    //Wifi connectivity
    public static final int INT_NETWORK_TYPE_WIFI = 1;
    // Cellular home carrier
    public static final int INT_NETWORK_TYPE_HOME_CELLULAR = 2;
    // Cellular roaming
    public static final int INT_NETWORK_TYPE_ROAMING_CELLULAR = 3;
    // No connectivity
    public static final int INT_NETWORK_TYPE_NONE = 4;
    //ConnectivityManager fails to read network capability.
    public static final int INT_NETWORK_CONNECTIVITY_MANAGER_FAILED_TO_READ_NETWORK_CAPABILITIES = 5;

    /**
     * Last type passed to listeners. It stays 0, which matches no constant, until the first
     * dispatch, so the first reading always counts as a change. It is read and written outside the
     * class lock.
     */
    private static int lastNetworkType;
    /**
     * Value that isNetworkConnected returns in test builds instead of querying the system.
     */
    private static boolean connectedByDefault = true;
    /**
     * Listener set guarded by the class lock. dispatchNetworkState copies it under that lock
     * before notifying.
     */
    private static Set<NetworkChangeListener> listeners = new HashSet<>();

    private NetworkUtility() {
    }

    /**
     * An interface with no addresses counts as non-loopback, and one loopback address is enough to
     * exclude the whole interface.
     */
    private static boolean isLoopbackInterface(NetworkInterface nInterface) {
        for (Enumeration<InetAddress> addrEnum = nInterface.getInetAddresses(); addrEnum.hasMoreElements(); ) {
            if (addrEnum.nextElement().isLoopbackAddress()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only interfaces that are up and have no loopback address. Any exception during
     * enumeration is logged, and the interfaces collected so far are still returned, so the result
     * may be partial or empty but is never null.
     */
    public static List<NetworkInterface> getActiveNetworkInterfaces() {
        final String tag = "NetworkUtility.getActiveNetworkInterfaces";
        AppLogger.logEntry(tag);
        final List<NetworkInterface> nInterfaces = new ArrayList<>();
        try {
            for (final Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces(); networkInterfaceEnumeration.hasMoreElements(); ) {
                final NetworkInterface nInterface = networkInterfaceEnumeration.nextElement();
                if (!isLoopbackInterface(nInterface) && nInterface.isUp()) {
                    nInterfaces.add(nInterface);
                }
            }
        } catch (final Exception e) {
            AppLogger.errorThrowable("Exception while collecting active networks", e);
        } finally {
            AppLogger.logExit(tag);
        }
        return nInterfaces;
    }

    /**
     * Matches interfaces by comparing each IPv4 address's bytes with the Wi-Fi address bytes.
     * Returns null when the Wi-Fi address can't be read or no interface carries it, and callers
     * fall back elsewhere.
     */
    public static NetworkInterface getActiveWifiNetworkInterface(Context context, List<NetworkInterface> networkInterfaceList) {
        byte ipv4Bytes[] = getWifiIpAddress2(context);
        if(ipv4Bytes == null) {
            AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getActiveWifiNetworkInterfaceWithAddress() couldn't fetch Wifi IP address.");
            return null;
        }
        for (NetworkInterface networkInterface : networkInterfaceList) {
            List<InetAddress> inetAddressList = Collections.list(networkInterface.getInetAddresses());
            if (null != inetAddressList && 0 != inetAddressList.size()) {
                for (InetAddress address : inetAddressList ) {
                    AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getActiveWifiNetworkInterfaceWithAddress() ");
                    if(address instanceof Inet4Address &&
                            java.util.Arrays.equals(address.getAddress(), ipv4Bytes)) {
                        AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getActiveWifiNetworkInterfaceWithAddress() Match with wifi address");
                        return networkInterface;
                    }
                }
            }
        }
        return null;
    }

    public static String getCurrentIpAddress2(Context context) {
        ArrayList<NetworkInterfaceWrapper> networkInterfaceWrapperArrayList = new ArrayList<>();
        ArrayList<InetAddress> inetAddressList = null;
        String hostIpAdress = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = null;
        List<NetworkInterface> networkInterfaceList = getActiveNetworkInterfaces();
        if (networkInterfaceList.isEmpty()) {
            AppLogger.info("No network interfaces are active - refraining from formulating network sample");
            return null;
        }
        info = connectivityManager.getActiveNetworkInfo();
        if (null != info && info.isConnected()) {
            int networkType = info.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    // If no interface carries the Wi-Fi address, the first interface with any IPv4
                    // address is used, or else the first interface in the list.
                    NetworkInterface wifiInterface = getActiveWifiNetworkInterface(context, networkInterfaceList);
                    AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getCurrentIpAddress() networktype Wifi");
                    if (null == wifiInterface) {
                        AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getCurrentIpAddress() getting from getSuitableActiveNetworkInterface()");
                        wifiInterface = selectSuitableInterface(networkInterfaceList);
                    }
                    networkInterfaceWrapperArrayList.add(new NetworkInterfaceWrapper(wifiInterface, ConnectivityManager.TYPE_WIMAX));
                    break;
            }
            for (NetworkInterfaceWrapper networkInterface : networkInterfaceWrapperArrayList) {
                if (networkInterface.getNetworkInterface() != null)
                    inetAddressList = Collections.list(networkInterface.getNetworkInterface().getInetAddresses());
                if (networkInterfaceWrapperArrayList.size() > 0) {
                    // Of the chosen interface's addresses, the IPv4 one is preferred; otherwise
                    // the first address, possibly IPv6, is used.
                    InetAddress hostAddress = pickIpv4Address(inetAddressList);
                    if (null != hostAddress) {
                        hostIpAdress = hostAddress.getHostAddress();
                    }
                }
            }
        } else {
            AppLogger.info("No network interfaces are active - refraining from formulating network sample");
            return null;
        }

        if(hostIpAdress == null)
            hostIpAdress = "0.0.0.0";
        return hostIpAdress;
    }

    /**
     * A helper method to pick up an IPv4 present in a list of address.
     *
     * @param addressList The list of address from which an IPv4 address needs to be picked.
     * @return An IPv4 address if present; else the first address present in the list unless the list is
     *         <code>null</code> or empty (in which case <code>null</code> is returned).
     */
    private static InetAddress pickIpv4Address(List<InetAddress> addressList) {
    /*
     * A null address list or one with no addresses.
     */
        if (addressList == null || addressList.isEmpty()) {
            return null;
        }

        for (InetAddress address : addressList) {
            if (address instanceof Inet4Address) {
                return address;
            }
        }

    /*
     * Some interfaces hold just an IPv6 address or addresses.
     */
        return addressList.get(0);
    }

    /**
     * getActiveNetwork and capability checks need API 23 (M), so older releases use the
     * NetworkInfo path. The two paths can disagree, because only the modern one requires
     * validation.
     */
    public static int getNetworkType(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getNetworkTypeModern(context);
        } else {
            return getNetworkTypeLegacy(context);
        }
    }

    /**
     * Wi-Fi wins whenever it is connected, even if mobile is also connected. Roaming is read from
     * the active network, and only when Wi-Fi is not connected. With neither connected the result
     * is NONE.
     */
    public static int getNetworkTypeLegacy(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo cellularInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        int type = INT_NETWORK_TYPE_NONE;
        if (null != wifiInfo && wifiInfo.isConnected()) {
            type = INT_NETWORK_TYPE_WIFI;
        } else if (null != cellularInfo && cellularInfo.isConnected()) {
            type = INT_NETWORK_TYPE_HOME_CELLULAR;
            if ((null != activeNetwork && activeNetwork.isRoaming())) {
                type = INT_NETWORK_TYPE_ROAMING_CELLULAR;
            }
        }
        AppLogger.debug(NetworkUtility.class.getSimpleName() + type);
        return type;
    }

    /**
     * Both Wi-Fi and cellular must carry the VALIDATED capability, so a connected but unvalidated
     * Wi-Fi network, such as one behind a captive portal, reports NONE. Transports other than
     * Wi-Fi and cellular, such as Ethernet, also report NONE.
     */
    public static int getNetworkTypeModern(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network activeNetwork = connectivityManager.getActiveNetwork();

        if (activeNetwork == null) {
            return INT_NETWORK_TYPE_NONE;
        }

        NetworkCapabilities networkCapabilities;
        try {
            networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        } catch (SecurityException se) {
            AppLogger.warnWithTag(NetworkUtility.class.getSimpleName(), "ConnectivityManager throws security exception, while reading network capability" + se);
            return INT_NETWORK_CONNECTIVITY_MANAGER_FAILED_TO_READ_NETWORK_CAPABILITIES;
        }

        if (networkCapabilities == null) {
            return INT_NETWORK_TYPE_NONE;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return INT_NETWORK_TYPE_WIFI;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // A cellular network without the NOT_ROAMING capability counts as roaming.
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING) ? INT_NETWORK_TYPE_HOME_CELLULAR : INT_NETWORK_TYPE_ROAMING_CELLULAR;
        }

        return INT_NETWORK_TYPE_NONE;
    }


    /**
     * The caller passes a non-empty list. If no interface has an IPv4 address, the first interface
     * is returned, even if it has no addresses at all; an empty list would make get(0) throw.
     */
    private static NetworkInterface selectSuitableInterface(final List<NetworkInterface> networkInterfaceList) {
        for (NetworkInterface networkInterface : networkInterfaceList) {
            List<InetAddress> inetAddressList = Collections.list(networkInterface.getInetAddresses());
            if (inetAddressList.size() == 0) continue;
            for (InetAddress address : inetAddressList ) {
                if(address instanceof Inet4Address) {
                    return networkInterface;
                }
            }
        }
        return networkInterfaceList.get(0);
    }

    /**
     * Method which returns wifi ip address of the machine
     *
     * @param context context of the applicatiion
     * @return An IPv4 address is returned as byte[]
     */
    private static byte[] getWifiIpAddress2(Context context) {
        try {
            AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getWifiIpAddress() ");
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // An IP value of 0 means Wi-Fi has no address assigned. If any lookup here throws,
            // including when no WifiManager is available, the exception is logged and null is
            // returned.
            int ip = wifiInfo.getIpAddress();

            if(ip == 0) {
                AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getWifiIpAddress() wifi ip address is 0, so returning null ");
                return null;
            } if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                if (java.nio.ByteOrder.nativeOrder().equals(java.nio.ByteOrder.LITTLE_ENDIAN)) {
                    AppLogger.debugWithTag(NetworkUtility.class.getSimpleName(), "getWifiIpAddress() converting ENDIAN");
                    // On little-endian hardware the int is byte-reversed, moving the octet held in
                    // the low byte to the high byte, because toByteArray emits the most
                    // significant byte first.
                    ip = Integer.reverseBytes(ip);
                }
            }

            BigInteger ipLong = BigInteger.valueOf(ip);
            byte[] ipBytes = ipLong.toByteArray();
            return ipBytes;
        }
        catch(Exception e) {
            AppLogger.errorWithTagAndThrowable(NetworkUtility.class.getSimpleName(), "getWifiIpAddress() Failed ", e);
        }
        return null;
    }

    /**
     * Checks if the network is connected.
     *
     * @param context
     * @return true if connected.
     */
    public static boolean isNetworkConnected(Context context) {
        // Test builds skip ConnectivityManager entirely and return the static default.
        if (AppEnvironment.isTestBuild()) {
            return connectedByDefault;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The listener set is copied under the lock so callbacks run without holding it, and
     * registrations made during a dispatch do not affect the current round. Example: going from
     * WIFI to HOME_CELLULAR calls only onNetworkTypeChanged(2). Going from NONE to WIFI first
     * calls onConnectivityChanged(true) and then onNetworkTypeChanged(1).
     */
    static void dispatchNetworkState(Context context) {
        Set<NetworkChangeListener> listeners;
        synchronized (NetworkUtility.class) {
            listeners = new HashSet<NetworkChangeListener>(NetworkUtility.listeners);
        }
        int type = getNetworkType(context);
        if (lastNetworkType != type) {
            // lastNetworkType is 0 until the first dispatch
            if (lastNetworkType == 0 || lastNetworkType == NetworkUtility.INT_NETWORK_TYPE_NONE
                    || type == NetworkUtility.INT_NETWORK_TYPE_NONE) {
                for (NetworkChangeListener listener : listeners) {
                    // The capability-read failure code is not NONE, so a reading of 5 is reported
                    // as available.
                    listener.onConnectivityChanged(type != NetworkUtility.INT_NETWORK_TYPE_NONE);
                }
            }
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkTypeChanged(type);
            }
            // The new type is stored only after both callback loops run. Repeated broadcasts with
            // the same type therefore notify no one.
            lastNetworkType = type;
        }
    }

    /**
     * Interface to notify the application, whether network is available or NOT.
     */
    public interface NetworkChangeListener {
        /**
         * Called when connectivity is gained or lost.
         *
         * @param isAvailable true unless the network type is {@link #INT_NETWORK_TYPE_NONE}.
         */
        public void onConnectivityChanged(boolean isAvailable);

        /**
         * Provides the new network type.
         *
         * @param connectionType one of the INT_NETWORK_TYPE_* values or
         *                       INT_NETWORK_CONNECTIVITY_MANAGER_FAILED_TO_READ_NETWORK_CAPABILITIES
         */
        public void onNetworkTypeChanged(int connectionType);
    }
}
