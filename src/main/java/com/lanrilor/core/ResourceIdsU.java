/*
 * Holds two public integer constants, resourceIdA and resourceIdB, and no behavior.
 */
package com.lanrilor.core;

public final class ResourceIdsU {

    public static final int resourceIdA = 2132017155;

    public static final int resourceIdB = 2132017156;
}
