package com.vmware.awapteligentbridge;

import android.os.Binder;

/**
 * Binder the analytics bridge service returns to a bound client; the client reads the service
 * through it. The service comes from the provider at every read.
 */
public class ApteligentServiceBinder extends Binder {
    private final ApteligentServiceProvider provider;

    public ApteligentServiceBinder(ApteligentServiceProvider provider) {
        this.provider = provider;
    }

    /**
     * Nothing is cached here. Each call asks the provider again and returns whatever it gives at
     * that moment.
     */
    public IApteligentService getService() {
        return provider.getService();
    }
}
