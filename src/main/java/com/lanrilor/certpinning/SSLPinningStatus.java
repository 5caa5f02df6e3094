package com.lanrilor.certpinning;

/**
 * What the pinning connectivity check found for one host: which server it is and whether it could
 * be reached with its pins valid.
 */
public class SSLPinningStatus {

    public enum HostType {
        AUTO_DISCOVERY,
        DEVICE_SERVICES
    }

    /**
     * REACHABLE_NA: reached, and no pinning applies to the host.
     */
    public enum Reachability {
        /**
         * REACHABLE_INVALID: the host was reached, but its pins did not validate.
         */
        REACHABLE_VALID,
        REACHABLE_INVALID,
        REACHABLE_NA,
        UNREACHABLE
    }

    /**
     * All fields are final and hold immutable values, so an instance never changes after
     * construction.
     */
    private final String host;
    private final HostType hostType;
    private final Reachability reachability;

    public SSLPinningStatus(String host, HostType hostType, Reachability reachability) {
        this.host = host;
        this.hostType = hostType;
        this.reachability = reachability;
    }

    public String getHost() {
        return host;
    }

    public HostType getHostType() {
        return hostType;
    }

    public Reachability getReachability() {
        return reachability;
    }
}
