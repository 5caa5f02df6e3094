/*
 * Category assigned to a package; the last constant is the starting default.
 */
package com.lanrilor.util

enum class ApplicationType {
    VMWARE_APP, NON_VMWARE_SDK_LISTED, NON_VMWARE_APP
}
