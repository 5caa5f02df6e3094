/*
 * Login view that can also dismiss its progress dialog and show errors.
 */
package com.lanrilor.login.ui.contract;

public interface SignInView extends LoginView
{
    void dismissProgressDialog();

    void showError(String error);
}
