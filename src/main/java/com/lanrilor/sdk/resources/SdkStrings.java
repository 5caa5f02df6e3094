package com.lanrilor.sdk.resources;

import com.lanrilor.core.R;

/**
 * String resources that the code reads through this holder; each is the R value of that resource.
 */
public final class SdkStrings {
    /**
     * These are resource ids, not text; the string comes from resolving an id through a Context.
     */
    public static final int CHECK_IN_MESSAGE = R.string.check_in_message;
    public static final int CHECK_IN_TITLE = R.string.check_in_title;
    public static final int CHECK_OUT_MESSAGE = R.string.check_out_message;
    public static final int CHECK_OUT_TITLE = R.string.check_out_title;
    public static final int CLEAR_APP_MESSAGE = R.string.clear_app_message;
    public static final int CLEAR_APP_TITLE = R.string.clear_app_title;
    public static final int WIPE_CHANNEL_DESCRIPTION = R.string.wipe_channel_description;
    public static final int WIPE_CHANNEL_NAME = R.string.wipe_channel_name;

    /**
     * No instances: the class only holds constants.
     */
    private SdkStrings() {
    }
}
