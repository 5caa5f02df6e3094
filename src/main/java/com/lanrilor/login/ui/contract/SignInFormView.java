/*
 * Sign-in view adding an activity check, retry, title and app-data clear requests.
 */
package com.lanrilor.login.ui.contract;

public interface SignInFormView extends SignInView
{
    boolean isActive();
    void onRetry();
    void showTitle(String title);
    void onClearAppDataRequested();
}
