package com.lanrilor.sdk.context;

/**
 * One change waiting in a SecurePreferences batch: an insert (1) or a delete (2) of a key.
 */
class PendingOperation {
    final String key;
    final int opType;
    final String value;

    PendingOperation(String key, int opType, String value) {
        this.key = key;
        this.opType = opType;
        this.value = value;
    }

    @Override
    public String toString() {
        // Any opType other than 1 prints as delete; the value is never printed.
        return (opType == 1 ? "put " : "delete ") + key;
    }
}
