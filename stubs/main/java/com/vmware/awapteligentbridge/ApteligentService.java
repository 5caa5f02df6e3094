package com.vmware.awapteligentbridge;

/**
 * Stand-in for the crash-report vendor's analytics service behind the bridge (the vendor SDK is
 * not available): it keeps the credential token reported with SUCCESS until a reset or a
 * RESET_PER_TENANT_MODE report drops it. It serves itself as the provider of the service that
 * ApteligentServiceBinder hands to bound clients.
 */
public final class ApteligentService implements IApteligentService, ApteligentServiceProvider {
    private String token;

    @Override
    public IApteligentService getService() {
        return this;
    }

    @Override
    public synchronized void reset() {
        token = null;
    }

    /** True when the report was taken: a non-empty token, or a tenant reset. */
    @Override
    public synchronized boolean reportStatus(String data, StatusCode status) {
        switch (status) {
            case SUCCESS:
                if (data == null || data.isEmpty()) {
                    return false;
                }
                token = data;
                return true;
            case RESET_PER_TENANT_MODE:
                token = null;
                return true;
            default:
                return false;
        }
    }
}
