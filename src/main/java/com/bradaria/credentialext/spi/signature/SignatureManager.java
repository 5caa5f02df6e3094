/*
 * Streams the data to sign to a remote credential service through a pipe and waits for its
 * asynchronous callback. connect binds if needed, waits up to ten seconds, creates the pipe and
 * arms a one-shot latch, then passes the read end and callback to signFile. writeByte and
 * writeBytes then feed the output stream. awaitSignature closes that stream to mark the end of
 * data before waiting on the latch. The callback, running on another thread, stores the signature
 * or an error message in the atomic result before counting down, so the waiting thread sees it
 * after await returns. Failure paths unbind the service before throwing.
 */
package com.bradaria.credentialext.spi.signature;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.bradaria.credentialext.ExecutorHolder;
import com.bradaria.credentialext.service.CredentialServiceClient;
import com.bradaria.credentialext.aidl.SignatureCallback;
import com.bradaria.credentialext.logging.CredentialLog;
import com.bradaria.credentialext.spi.PipeWriteTask;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Signs the data written to it using a remote service.
 */
class SignatureManager {
    private ParcelFileDescriptor readPipe;
    private OutputStream outputStream;
    /**
     * first holds the signature and second the error message; each callback sets exactly one of
     * them and leaves the other null.
     */
    private final AtomicReference<Pair<byte[], String>> result = new AtomicReference<>();
    private final String alias;
    private CredentialServiceClient service;
    private final String keyId;
    private final SignatureCallback.SignatureCallbackStub callback;
    /**
     * Assigned in connect before signFile, because the callback counts this latch down and may
     * fire as soon as the service has the request.
     */
    private CountDownLatch resultLatch;

    SignatureManager(Context context, String alias, String keyId) {
        this.alias = alias;
        service = new CredentialServiceClient(context);
        this.keyId = keyId;
        callback = new SignatureCallback.SignatureCallbackStub() {
            @Override
            public void onSigned(byte[] signature) throws RemoteException {
                result.set(new Pair<>(signature, null));
                resultLatch.countDown();
            }

            @Override
            public void onError(String errorMessage) throws RemoteException {
                result.set(new Pair<byte[], String>(null, errorMessage));
                resultLatch.countDown();
            }
        };
    }

    /**
     * Creates the pipe through which the data to sign is streamed to the security service.
     *
     * @throws IOException if the pipe cannot be created
     */
    @TargetApi(19)
    private void startPipe() throws IOException {
        // createReliablePipe needs API 19, hence the annotation. Index 0 is the read end handed to
        // the service; index 1, the write end, goes to PipeWriteTask together with the
        // PipedOutputStream that callers write into.
        ParcelFileDescriptor[] fds = ParcelFileDescriptor.createReliablePipe();
        PipedOutputStream output = new PipedOutputStream();
        readPipe = fds[0];
        outputStream = output;
        // The returned future is not kept, so nothing here waits for or cancels that task.
        ExecutorHolder.getExecutor().submit(new PipeWriteTask(output, fds[1]));
    }

    private void failWith(String description) throws SignatureException {
        fail(description, null);
    }

    /**
     * Unbinds first so that a failed write, wait or close leaves no binding held by this manager;
     * it always throws.
     */
    private void fail(String description, Throwable throwable) throws SignatureException {
        service.unbind();
        if (throwable == null) throw new SignatureException(description);
        else throw new SignatureException(description, throwable);
    }

    /**
     * Can run several times, from awaitSignature, from the SPI after signing, and from finalize;
     * the stream is skipped once it has been set to null.
     */
    void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                CredentialLog.errorWithThrowable("SignatureManager", "exception closing signature output", e);
            }
        }
        service.unbind();
    }

    /**
     * Waits for the remote signature of the written data to be completed.
     *
     * @param time the amount of time to wait
     * @param unit the units for <code>time</code>
     * @return a signed array of bytes to be associated with the signing operation
     * @throws SignatureException in case of a failure on the remote call
     */
    byte[] awaitSignature(int time, TimeUnit unit) throws SignatureException {
        try {
            try {
                // Closing the stream signals end of data to the remote reader. It is set to null
                // in the finally block so the close() below does not close it again.
                outputStream.close();
            } catch (IOException e) {
                fail("could not complete signature check", e);
            } finally {
                outputStream = null;
            }
            // For example, with five minutes, if no callback arrives within 300 seconds then await
            // returns false and failWith throws.
            if (resultLatch.await(time, unit)) {
                Pair<byte[], String> signed = result.get();
                if (signed == null) {
                    throw new SignatureException("no signature response");
                }
                byte[] response = signed.first;
                String error = signed.second;
                // TextUtils.isEmpty treats both null and "" as no error, so either one returns the
                // signature bytes.
                if (!TextUtils.isEmpty(error)) {
                    throw new SignatureException("signature error response: " + error);
                } else return response;
            } else
                failWith("timeout while waiting to complete signature check");
        } catch (InterruptedException e) {
            fail("interrupted while trying to complete signature check", e);
        } finally {
            close();
        }
        // Unreachable in practice, because fail and failWith always throw; it only gives the
        // method a final return.
        return null;
    }

    /**
     * Initializes any resources required in order to sign the data.
     *
     * @throws InvalidKeyException if the connection to the security service fails
     */
    void connect() throws InvalidKeyException {
        try {
            // Binding is skipped when already bound, but waitForBind still runs, and a
            // TimeoutException after ten seconds becomes InvalidKeyException.
            if (!service.isBound()) service.bind(alias);
            service.waitForBind(10, TimeUnit.SECONDS);
            startPipe();
            resultLatch = new CountDownLatch(1);
            service.signFile(keyId, readPipe, callback);
        } catch (IOException | InterruptedException | TimeoutException | RemoteException e) {
            // Every failure during setup unbinds before reporting, so a failed connect does not
            // hold the service.
            service.unbind();
            throw new InvalidKeyException("could not connect to security provider", e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the binding if a caller initialised signing but never called sign.
        close();
    }

    void writeByte(byte b) throws SignatureException {
        try {
            // outputStream is null before connect and after awaitSignature, so writing then throws
            // NullPointerException instead of SignatureException.
            outputStream.write(b);
        } catch (IOException e) {
            fail("could not update", e);
        }
    }

    void writeBytes(byte[] b, int off, int len) throws SignatureException {
        try {
            outputStream.write(b, off, len);
        } catch (IOException e) {
            fail("could not update", e);
        }
    }

}
