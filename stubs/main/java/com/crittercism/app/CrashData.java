package com.crittercism.app;

import java.util.Date;

/**
 * Stand-in for the crash-report vendor SDK's crash record: name, reason and time of a crash.
 */
public class CrashData {
    private final String name;
    private final String reason;
    private final Date time;

    public CrashData(String name, String reason, Date time) {
        this.name = name;
        this.reason = reason;
        this.time = time;
    }

    public String b() {
        return name;
    }

    public String c() {
        return reason;
    }

    public Date d() {
        return time;
    }
}
