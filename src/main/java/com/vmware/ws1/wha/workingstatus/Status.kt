/*
 * Working states read from the server's JSON by constant name.
 */
package com.vmware.ws1.wha.workingstatus

enum class Status {
    WORKING,

    UNKNOWN,

    NOT_WORKING
}
