package com.lanrilor.login.ui.settings;

import androidx.annotation.StringRes;

/**
 *
 * Implemented by settings fragments to supply their title.
 */
public interface TitleProvider {
    /**
     * @return string resource id of the title
     */
    @StringRes
    int getTitleResId();
}
