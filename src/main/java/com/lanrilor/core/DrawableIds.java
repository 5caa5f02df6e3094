package com.lanrilor.core;

/**
 * Drawable resources that the code reads through this holder; each is the R value of that resource.
 */
public final class DrawableIds {
    /**
     * Refers to list_divider, so renaming that drawable means changing this line.
     */
    public static final int listDivider = R.drawable.list_divider;

    private DrawableIds() {
    }
}
