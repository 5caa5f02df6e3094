/*
 * Holds a single public integer constant, resourceId, with no behavior.
 */
package com.lanrilor.core;

public final class ComplianceWorkScheduler {

    public static final int resourceId = 2130903042;
}
