package com.lanrilor.tunnel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrilor.tunnel.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * NativeTunnelConfig describes the structure used to pass the tunnel configuration information
 * to native code.
 */
public class NativeTunnelConfig implements Parcelable, Comparator<NativeTunnelConfig>, Comparable<NativeTunnelConfig> {

    /** Whether or not this configuration should use split tunneling. */
    private int splitTunnel;
    /** The VPN mode which this tunnel session must use */
    private int vpnMode;
    /** The gateway address. */
    private String gateway;
    /** The 'MTU' value or size of biggest possible unfragmented data packet. */
    private int mtu;
    /** The IP mode. */
    private int ipMode;
    /** The IP network subnet. */
    private String subnet;
    /** The subnet mask. */
    private String subnetMask;
    /** The virtualized IPv4 address used by this VPN session. */
    private String ipAddress;
    /** The server network address. */
    private String serverNetworkAddress;
    /** The remote gateway address. */
    private String remoteAddress;
    /** The list of DNS search domains. */
    private final List<String> dnsSearchDomains;
    /** The list of Dns server IP addresses. */
    private final List<String> dnsServerAddresses;
    /** The Dns Server Port. */
    private int dnsServerPort;
    /** The Dns Domain Name. */
    private String dnsDomainName;
    /** The list of included routes. */
    private final List<NativeTunnelRoute> includedRoutes;
    /** The list of excluded routes. */
    private final List<NativeTunnelRoute> excludedRoutes;
    /** The IPV6 address used by this VPN session */
    private String ip6Address;

    /**
     * Strings start empty rather than null so compare can call compareToIgnoreCase; ip6Address
     * alone stays null and is left out of compare and hashCode.
     */
    public NativeTunnelConfig() {
        splitTunnel = 0;
        vpnMode = 0;
        mtu = 1400;
        ipMode = 0;
        subnet = "";
        gateway = "";
        subnetMask = "";
        ipAddress = "";
        serverNetworkAddress = "";
        remoteAddress = "";
        dnsSearchDomains = new ArrayList<>();
        dnsServerAddresses = new ArrayList<>();
        dnsServerPort = 0;
        dnsDomainName = "";
        includedRoutes = new ArrayList<>();
        excludedRoutes = new ArrayList<>();
    }

    /**
     * Fields are compared in a fixed order and the first difference decides; the result is clamped
     * to -1, 0 or 1. serverNetworkAddress and ip6Address are not compared, so configs differing
     * only there count as equal.
     */
    @Override
    public int compare(NativeTunnelConfig lhs, NativeTunnelConfig rhs) {
        int result;
        int mod = 0;

        // Plain int subtraction; values far apart in sign can overflow, so keep these fields in
        // small ranges.
        result = lhs.splitTunnel - rhs.splitTunnel;

        if (result == 0) {
            result = lhs.vpnMode - rhs.vpnMode;
        }

        if (result == 0) {
            result = lhs.mtu - rhs.mtu;
        }

        if (result == 0) {
            result = lhs.ipMode - rhs.ipMode;
        }

        if (result == 0) {
            result = lhs.subnet.compareToIgnoreCase(rhs.subnet);
        }

        if (result == 0) {
            result = lhs.gateway.compareToIgnoreCase(rhs.gateway);
        }

        if (result == 0) {
            result = lhs.subnetMask.compareToIgnoreCase(rhs.subnetMask);
        }

        if (result == 0) {
            result = lhs.ipAddress.compareToIgnoreCase(rhs.ipAddress);
        }

        if (result == 0) {
            result = lhs.remoteAddress.compareToIgnoreCase(rhs.remoteAddress);
        }

        if (result == 0) {
            result = lhs.dnsServerPort - rhs.dnsServerPort;
        }

        if (result == 0) {
            result = lhs.dnsDomainName.compareToIgnoreCase(rhs.dnsDomainName);
        }

        if (result == 0) {
            // Both list helpers sort the caller's lists in place, so comparing reorders this
            // object's and the other's lists.
            result = caseInsensitiveCompareTo(lhs.dnsSearchDomains, rhs.dnsSearchDomains);
        }

        if (result == 0) {
            result = caseInsensitiveCompareTo(lhs.dnsServerAddresses, rhs.dnsServerAddresses);
        }

        if (result == 0) {
            result = compareToForNativeTunnelRoutes(lhs.includedRoutes, rhs.includedRoutes);
        }

        if (result == 0) {
            result = compareToForNativeTunnelRoutes(lhs.excludedRoutes, rhs.excludedRoutes);
        }

        if (result == 0) {
            return 0;
        }

        mod =  result < 0 ? -1 : 1;
        return mod;
    }

