/*
 * Secure channel content-type versions, and how the version of a response is picked.
 */
package com.lanrilor.net.securechannel

interface ISecureChannel {
    enum class Version(val value: String) {
        V2("application/octet-stream; version=2"),
        V3("application/octet-stream; version=3"),
        ALL("application/octet-stream; version=3,2,1");

        companion object {
            /**
             * Only an entry that equals V3's value after trimming yields V3. Null lists, null
             * entries, "version=2" and ALL's value all give V2, so ALL is never returned.
             */
            fun fromAcceptList(acceptVersionList: List<String?>?): Version {
                acceptVersionList?.let {
                    for (contentType in it) {
                        if (contentType?.trim() == V3.value) {
                            return V3
                        }
                    }
                }
                return V2
            }
        }
    }
}
