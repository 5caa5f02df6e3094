/*
 * Holds one staged editor change: type 1 inserts key with value, type 2 deletes key with a null
 * value. Equality and hashing look only at type and key, so a put of "a" with "1" equals a put of
 * "a" with "2".
 */
package com.lanrilor.sdk.context;

/**
 * A batched editor change: an insert (1) or a delete (2) of a key.
 */
class EditOperation {
    final int opType;
    final String key;
    final String value;

    EditOperation(final int opType, final String key, final String value) {
        super();
        this.opType = opType;
        this.key = key;
        this.value = value;
    }

    static EditOperation put(final String key, final String value) {
        return new EditOperation(1, key, value);
    }

    static EditOperation delete(final String key) {

        return new EditOperation(2, key, null);
    }

    @Override
    public boolean equals(final Object o) {
        // The value field is deliberately left out of this comparison, and a null key equals only
        // another null key of the same type.
        boolean result = true;
        if (this == o) {
            return true;
        }
        if (o == null || EditOperation.class != o.getClass()) {
            result = false;
        } else {
            EditOperation that = (EditOperation) o;

            if (this.opType != that.opType) {
                result = false;
            } else {
                if (this.key != null) {
                    result = this.key.equals(that.key);
                } else {
                    result = (that.key == null);
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashing the key alone stays consistent with equals, because equal operations always have
        // equal keys. A null key hashes to 0.
        int result = 0;
        if (key != null) {
            result = key.hashCode();
        }
        return result;
    }
}