    @Override
    public int compareTo(NativeTunnelConfig another) {
        return compare(this, another);
    }

    /**
     * Shorter list orders first; equal lengths are sorted case-insensitively and compared item by
     * item. Example: [b, A] and [a, B] compare equal.
     */
    private static int caseInsensitiveCompareTo(List<String> list1, List<String> list2) {
        int result;

        result = list1.size() - list2.size();

        if (result != 0)
            return result;

        int listSize = list1.size();

        Comparator<String> caseInsensitiveComparator = new CaseInsensitiveComparator();
        Collections.sort(list1, caseInsensitiveComparator);
        Collections.sort(list2, caseInsensitiveComparator);

        for (int i = 0; i < listSize; ++i) {
            result = list1.get(i).compareToIgnoreCase(list2.get(i));
            if (result != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Same rule as for strings, using NativeTunnelRoute ordering; both lists are sorted in place.
     */
    private static int compareToForNativeTunnelRoutes(List<NativeTunnelRoute> list1, List<NativeTunnelRoute> list2) {
        int result;

        result = list1.size() - list2.size();

        if (result != 0)
            return result;

        int listSize = list1.size();
        Collections.sort(list1);
        Collections.sort(list2);

        for (int i = 0; i < listSize; ++i) {
            result = list1.get(i).compareTo(list2.get(i));
            if (result != 0) {
                break;
            }
        }

        return result;
    }

    private static class CaseInsensitiveComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.toLowerCase().compareTo(str2.toLowerCase());
        }
    }

    /** Adds a DNS search domain server to the list for the NativeConfig instance. */
    public void addDnsSearchDomain(String Domain) {
        // Null or empty values are dropped, so the list holds only non-empty entries.
        if (GeneralUtil.isNotEmpty(Domain))
            dnsSearchDomains.add(Domain);
    }

    /** Adds a dns server address to the list for the NativeConfig instance. */
    public void addDnsServerAddress(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            dnsServerAddresses.add(Address);
    }

    /** Adds a route to the list of excluded routes for the NativeConfig instance. */
    public void addExcludedRoutes(String DestName, String DestNetMask) {
        // A route is only added when both the name and the mask are non-empty.
        if ((GeneralUtil.isNotEmpty(DestName)) && (GeneralUtil.isNotEmpty(DestNetMask)))
            excludedRoutes.add(new NativeTunnelRoute(DestName, DestNetMask));
    }

    /** Adds a route to the list of included routes for the NativeConfig instance. */
    public void addIncludedRoutes(String DestName, String DestNetMask) {
        if ((GeneralUtil.isNotEmpty(DestName)) && (GeneralUtil.isNotEmpty(DestNetMask)))
            includedRoutes.add(new NativeTunnelRoute(DestName, DestNetMask));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality follows compare, which ignores case and list order; hashCode treats the DNS lists
     * the same way.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof NativeTunnelConfig))
            return false;

