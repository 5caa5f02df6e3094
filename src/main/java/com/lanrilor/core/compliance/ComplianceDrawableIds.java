package com.lanrilor.core.compliance;

/**
 * Resource IDs for compliance drawables.
 */
public final class ComplianceDrawableIds {

    public static final int drawableId;

    static {
        drawableId = 2131231977;
    }
}
