/*
 * Holds the addressing details of one socket: source and destination address and port, address
 * family, proxy host and port, owning package, local socket address, unix descriptor and an SSL
 * flag. After construction only the descriptor, package name, local address and SSL flag can
 * change.
 */
package com.lanrilor.tunnel.client.knox;

/**
 * Defines a model for various socket related data
 */
public class KnoxSocketInfo {

    /**
     * Builds a record known only by its descriptor: addresses are empty, ports are zero and SSL is
     * on. The family is left at 0, and the package name and local address stay null.
     */
    public KnoxSocketInfo(int unixSocketFd) {
        this.unixSocketFd = unixSocketFd;
        sAddr = "";
        sPort = 0;
        dAddr = "";
        dPort = 0;
        proxyHost = "";
        proxyPort = 0;
        ssl = true;
    }

    /**
     * Fills in the network fields. The descriptor stays 0 until setUnixSocketFd is called, and the
     * local address stays null.
     */
    public KnoxSocketInfo(int family, String sAddr, int sPort, String dAddr, int dPort, String proxyHost, int proxyPort, boolean ssl, String pkg) {
        this.family = family;
        this.sAddr = sAddr;
        this.sPort = sPort;
        this.dAddr = dAddr;
        this.dPort = dPort;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        packageName = pkg;
        this.ssl = ssl;
    }

    public String getDAddr() {
        return dAddr;
    }

    public int getDPort() {
        return dPort;
    }

    public int getFamily() {
        return family;
    }

    public String getLocalSocketAddress() {
        return localSocketAddress;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getSAddr() {
        return sAddr;
    }

    public int getSPort() {
        return sPort;
    }

    public int getUnixSocketFd() {
        return unixSocketFd;
    }

    public boolean isSSL() {
        return ssl;
    }

    public void setLocalSocketAddress(String localSocketAddress) {
        this.localSocketAddress = localSocketAddress;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public void setUnixSocketFd(int unixSocketFd) {
        this.unixSocketFd = unixSocketFd;
    }

    private String dAddr;
    private int dPort;
    private int family;
    private String localSocketAddress;
    private String packageName;
    private String proxyHost;
    private int proxyPort;
    private String sAddr;
    private int sPort;
    private int unixSocketFd;
    private boolean ssl;
}
