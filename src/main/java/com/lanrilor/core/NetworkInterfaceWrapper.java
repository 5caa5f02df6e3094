/*
 * Wraps a java.net.NetworkInterface. Its display name, name and an index pass through validation
 * hooks first, and then the wrapped interface is set.
 */
package com.lanrilor.core;

import java.net.NetworkInterface;

public class NetworkInterfaceWrapper {
    private NetworkInterface networkInterface;

    /**
     * Objects built by this constructor hold no interface, so getNetworkInterface returns null
     * until setNetworkInterface is called.
     */
    public NetworkInterfaceWrapper(final String displayName, final String name, final int index) {
        validateDisplayName(displayName);
        validateName(name);
        validateIndex(index);
    }

    public NetworkInterfaceWrapper(final NetworkInterface networkInterface, final int index) {
        // Reading the names dereferences the argument, so a null interface throws
        // NullPointerException before any field is set.
        this(networkInterface.getDisplayName(), networkInterface.getName(), index);
        setNetworkInterface(networkInterface);
    }

    private void validateName(final String name) {
    }

    private void validateDisplayName(final String displayName) {
    }

    private void validateIndex(final int index) {
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public void setNetworkInterface(final NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

}
