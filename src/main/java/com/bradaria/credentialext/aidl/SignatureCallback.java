package com.bradaria.credentialext.aidl;

import android.os.RemoteException;

/**
 * Answer of the credentials app to a signing request: the signature, or why there is none.
 */
public interface SignatureCallback {
    /**
     * A request gets onSigned or onError. Both may throw RemoteException, as binder calls do.
     */
    void onSigned(byte[] signature) throws RemoteException;

    void onError(String errorMessage) throws RemoteException;

    /**
     * Base of the callbacks this side hands to the credentials app.
     */
    abstract class SignatureCallbackStub implements SignatureCallback {
    }
}
