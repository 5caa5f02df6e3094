package com.lanrilor.bizlib.command;

/**
 * Status of command processing on the device; value is what the command request reports.
 */
public enum CommandStatusType {
    /**
     * The value is explicit, so reordering the constants does not change what is reported.
     */
    IDLE(0),
    SUCCESS(1),
    FAILURE(2);

    public final int value;

    CommandStatusType(int value) {
        this.value = value;
    }
}
