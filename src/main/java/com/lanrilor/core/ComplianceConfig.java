/*
 * Holds a single public integer constant, resourceId, with no behavior.
 */
package com.lanrilor.core;

public final class ComplianceConfig {

    public static final int resourceId = 2130968649;
}
