package com.lanrilor.core;

/**
 * Theme attributes that the code reads through this holder; each is the R value of that resource.
 */
public final class ResourceIdsI {
    /**
     * A theme attribute, so its value comes from the current theme and not from a fixed resource.
     */
    public static final int resourceId = R.attr.resourceId;

    private ResourceIdsI() {
    }
}
