package com.lanrilor.core;

/**
 * Theme attributes that the code reads through this holder; each is the R value of that resource.
 */
public final class AttrIds {
    /**
     * Holds the R value itself, so renaming the attribute needs a change only here.
     */
    public static final int progressDialogStyleAttr = R.attr.progressDialogStyleAttr;

    private AttrIds() {
    }
}
