package com.lanrilor.feature;

// Resource ids of the views in a feature item row.
public final class ViewIds {
    /**
     * Hard-coded ids; they must stay in step with the generated resources.
     */
    public static final int checkBoxId = 2131296604;
    public static final int titleId = 2131296493;
    public static final int subtitleId = 2131296995;
}
