package com.lanrilor.core;

/**
 * Colour resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ColorIds {
    /**
     * Holds the R values themselves, so renaming a colour needs a change only here.
     */
    public static final int defaultProgressColor = R.color.defaultProgressColor;
    public static final int defaultTextColor = R.color.defaultTextColor;

    private ColorIds() {
    }
}
