package com.lanrilor.core.compliance;

/**
 * Resource IDs for compliance menus.
 */
public final class ComplianceMenuIds {

    public static final int menuId;

    static {
        menuId = 2131558404;
    }
}
