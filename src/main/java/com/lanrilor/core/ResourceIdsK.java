package com.lanrilor.core;

/**
 * Dimension resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ResourceIdsK {
    /**
     * This is the id, not the size; resolve it through Resources to get pixels.
     */
    public static final int logoHorizontalMargin = R.dimen.logoHorizontalMargin;

    private ResourceIdsK() {
    }
}
