/*
 * Carries one untyped argument value with an integer tag from the CHAMELEON_IN_TYPE codes saying
 * how data is to be read; a new instance starts as null with the NULL tag.
 */
package com.vmware.chameleon.function;

public class FunctionArg {
    public static final int CHAMELEON_IN_TYPE_NULL = 0;
    public static final int CHAMELEON_IN_TYPE_STRING = 1;
    public static final int CHAMELEON_IN_TYPE_NUMBER = 2;
    public static final int CHAMELEON_IN_TYPE_BOOL = 3;
    public static final int CHAMELEON_IN_TYPE_JSON = 4;
    public static final int CHAMELEON_IN_TYPE_POINTER = 5;
    public static final int CHAMELEON_IN_TYPE_RAW = 6;

    public Object data;
    public int dataType;

    FunctionArg() {
        data = null;
        dataType = CHAMELEON_IN_TYPE_NULL;
    }
}
