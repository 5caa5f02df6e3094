package com.vmware.chameleon

// Configuration is used to configure the Chameleon Context.
// Parameters:
//  pin - chameleon pin
//  driverLoc - driver location
//  keyStoreLoc - key store location
//  keyStorePass - key store pass
//  trustStoreLoc - trust store location
//  trustStorePass - trust store pass
//  bypassCryptoInitialization - if set to true, it won't initialize crypto
class Configuration(val pin: CharArray, val driverLoc: String = "default.js",
                    var keyStoreLoc: String? = null, var keyStorePass: CharArray? = null,
                    var trustStoreLoc: String? = null, var trustStorePass: CharArray? = null,
                    var bypassCryptoInitialization: Boolean = false) {
    /**
     * Modules are kept in the order added, and duplicates are not removed.
     */
    internal val moduleLibNames: MutableList<String> = mutableListOf()

    /**
     * The list is never cleared here, so reusing a Configuration keeps every module added before.
     */
    fun addModule(moduleLibName: String) {
        moduleLibNames.add(moduleLibName)
    }
}
