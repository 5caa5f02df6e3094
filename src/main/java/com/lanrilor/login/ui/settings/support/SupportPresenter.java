/*
 * Supplies the current support info and pushes updates to the attached view.
 */
package com.lanrilor.login.ui.settings.support;

import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;

interface SupportPresenter {

    SupportInfo getSupportInfo();

    void attach(SupportView view);
}
