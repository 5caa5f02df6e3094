package com.lanrilor.core;

/**
 * Dimension resources that the code reads through this holder; each is the R value of that resource.
 */
public final class Dimens {
    /**
     * Private constructor: this class only holds ids and is never instantiated.
     */
    public static final int headerImageMaxHeight = R.dimen.headerImageMaxHeight;
    public static final int headerImageMaxWidth = R.dimen.headerImageMaxWidth;

    private Dimens() {
    }
}
