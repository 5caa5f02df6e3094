package com.lanrilor.plist;

import com.lanrilor.core.ByteHolder;
import com.lanrilor.core.Preconditions;

/**
 * Wraps one dictionary value together with its plist type, which writeXml uses to choose the
 * element.
 */
class PlistValue<T> {
    /**
     * The <T> object that represents the actual value.
     */
    T      value;

    /**
     * Package-private and mutable, so getValueType maps a null type to UNKNOWN.
     */
    ValueType2 valueType;

    PlistValue(T value) {
        this(value, typeOf(value));
    }

    PlistValue(T value, ValueType2 valueType) {
        // Null values are rejected here, so every stored entry holds a non-null value.
        Preconditions.requireNonNull(value);
        this.value = value;
        this.valueType = valueType;
    }

    /**
     * An enumerated type of all supported types in the *.plist file.
     */
    enum ValueType2 {
        DATA, DICT, REAL, INTEGER, STRING, BOOLEAN, UNKNOWN
    }

    /**
     * Given any object, return the value type corresponding to that object.
     *
     * @param obj The <T> object whose value type is desired.
     * @return The value type for the specified object.
     */
    private static ValueType2 typeOf(Object obj) {
        ValueType2 type = ValueType2.UNKNOWN;
        // Order matters: Integer is tested before Number, so only Integer maps to INTEGER and
        // other numbers map to REAL.
        if (obj instanceof Boolean)
            type = ValueType2.BOOLEAN;
        else if (obj instanceof Integer)
            type = ValueType2.INTEGER;
        else if (obj instanceof Number)
            type = ValueType2.REAL;
        else if (obj instanceof ByteHolder)
            type = ValueType2.DATA;
        else if (obj instanceof String)
            type = ValueType2.STRING;
        else if (obj instanceof PlistDict)
            type = ValueType2.DICT;

        // Types not listed, such as Long arrays or Dates, stay UNKNOWN and are left out of
        // writeXml output.
        return type;
    }

    /**
     * Gets the value type of the object
     *
     * @return The value type of the object.
     */
    public ValueType2 getValueType() {
        return valueType == null ? ValueType2.UNKNOWN : valueType;
    }
}
