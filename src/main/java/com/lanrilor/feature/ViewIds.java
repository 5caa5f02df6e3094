package com.lanrilor.feature;

// Resource ids of the views in a feature item row.
public final class ViewIds {
    public static final int checkBoxId = R.id.enabled_check;
    public static final int titleId = R.id.summary;
    public static final int subtitleId = R.id.channel;
}
