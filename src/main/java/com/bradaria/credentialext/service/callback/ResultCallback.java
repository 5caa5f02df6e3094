package com.bradaria.credentialext.service.callback;

import android.os.RemoteException;

/**
 * Answer of the credentials app to a cipher request: partial output, the final output, or an error.
 */
public abstract class ResultCallback {
    /**
     * Carries partial output. The final output comes through onComplete, and failures through
     * onError.
     */
    public abstract void onResult(byte[] result) throws RemoteException;

    public abstract void onComplete(byte[] result) throws RemoteException;

    public abstract void onError(String errorString) throws RemoteException;
}
