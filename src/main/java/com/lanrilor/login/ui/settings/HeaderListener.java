/*
 * Callback that receives the loaded list of settings header categories.
 */
package com.lanrilor.login.ui.settings;

import com.lanrilor.login.ui.settings.views.SdkHeaderCategoryView;

import java.util.List;

public interface HeaderListener {

    void onHeadersLoaded(List<SdkHeaderCategoryView> headers);
}
