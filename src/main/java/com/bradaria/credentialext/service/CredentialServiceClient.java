package com.bradaria.credentialext.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bradaria.credentialext.aidl.SignatureCallback;
import com.bradaria.credentialext.service.callback.ResultCallback;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Binds to the credential service of the credentials app (named by its package) and passes the
 * calls on to it. Waiting for the connection must not happen on the main thread, which delivers it.
 */
public class CredentialServiceClient {
    private final Context context;
    /**
     * Volatile because the connection callbacks write it on the main thread while calls read it on
     * other threads.
     */
    private volatile CredentialService service;
    /**
     * Volatile, so awaitConnection sees the latch that the latest bind put in place.
     */
    private volatile CountDownLatch connected = new CountDownLatch(1);
    /**
     * Guarded by this object's lock. bind, isBound and unbind are synchronized.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface can give null. The latch is still released, and awaitConnection then
            // throws instead of returning.
            service = CredentialService.Stub.asInterface(binder);
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The latch stays released after a disconnect, so awaitConnection then fails at once
            // on the null service instead of waiting.
            service = null;
        }
    };

    public CredentialServiceClient(Context context) {
        this.context = context;
    }

    public synchronized void bind(String servicePackage) {
        // A fresh latch for each bind, so a wait counts only the connection of this bind.
        connected = new CountDownLatch(1);
        Intent intent = new Intent(CredentialService.ACTION).setPackage(servicePackage);
        // When bindService returns false, no connection will arrive, and awaitConnection runs into
        // its timeout.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public synchronized boolean isBound() {
        return bound;
    }

    public void awaitConnection(long time, TimeUnit unit) throws InterruptedException, TimeoutException {
        // TimeoutException covers both cases: the wait ran out, or the connection came without a
        // usable service.
        if (!connected.await(time, unit) || service == null) {
            throw new TimeoutException("credential service not connected");
        }
    }

    public void waitForBind(long time, TimeUnit unit) throws InterruptedException, TimeoutException {
        awaitConnection(time, unit);
    }

    public synchronized void unbind() {
        // unbindService only after a successful bind, because unbinding a connection that is not
        // bound throws IllegalArgumentException.
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
        // Cleared even when not bound, so later calls fail at once with RemoteException.
        service = null;
    }

    public void disconnect() {
        unbind();
    }

    private CredentialService connectedService() throws RemoteException {
        // Read once into a local, so a disconnect between the null check and the call cannot turn
        // it null.
        CredentialService current = service;
        if (current == null) {
            throw new RemoteException("credential service not connected");
        }
        return current;
    }

    public List<String> getAliases() throws RemoteException {
        return connectedService().getAliases();
    }

    public byte[] getCertificate(String alias) throws RemoteException {
        return connectedService().getCertificate(alias);
    }

    public List<String> getCertificateChain(String alias) throws RemoteException {
        return connectedService().getCertificateChain(alias);
    }

    public List<String> getAlternateAliases() throws RemoteException {
        return connectedService().getAlternateAliases();
    }

    public byte[] getAlternateCertificate(String alias) throws RemoteException {
        return connectedService().getAlternateCertificate(alias);
    }

    public List<String> getAlternateCertificateChain(String alias) throws RemoteException {
        return connectedService().getAlternateCertificateChain(alias);
    }

    public void signFile(String keyId, ParcelFileDescriptor data, SignatureCallback callback) throws RemoteException {
        connectedService().signFile(keyId, data, callback);
    }

    public void decrypt(String keyAlias, String algorithm, ParcelFileDescriptor data, ResultCallback callback)
            throws RemoteException {
        connectedService().decrypt(keyAlias, algorithm, data, callback);
    }

    public void encrypt(byte[] keyData, String algorithm, ParcelFileDescriptor data, ResultCallback callback)
            throws RemoteException {
        connectedService().encrypt(keyData, algorithm, data, callback);
    }
}
