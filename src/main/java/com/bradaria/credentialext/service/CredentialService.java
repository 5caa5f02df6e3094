package com.bradaria.credentialext.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bradaria.credentialext.aidl.SignatureCallback;
import com.bradaria.credentialext.service.callback.ResultCallback;

import java.util.List;

/**
 * The binder interface of the credentials app's service: its certificates (a default and an
 * alternate set) and the private-key operations, fed through a pipe and answered by callback.
 */
public interface CredentialService extends IInterface {
    /** The action the credentials app's service answers to. */
    String ACTION = "com.bradaria.credentialext.action.CREDENTIAL_SERVICE";

    List<String> getAliases() throws RemoteException;

    byte[] getCertificate(String alias) throws RemoteException;

    List<String> getCertificateChain(String alias) throws RemoteException;

    List<String> getAlternateAliases() throws RemoteException;

    byte[] getAlternateCertificate(String alias) throws RemoteException;

    List<String> getAlternateCertificateChain(String alias) throws RemoteException;

    /**
     * The data is read from the pipe, and the outcome arrives through the callback, not as a
     * return value.
     */
    void signFile(String keyId, ParcelFileDescriptor data, SignatureCallback callback) throws RemoteException;

    void decrypt(String keyAlias, String algorithm, ParcelFileDescriptor data, ResultCallback callback) throws RemoteException;

    void encrypt(byte[] keyData, String algorithm, ParcelFileDescriptor data, ResultCallback callback) throws RemoteException;

    /**
     * Base of the service's binder; the client finds the interface through it.
     */
    abstract class Stub extends Binder implements CredentialService {
        /**
         * The class name serves as the descriptor, so moving or renaming this interface changes
         * the key that queryLocalInterface matches.
         */
        private static final String DESCRIPTOR = CredentialService.class.getName();

        public Stub() {
            // Makes queryLocalInterface on this binder return the stub itself for callers in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The service behind the binder, or null when the binder is not a credential service. */
        public static CredentialService asInterface(IBinder binder) {
            // queryLocalInterface answers only for a binder in this process. Any other binder, or
            // null, yields null here.
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof CredentialService ? (CredentialService) local : null;
        }
    }
}
