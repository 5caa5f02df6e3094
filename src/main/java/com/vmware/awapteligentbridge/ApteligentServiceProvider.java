/*
 * Exposes one accessor returning the IApteligentService used for status reporting.
 */
package com.vmware.awapteligentbridge;

public interface ApteligentServiceProvider {

    IApteligentService getService();
}
