/*
 * Holds a single public integer constant, value, set to 21.
 */
package com.lanrilor.core;

/**
 * Defines constants.
 */
public final class Constants2 {

    public static final int value = 21;
}
