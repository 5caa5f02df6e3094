/*
 * Bundles configuration values: the pin, driver location and root path are final references set at
 * construction, while store locations, passwords, the bypass flag and module library names stay
 * assignable afterwards.
 */
package com.vmware.chameleon;

class ConfigurationExt {
    ConfigurationExt(char[] pin, String driverLoc, String rootPath) {
        this.pin = pin;
        this.driverLoc = driverLoc;
        this.rootPath = rootPath;
    }

    public final char[] pin;
    public final String driverLoc;

    String keyStoreLoc;
    String trustStoreLoc;
    final String rootPath;
    char[] keyStorePass;
    char[] trustStorePass;
    boolean bypassCryptoInitialization;
    String[] moduleLibNames;
}
