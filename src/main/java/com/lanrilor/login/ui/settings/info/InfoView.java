/*
 * What AccountPresenter needs from its screen: messages, a context and progress.
 */
package com.lanrilor.login.ui.settings.info;

import android.content.Context;

interface InfoView {
    void showErrorMessage(int messageId);

    Context getContext();

    void showProgress();
}
