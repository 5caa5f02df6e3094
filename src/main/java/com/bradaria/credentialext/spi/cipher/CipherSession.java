/*
 * Runs one request at a time against the credential service through its client. connect binds,
 * opens a fresh pipe and sends the request; writeInput streams input into the pipe; awaitResult
 * closes the input side and blocks until the callback delivers bytes or an error. The service gets
 * the pipe's read end, while a PipeWriteTask on the shared executor copies from the in-process
 * writer to the write end. Calls must come in that order, and closeResources then disconnects.
 */
package com.bradaria.credentialext.spi.cipher;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.bradaria.credentialext.ExecutorHolder;
import com.bradaria.credentialext.logging.CredentialLog;
import com.bradaria.credentialext.service.CredentialServiceClient;
import com.bradaria.credentialext.service.callback.ResultCallback;
import com.bradaria.credentialext.spi.PipeWriteTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.security.InvalidKeyException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public class CipherSession {

    private final String keyAlias;
    private final ResultCallback callback;
    /**
     * The callback thread publishes the outcome here, and awaitResult reads it once the latch
     * opens.
     */
    private final AtomicReference<Pair<byte[], String>> response = new AtomicReference<>();
    private ParcelFileDescriptor pipeReadEnd;
    private OutputStream pipeWriter;
    /**
     * A new one-count latch is made on each connect, so the callback releases the round in
     * progress; extra countDowns on it have no effect.
     */
    private CountDownLatch responseLatch;
    private ByteArrayOutputStream responseBuffer;
    private CredentialServiceClient client;
    private final String provider;
    private int mode;
    private byte[] keyData;
    private byte[] remainder;
    private String algorithm;



    public CipherSession(Context context, String provider, String keyAlias, byte[] keyData, String algorithm, int mode) {
        this.provider = provider;
        this.client = new CredentialServiceClient(context);
        this.keyAlias = keyAlias;
        this.algorithm = algorithm;
        this.mode = mode;
        this.keyData = keyData;
        // All three methods store their outcome and release the latch; onResult and onComplete are
        // handled alike, and a later call overwrites the stored pair.
        callback = new ResultCallback() {
            @Override
            public void onResult(byte[] result) throws RemoteException {
                CipherSession.this.response.set(new Pair<>(result, null));
                responseLatch.countDown();
            }

            @Override
            public void onComplete(byte[] result) throws RemoteException {
                CipherSession.this.response.set(new Pair<>(result, null));
                responseLatch.countDown();
            }

            @Override
            public void onError(String errorString) throws RemoteException {
                CipherSession.this.response.set(new Pair<>(null, errorString));
                responseLatch.countDown();
            }
        };
    }

    private void openPipe() throws IOException {
        // Index 0 is the read end handed to the service in connect; index 1 is the write end
        // filled by the copy task.
        ParcelFileDescriptor[] fds = ParcelFileDescriptor.createReliablePipe();
        PipedOutputStream output = new PipedOutputStream();
        pipeReadEnd = fds[0];
        pipeWriter = output;
        // From here on, writeInput blocks whenever the task's 1024-byte pipe buffer is full, until
        // the executor thread drains it.
        ExecutorHolder.getExecutor().submit(new PipeWriteTask(output, fds[1]));
    }


    private void raiseError(String msg) throws IllegalStateException {
        raiseErrorWithCause(msg, null);
    }

    /**
     * Every failure path goes through here, so the client is disconnected before the exception
     * leaves.
     */
    private void raiseErrorWithCause(String msg, Throwable cause) throws IllegalStateException {

        client.disconnect();
        if (null == cause) {
            throw new IllegalStateException(msg);
        } else {
            throw new IllegalStateException(msg, cause);
        }
    }

    byte[] awaitResult(int timeout, TimeUnit unit) throws IllegalStateException {
        try {
            try {
                // Closing the writer lets the copy task reach end of stream and close the pipe's
                // write end, marking the end of input; clearing the field keeps closeResources
                // from closing it again.
                pipeWriter.close();
            } catch (IOException e) {
                raiseErrorWithCause("could not complete signature check", e);
            } finally {
                pipeWriter = null;
            }
            if (responseLatch.await(timeout, unit)) {
                Pair<byte[], String> result = response.get();
                if (null == result) {
                    throw new IllegalStateException("no signature response");
                }
                byte[] parcel = result.first;
                // The result is also kept in responseBuffer, so getBufferedOutput can return it
                // after this round.
                responseBuffer.write(parcel);
                String error = result.second;
                if (!TextUtils.isEmpty(error)) {
                    throw new IllegalStateException("signature error response: " + error);
                }
                return parcel;
            } else {
                raiseError("timeout while waiting to complete signature check");
            }
        } catch (InterruptedException | IOException e) {
            raiseErrorWithCause("interrupted while trying to complete signature check", e);
        } finally {
            // Runs on every exit, so each round ends disconnected; closing a ByteArrayOutputStream
            // has no effect, so its bytes stay readable.
            closeResources();
        }
        return null;
    }

    /**
     * Can run more than once: the writer is closed only while still set, and a failure closing a
     * stream is logged, not thrown.
     */
    void closeResources() {
        try {
            if (null != pipeWriter)
                pipeWriter.close();
            if (null != responseBuffer) {
                responseBuffer.close();
            }
        } catch (IOException e) {
            CredentialLog.logException("CipherManager", "exception closing signature output", e);
        }
        client.disconnect();
    }

    byte[] getRemainder(){
        return remainder;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeResources();
    }

    /**
     * Drops the output and remainder of the last operation, so the next one starts as after init.
     */
    void reset() {
        responseBuffer = null;
        remainder = null;
    }

    byte[] getBufferedOutput() {
        // Empty until connect has run (responseBuffer is set there) and after reset.
        return null == responseBuffer ? new byte[0] : responseBuffer.toByteArray();
    }

    void connect() throws InvalidKeyException {

        try {
            if (!client.isBound())
                client.bind(provider);
            // Waits up to 10 seconds for the binding before a new round starts.
            client.awaitConnection(10, TimeUnit.SECONDS);

            responseBuffer = new ByteArrayOutputStream();
            openPipe();
            // The latch must exist before the request goes out, because the callback may fire as
            // soon as the call is made.
            responseLatch = new CountDownLatch(1);

            // Decryption sends only the key alias; encryption sends the raw key bytes instead.
            if(mode == Cipher.DECRYPT_MODE) {
               this.client.decrypt(keyAlias, algorithm , pipeReadEnd, callback);
            }else{
               this.client.encrypt(keyData,algorithm,pipeReadEnd,callback);

            }

        } catch (IOException | InterruptedException | TimeoutException | RemoteException e) {
            client.disconnect();
            throw new InvalidKeyException("could not connect to security provider", e);
        }
    }

    void writeInput(byte[] data, int offset, int length) throws ShortBufferException {
        try {
            pipeWriter.write(data, offset, length);
            // Bytes after the written range become the remainder; for example, 10 bytes of data
            // with offset 2 and length 5 writes bytes 2 to 6 and keeps bytes 7 to 9. If nothing
            // follows the range, an earlier remainder stays as it was.
            if(offset + length <data.length){
                int i =0;
                remainder = new byte[data.length-offset-length];
                for(int j =offset+length; j<data.length;j++){
                    remainder[i] = data[j];
                    i++;
                }
            }
        } catch (IOException e) {
            raiseErrorWithCause("could not update", e);
        }
    }
}
