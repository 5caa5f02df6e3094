/*
 * Holds three public integer constants, resourceIdA through resourceIdC, and no behavior.
 */
package com.lanrilor.core;

public final class ComplianceReportListener {

    public static final int resourceIdA = 2131165474;

    public static final int resourceIdB = 2131165475;

    public static final int resourceIdC = 2131165868;
}
