package com.lanrilor.core;

/**
 * String resources that the code reads through this holder; each is the R value of that resource.
 */
public final class Strings {
    /**
     * A holder separate from StringIds, but both read the same R.string table.
     */
    public static final int disabled = R.string.disabled;
    public static final int settingsTitle = R.string.settingsTitle;

    private Strings() {
    }
}
