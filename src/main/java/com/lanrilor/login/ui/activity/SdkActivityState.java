/*
 * Lets a caller ask whether the SDK is currently active.
 */
package com.lanrilor.login.ui.activity;

public interface SdkActivityState {

    boolean isSdkActive();

}
