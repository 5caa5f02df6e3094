package com.lanrilor.tunnel.sdk;

import com.lanrilor.sdk.SsoSessionReturnCode;

/**
 * Callbacks that bracket one SdkInitTask run. onInitFinished is reached even when initialization
 * throws.
 */
public interface RegistrationCompleteListener {

    /**
     * This method is called when the SDK initialization starts.
     */
    void onInitStarted();

    /**
     * This method is called when the SDK initialization has finished.
     *
     * @param status success/unsuccessful status of SDK initialization.
     */
    void onInitFinished(SsoSessionReturnCode status);
}
