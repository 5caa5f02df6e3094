/*
 * A response counts as valid only while it is non-null and its expiration time has not passed.
 */
package com.vmware.ws1.wha.workingstatus

/**
 * Expiration is compared with epoch milliseconds, so the default expiration of 0 is always
 * invalid.
 */
fun WorkingStatusResponse?.isValid() = this != null && this.expiration >= System.currentTimeMillis()
