package com.lanrilor.sdk.context;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The edits applied to a SecurePreferences but not yet written to its provider: a key mapped to
 * null is deleted, and a clear hides every stored value. SecurePreferences holds its lock around
 * each call.
 */
class PreferenceOverlay {
    /**
     * A key mapped to null is a pending delete; keys stay in the order of their first edit, which
     * toChanges keeps.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    private boolean cleared;

    void applyChanges(Set<EditOperation> operations, boolean clear) {
        // The clear drops earlier overlay edits before this batch's own edits, so edits in the
        // same batch survive it.
        if (clear) {
            cleared = true;
            values.clear();
        }
        for (EditOperation op : operations) {
            values.put(op.key, op.opType == 1 ? op.value : null);
        }
    }

    /**
     * Drops the edits that the provider now holds, leaving later edits of the same keys.
     */
    void revertChanges(Set<EditOperation> operations, boolean clear) {
        if (clear) {
            cleared = false;
        }
        for (EditOperation op : operations) {
            String expected = op.opType == 1 ? op.value : null;
            // Removed only if the overlay still holds this batch's value: after put a=1 is
            // written, a later put a=2 stays.
            if (values.containsKey(op.key) && Objects.equals(values.get(op.key), expected)) {
                values.remove(op.key);
            }
        }
    }

    /**
     * After a clear every key counts as handled here, so the stored value is not read.
     */
    boolean containsKeyOrCleared(String key) {
        return cleared || values.containsKey(key);
    }

    String getValue(String key) {
        return values.get(key);
    }

    boolean hasValue(String key) {
        return values.get(key) != null;
    }

    boolean isCleared() {
        return cleared;
    }

    Set<EditOperation> toChanges() {
        Set<EditOperation> changes = new LinkedHashSet<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            changes.add(entry.getValue() == null ? EditOperation.delete(entry.getKey())
                    : EditOperation.put(entry.getKey(), entry.getValue()));
        }
        return changes;
    }

    /**
     * The stored values as the overlay shows them, in a new map.
     */
    Map<String, String> applyTo(Map<String, String> stored) {
        // After a clear the stored values are left out entirely.
        Map<String, String> result = cleared ? new LinkedHashMap<>() : new LinkedHashMap<>(stored);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                result.remove(entry.getKey());
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    void reset() {
        values.clear();
        cleared = false;
    }
}
