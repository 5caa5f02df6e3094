package com.lanrilor.log.eventreporting;

/**
 * Severity of an audit event, sent as its syslog level.
 */
public enum EventSeverity {
    /**
     * The values are syslog levels: 5 is notice and 7 is debug.
     */
    Notice(5),
    Debug(7);

    private final int value;

    EventSeverity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
