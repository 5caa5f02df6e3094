/*
 * Read-only counters: major starts at -1 and minor at 0, with no setters.
 */
package com.lanrilor.sdk.profile;

public class ProfileCounters {

    private int major = -1;
    private int minor = 0;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
