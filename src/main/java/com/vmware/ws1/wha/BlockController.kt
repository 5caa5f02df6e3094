/*
 * Lets a foreground activity veto blocking of the application.
 */
package com.vmware.ws1.wha

interface BlockController {
    fun applicationBlockAllowed(): Boolean
}