        return compareTo((NativeTunnelConfig) obj) == 0;
    }

    /** Returns the DNS domain name for the NativeConfig instance. */
    public String getDnsDomainName() {
        return dnsDomainName;
    }

    /** Returns the DNS search domain servers for the NativeConfig instance. */
    public List<String> getDnsSearchDomains() {
        // The live list is returned; changes by the caller change this config and its comparisons.
        return dnsSearchDomains;
    }

    /** Returns the DNS server IP addresses for the NativeConfig instance. */
    public List<String> getDnsServerAddresses() {
        return dnsServerAddresses;
    }

    /** Returns the DNS server port for the NativeConfig instance. */
    public int getDnsServerPort() {
        return dnsServerPort;
    }

    /** Returns the list of excluded routes in the NativeConfig instance. */
    public List<NativeTunnelRoute> getExcludedRoutes() {
        return excludedRoutes;
    }

    /** Returns the subnet gateway for the NativeConfig instance. */
    public String getGateway() {
        return gateway;
    }

    /** Returns the virtualized ip6 address used by the VPN session. */
    public String getIP6Address() {
        return ip6Address;
    }

    /** Returns the virtualized ip address used by the VPN session. */
    public String getIPAddress() {
        return ipAddress;
    }

    /** Returns ipMode for the NativeConfig instance. */
    public int getIPMode() {
        return ipMode;
    }

    /** Returns the list of included routes in the NativeConfig instance. */
    public List<NativeTunnelRoute> getIncludedRoutes() {
        return includedRoutes;
    }

    /** Returns the Maximum Transmission Unit size set for the NativeConfig instance. */
    public int getMTU() {
        return mtu;
    }

    /** Returns the remote gateway for the NativeConfig instance. */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /** Returns the server network address for the NativeConfig instance. */
    public String getServerNetworkAddress() {
        return serverNetworkAddress;
    }

    /** Returns the Split Tunnel configuration for the NativeConfig instnace. */
    public int getSplitTunnel() {
        return splitTunnel;
    }

    /** Returns the subnet address for the NativeConfig instance. */
    public String getSubnet() {
        return subnet;
    }

    /** Returns the subnet mask for the NativeConfig instance. */
    public String getSubnetMask() {
        return subnetMask;
    }

    /** Returns the VPN mode for the NativeConfig instance. */
    public int getVpnMode() {
        return vpnMode;
    }

    /**
     * Combines the same fields compare uses; DNS list entries are hashed case-insensitively and
     * independent of order.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = (31 * result) + splitTunnel;
        result = (31 * result) + vpnMode;
        result = (31 * result) + mtu;
        result = (31 * result) + ipMode;
        result = (31 * result) + ((subnet == null) ? 0 : subnet.hashCode());
        result = (31 * result) + ((gateway == null) ? 0 : gateway.hashCode());
        result = (31 * result) + ((subnetMask == null) ? 0 : subnetMask.hashCode());
        result = (31 * result) + ((ipAddress == null) ? 0 : ipAddress.hashCode());
        result = (31 * result) + ((remoteAddress == null) ? 0 : remoteAddress.hashCode());
        result = (31 * result) + caseInsensitiveListHash(dnsSearchDomains);
        result = (31 * result) + caseInsensitiveListHash(dnsServerAddresses);
        result = (31 * result) + dnsServerPort;
        result = (31 * result) + ((dnsDomainName == null) ? 0 : dnsDomainName.hashCode());
        if (includedRoutes != null) {
            for (NativeTunnelRoute str : includedRoutes) {
                result = (31 * result) + ((str == null) ? 0 : str.hashCode());
            }
        }
        if (excludedRoutes != null) {
            for (NativeTunnelRoute str : excludedRoutes) {
                result = (31 * result) + ((str == null) ? 0 : str.hashCode());
            }
        }
        return result;
    }

    private static int caseInsensitiveListHash(List<String> list) {
        int sum = 0;
        if (list != null) {
            for (String str : list) {
                sum += NativeTunnelRoute.caseInsensitiveHash(str);
            }
        }
        return sum;
    }

    /** Sets the DNS domain name in the NativeConfig instance. */
    public void setDnsDomainName(String Server) {
        // Setters given null or empty values leave the current value unchanged, so a value cannot
        // be cleared once set.
        if (GeneralUtil.isNotEmpty(Server))
            dnsDomainName = Server;
    }

    /** Sets the port used for DNS servers in the NativeConfig instance. Only positive values are kept. */
    public void setDnsServerPort(int Port) {
        // Zero or negative ports are ignored, keeping the previous value (0 by default).
        if (Port > 0)
            dnsServerPort = Port;
    }

    /** Sets the gateway address for the NativeConfig instance. */
    public void setGateway(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            gateway = Address;
    }

    /** Sets an IPv6 address to be used for the NativeConfig instance. */
    public void setIP6Address(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            ip6Address = Address;
    }

    /** Sets an IPv4 address to be used for the NativeConfig instance. */
    public void setIPAddress(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            ipAddress = Address;
    }

    /** Sets the ipMode for the NativeConfig instance. */
    public void setIPMode(int IPMode) {
        ipMode = IPMode;
    }

    /** Sets the MTU for the NativeConfig instance. */
    public void setMTU(int packetSize) {
        // No range check; the value is stored as given, default 1400.
        mtu = packetSize;
    }

    /** Sets the remote gateway for the NativeConfig instance. */
    public void setRemoteAddress(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            remoteAddress = Address;
    }

    /** Sets the server network address. */
    public void setServerNetworkAddress(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            serverNetworkAddress = Address;
    }

    /** Sets whether Split Tunneling is applied for the NativeConfig instance. */
    public void setSplitTunnel(int splitTunnel) {
        this.splitTunnel = splitTunnel;
    }

    /** Sets the subnet address for the NativeConfig instance. */
    public void setSubnet(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            subnet = Address;
    }

    /** Sets the subnet mask for the NativeConfig instance. */
    public void setSubnetMask(String Address) {
        if (GeneralUtil.isNotEmpty(Address))
            subnetMask = Address;
    }

    /** Sets the VPN mode for the NativeConfig insatnce. */
    public void setVpnMode(int vpnMode) {
        this.vpnMode = vpnMode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(super.toString());
        builder.append(", SplitTunnel: " + splitTunnel);
        builder.append(", VPNMode: " + vpnMode);
        builder.append(", MTU: " + mtu);
        builder.append(", IP Mode: " + ipMode);
        builder.append(", Gateway: " + gateway);
        builder.append(", Subnet: " + subnet);
        builder.append(", Subnet Mask: " + subnetMask);
        builder.append(", IP Address: " + ipAddress);
        builder.append(", Remote Address: " + remoteAddress);

        builder.append(", Dns Search Domains: ");
        for (String dnsSearchDomain : dnsSearchDomains) {
            builder.append(dnsSearchDomain + " | ");
        }

        builder.append(", Dns Server Addresses: ");
        for (String dnsServerAddress : dnsServerAddresses) {
            builder.append(dnsServerAddress + " | ");
        }

        builder.append(", Dns Server Port: " + dnsServerPort);
        builder.append(", Dns Domain Name: " + dnsDomainName);

        builder.append(", Included Routes: ");
        for (NativeTunnelRoute includedRoute : includedRoutes) {
            builder.append(includedRoute + " | ");
        }

        builder.append(", Excluded Routes: ");
        for (NativeTunnelRoute excludedRoute : excludedRoutes) {
            builder.append(excludedRoute + " | ");
        }

        return builder.toString();
    }

    /**
     * The order must match NativeTunnelConfig(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(splitTunnel);
        out.writeInt(vpnMode);
        out.writeInt(mtu);
        out.writeInt(ipMode);
        out.writeString(subnet);
        out.writeString(gateway);
        out.writeString(subnetMask);
        out.writeString(ipAddress);
        out.writeString(serverNetworkAddress);
        out.writeString(remoteAddress);
        out.writeStringList(dnsSearchDomains);
        out.writeStringList(dnsServerAddresses);
        out.writeInt(dnsServerPort);
        out.writeString(dnsDomainName);
        out.writeTypedList(includedRoutes);
        out.writeTypedList(excludedRoutes);
        out.writeString(ip6Address);
    }

    public static final Parcelable.Creator<NativeTunnelConfig> CREATOR = new Parcelable.Creator<NativeTunnelConfig>() {
        @Override
        public NativeTunnelConfig createFromParcel(Parcel in) {
            return new NativeTunnelConfig(in);
        }

        @Override
        public NativeTunnelConfig[] newArray(int size) {
            return new NativeTunnelConfig[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Null strings written by the sender come
     * back as null, and compare would then throw.
     */
    public NativeTunnelConfig(Parcel in) {
        splitTunnel = in.readInt();
        vpnMode = in.readInt();
        mtu = in.readInt();
        ipMode = in.readInt();
        subnet = in.readString();
        gateway = in.readString();
        subnetMask = in.readString();
        ipAddress = in.readString();
        serverNetworkAddress = in.readString();
        remoteAddress = in.readString();
        dnsSearchDomains = in.createStringArrayList();
        dnsServerAddresses = in.createStringArrayList();
        dnsServerPort = in.readInt();
        // Route lists are filled through NativeTunnelRoute.CREATOR, matching writeTypedList.
        dnsDomainName = in.readString();
        includedRoutes = new ArrayList<>();
        in.readTypedList(includedRoutes, NativeTunnelRoute.CREATOR);
        excludedRoutes = new ArrayList<>();
        in.readTypedList(excludedRoutes, NativeTunnelRoute.CREATOR);
        ip6Address = in.readString();
    }
}
