/*
 * Holds a fixed integer layout identifier assigned in a static initializer.
 */
package com.lanrilor.sdk.version;

public final class SdkResources {
    public static final int LAYOUT_ID;

    static {
        LAYOUT_ID = 2131231689;
    }
}
