/*
 * Access decision values ALLOW and BLOCK, plus UNKNOWN.
 */
package com.vmware.ws1.wha.model

enum class WorkHourAccessAction {
    UNKNOWN, ALLOW, BLOCK
}
