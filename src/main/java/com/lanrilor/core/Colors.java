package com.lanrilor.core;

/**
 * Colour resources that the code reads through this holder; each is the R value of that resource.
 */
public final class Colors {
    /**
     * Holds the R values themselves, so renaming a colour needs a change only here.
     */
    public static final int background = R.color.background;
    public static final int progressBarColor = R.color.progressBarColor;

    private Colors() {
    }
}
