package com.crittercism.app;

/**
 * Stand-in for the crash-report vendor SDK's configuration: the members its callers set.
 */
public class CrittercismConfig {
    boolean logcatReporting;
    String versionName;

    /** Whether the log is attached to reports. */
    public void k(boolean enabled) {
        logcatReporting = enabled;
    }

    /** The application version the reports name. */
    public void j(String version) {
        versionName = version;
    }
}
