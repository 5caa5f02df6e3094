/*
 * Represents a function result as either a data value with a type tag or an error code with a
 * description. The private constructor forces creation through the static factories, and each
 * factory fills in one kind of payload.
 */
package com.vmware.chameleon.function;

public class FunctionOutput {
    public static final int CHAMELEON_ERR_OUT_ERROR = 2;
    public static final int CHAMELEON_ERR_OUT_INVALID_ARGS = 1;

    private static final int CHAMELEON_ERR_OUT_NONE = 0;

    private static final int CHAMELEON_OUT_TYPE_BOOL = 3;
    private static final int CHAMELEON_OUT_TYPE_JSON = 4;
    private static final int CHAMELEON_OUT_TYPE_NULL = 0;
    private static final int CHAMELEON_OUT_TYPE_NUMBER = 2;
    private static final int CHAMELEON_OUT_TYPE_POINTER = 5;
    private static final int CHAMELEON_OUT_TYPE_RAW = 6;
    private static final int CHAMELEON_OUT_TYPE_STRING = 1;

    private Object data;
    private int dataType;
    private int errorCode;
    private String errorDescription;

    /**
     * These defaults mean no error and a null payload; each factory overwrites only the fields it
     * needs.
     */
    private FunctionOutput() {
        errorCode = CHAMELEON_ERR_OUT_NONE;
        errorDescription = null;
        dataType = CHAMELEON_OUT_TYPE_NULL;
        data = null;
    }

    public static FunctionOutput asBoolean(boolean data) {
        FunctionOutput output = new FunctionOutput();
        // The boolean is autoboxed to Boolean because data is an Object; asNumber likewise boxes
        // its double to Double.
        output.data = data;
        output.dataType = CHAMELEON_OUT_TYPE_BOOL;
        return output;
    }

    /**
     * Sets only the error fields, so the result keeps the NULL type tag and null data; the public
     * codes are CHAMELEON_ERR_OUT_INVALID_ARGS and CHAMELEON_ERR_OUT_ERROR, and code is stored
     * without any check.
     */
    public static FunctionOutput asError(int code, String description) {
        FunctionOutput output = new FunctionOutput();
        output.errorCode = code;
        output.errorDescription = description;
        return output;
    }

    public static FunctionOutput asJSON(String data) {
        FunctionOutput output = new FunctionOutput();
        output.data = data;
        output.dataType = CHAMELEON_OUT_TYPE_JSON;
        return output;
    }

    /**
     * Produces the same state the private constructor leaves, with tag and data set explicitly.
     */
    public static FunctionOutput asNull() {
        FunctionOutput output = new FunctionOutput();
        output.data = null;
        output.dataType = CHAMELEON_OUT_TYPE_NULL;
        return output;
    }

    public static FunctionOutput asNumber(double data) {
        FunctionOutput output = new FunctionOutput();
        output.data = data;
        output.dataType = CHAMELEON_OUT_TYPE_NUMBER;
        return output;
    }

    public static FunctionOutput asPointer(Object data) {
        FunctionOutput output = new FunctionOutput();
        output.data = data;
        output.dataType = CHAMELEON_OUT_TYPE_POINTER;
        return output;
    }

    /**
     * Stores the array reference itself, so later changes the caller makes to the array show
     * through.
     */
    public static FunctionOutput asRaw(byte[] data) {
        FunctionOutput output = new FunctionOutput();
        output.data = data;
        output.dataType = CHAMELEON_OUT_TYPE_RAW;
        return output;
    }

    public static FunctionOutput asString(String data) {
        FunctionOutput output = new FunctionOutput();
        output.data = data;
        output.dataType = CHAMELEON_OUT_TYPE_STRING;
        return output;
    }
}
