/*
 * Receives support info to display whenever the presenter has a value.
 */
package com.lanrilor.login.ui.settings.support;

import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;

interface SupportView {

    void showSupportInfo(SupportInfo supportInfo);
}
