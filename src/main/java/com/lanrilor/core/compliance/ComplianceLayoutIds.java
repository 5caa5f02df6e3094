/*
 * Layout resource IDs for the compliance screens, assigned once in a static initializer; the
 * scroll and recycler bindings inflate two of them.
 */
package com.lanrilor.core.compliance;

/**
 * Resource IDs for compliance layouts.
 */
public final class ComplianceLayoutIds {

    public static final int scrollLayoutId;

    public static final int recyclerLayoutId;

    public static final int detailLayoutId;

    static {
        scrollLayoutId = 2131492914;
        recyclerLayoutId = 2131492915;
        detailLayoutId = 2131492916;
    }
}
