/*
 * Implements the CipherSpi contract by handing data to the credential service through a
 * CipherSession instead of computing locally. The engineInit overloads build the session:
 * decryption uses the alias of an RSAPrivateKey, and encryption the key's encoded bytes and
 * algorithm. Each update or final call that has input runs one full round, connect, writeInput,
 * then awaitResult with a five-minute limit, and returns the service's answer. Two of the three
 * final forms also put the previous round's buffered output first, and all of them reset the
 * session so the cipher can be reused.
 */
package com.bradaria.credentialext.spi.cipher;

import android.content.Context;

import com.bradaria.credentialext.logging.CredentialLog;
import com.bradaria.credentialext.spi.RSAPrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class DerivedCipherSpi extends CipherSpi {

    public DerivedCipherSpi(Context context, String provider) {
        // Held weakly, so the Context may have been collected by engineInit, and the session then
        // receives null.
        contextRef = new WeakReference<>(context);
        this.provider = provider;
    }

    private final WeakReference<Context> contextRef;
    private CipherSession session;
    private final String provider;

    @Override
    protected byte[] engineGetIV() {
        // No IV is used; an empty array is returned instead of null.
        return new byte[0];
    }


    @Override
    protected int engineDoFinal(ByteBuffer input, ByteBuffer output) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {

        // A null session means engineInit has not run.
        if (null == session) {
            CredentialLog.logError("DerivedCredentialsCipher","Derived Credentials Cipher service unavailable.");
            return 0;

        }

        // Read before any new round, so it holds the previous update's response, or nothing after
        // a reset.
        byte[] bufferedOutput = session.getBufferedOutput();

        // output must have room for the buffered bytes plus the new response.
        output.put(bufferedOutput);
        // Only the remaining bytes of the input are read, and its position is advanced.
        byte[] tail;
        if (input == null) {
            tail = session.getRemainder();
        } else {
            tail = new byte[input.remaining()];
            input.get(tail);
        }

        byte[] response = new byte[0];
        if(this.session != null) {
            // An empty tail skips the service call, so only the buffered output is returned.
            if (null != tail && tail.length > 0) {
                try {
                    session.connect();
                    session.writeInput(tail, 0, tail.length);
                    response = session.awaitResult(5, TimeUnit.MINUTES);
                    output.put(response);
                } catch (InvalidKeyException e) {
                    throw new IllegalBlockSizeException("unable to execute " + e.getLocalizedMessage());
                } finally {
                    // awaitResult already closes resources; this also closes the pipe writer when
                    // the round stops before reaching it.
                    session.closeResources();
                }
            }

        }
        // After a final call the session starts over as after init, so the cipher can be reused.
        session.reset();
        // For example, 16 buffered bytes and a 32-byte response return 48.
        return bufferedOutput.length + response.length;
    }

    @Override
    protected int engineGetBlockSize() {
        // Zero is how Cipher reports an algorithm that is not a block cipher.
        return 0;
    }

    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        throw new InvalidKeyException("Cannot get private key size ");
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        // Always 0, so callers cannot size output buffers from this value.
        return 0;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        // No parameters are kept; every engineInit ignores its params argument.
        return null;
    }

    @Override
    protected void engineInit(int opcode, Key key, SecureRandom random) throws InvalidKeyException {

        // Decryption needs an RSAPrivateKey and sends its alias under the fixed name RSA;
        // encryption takes any key and sends its encoded bytes and its own algorithm name with an
        // empty alias.
        if(opcode == Cipher.DECRYPT_MODE){
            if (!(key instanceof RSAPrivateKey)) {
                throw new InvalidKeyException("private privateKey must implement " + RSAPrivateKey.class);
            }
             // Each init makes a new session, so no buffered output or remainder carries over.
             session = new CipherSession(contextRef.get(), provider, ((RSAPrivateKey)key).getKeyAlias(), null, "RSA",opcode);

        }else if(opcode == Cipher.ENCRYPT_MODE){
            session = new CipherSession(contextRef.get(),provider,"",key.getEncoded(), key.getAlgorithm(), opcode);
        }else{
            // Wrap, unwrap and any other opcode are rejected.
            throw new InvalidKeyException("only valid keys are supported");
        }

    }

    @Override
    protected void engineInit(int opcode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {

        // Same mode handling as the three-argument form; params and random are unused.
        if(opcode == Cipher.DECRYPT_MODE){
            if (!(key instanceof RSAPrivateKey)) {
                throw new InvalidKeyException("private privateKey must implement " + RSAPrivateKey.class);
            }
            session = new CipherSession(contextRef.get(), provider, ((RSAPrivateKey)key).getKeyAlias(), null, "RSA",opcode);

        }else if(opcode == Cipher.ENCRYPT_MODE){
            session = new CipherSession(contextRef.get(),provider,"",key.getEncoded(), key.getAlgorithm(), opcode);
        }else{
            throw new InvalidKeyException("only valid keys are supported");
        }
    }

    @Override
    protected void engineInit(int opcode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {

        // Same mode handling as the three-argument form; params and random are unused.
        if(opcode == Cipher.DECRYPT_MODE){
            if (!(key instanceof RSAPrivateKey)) {
                throw new InvalidKeyException("private privateKey must implement " + RSAPrivateKey.class);
            }
            session = new CipherSession(contextRef.get(), provider, ((RSAPrivateKey)key).getKeyAlias(), null, "RSA",opcode);

        }else if(opcode == Cipher.ENCRYPT_MODE){
            session = new CipherSession(contextRef.get(),provider,"",key.getEncoded(), key.getAlgorithm(), opcode);
        }else{
            throw new InvalidKeyException("only valid keys are supported");
        }
    }

    @Override
    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
        // Key wrapping is not offered; both wrap and unwrap always throw.
        throw new InvalidKeyException("Cannot unwrap private key");

    }

    @Override
    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        throw new InvalidKeyException("Cannot wrap private key");

    }

    @Override
    protected void engineUpdateAAD(byte[] src, int offset, int len) {
        // CipherSpi's default throws UnsupportedOperationException for AAD.
        super.engineUpdateAAD(src,offset,len);
    }

    @Override
    protected int engineUpdate(ByteBuffer src, ByteBuffer dst) throws ShortBufferException {
        // Each update is its own round, and the session disconnects when awaitResult ends.
        byte[] response = new byte[0];
        if(this.session != null){
            try {
                this.session.connect();
                // Sends only the buffer's remaining bytes and advances its position.
                byte[] input = new byte[src.remaining()];
                src.get(input);
                this.session.writeInput(input, 0, input.length);
                response = session.awaitResult(5, TimeUnit.MINUTES);
                // dst must have room for the whole response.
                dst.put(response);
            } catch (InvalidKeyException e) {
                // Connection failures become ShortBufferException, the only checked type this form
                // declares.
                throw new ShortBufferException("unable to update " + e);
            }
        }else {
            CredentialLog.logError("DerivedCredentialsCipher","Derived Credentials Cipher service unavailable.");
        }
        // Without a session, 0 is returned and both buffers are left untouched.
        return response.length;
    }

    @Override
    protected void engineUpdateAAD(ByteBuffer src) {
        super.engineUpdateAAD(src);
    }

    /**
     * Failures here are logged and rethrown as an unchecked exception, since this form declares
     * no checked exceptions.
     */
    @Override
    protected byte[] engineUpdate(byte[] src, int offset, int len) {
        // Returns null when no session exists, instead of throwing.
        if(this.session != null) {
            try {
                this.session.connect();
                // Bytes after offset + len in src are kept as the session's remainder for a later
                // final call.
                this.session.writeInput(src, offset, len);
                return session.awaitResult(5, TimeUnit.MINUTES);
            } catch (InvalidKeyException | ShortBufferException e) {
                CredentialLog.logError("DerivedCredentialsCipher","error update "+e.getLocalizedMessage());
                throw new IllegalStateException("unable to update " + e.getLocalizedMessage(), e);
            }
        }else {
            CredentialLog.logError("DerivedCredentialsCipher","Derived Credentials Cipher service unavailable.");
            return null;
        }
    }

    @Override
    protected int engineUpdate(byte[] src, int offset, int len, byte[] dst, int dstOffset) throws ShortBufferException {
        byte[] response = new byte[0];
        if(this.session != null) {
            try {
                this.session.connect();
                this.session.writeInput(src, offset, len);
                response = session.awaitResult(5, TimeUnit.MINUTES);
                // Copies response.length bytes from dstOffset on; dst needs that much room.
                for (int i = dstOffset, j = 0; j < response.length; i++, j++)
                    dst[i] = response[j];
            } catch (InvalidKeyException | ShortBufferException e) {
                throw new ShortBufferException("unable to execute " + e.getLocalizedMessage());
            }
        }else {
            CredentialLog.logError("DerivedCredentialsCipher","Derived Credentials Cipher service unavailable.");
        }
        return response.length;
    }

    @Override
    protected byte[] engineDoFinal(byte[] src, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {

        if (null == session) {
            CredentialLog.logError("DerivedCredentialsCipher","Derived Credentials Cipher service unavailable.");
            return null;

        }
        byte[] bufferedOutput = session.getBufferedOutput();
        // A null src or zero len falls back to the remainder from the last writeInput; for
        // example, update on bytes 0 to 5 of a 10-byte array leaves 4 bytes, which
        // engineDoFinal(null, 0, 0) then sends.
        byte[] tail = src == null || len == 0 ? session.getRemainder() : Arrays.copyOfRange(src, offset, offset + len);
        if(this.session != null) {
            if (null != tail && tail.length > 0) {
                try {
                    session.connect();
                    session.writeInput(tail, 0, tail.length);
                    byte[] response = session.awaitResult(5, TimeUnit.MINUTES);
                    // The result is the previous round's buffered output followed by this round's
                    // response.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byteArrayOutputStream.write(bufferedOutput);
                    byteArrayOutputStream.write(response);
                    bufferedOutput = byteArrayOutputStream.toByteArray();
                } catch (ShortBufferException | IOException | InvalidKeyException e) {
                    throw new IllegalBlockSizeException("unable to execute " + e.getLocalizedMessage());
                } finally {
                    session.closeResources();
                }
            }

        }
        // Reset runs even when no round was made, so neither buffered output nor remainder reaches
        // the next operation.
        session.reset();

        return bufferedOutput;
    }

    @Override
    protected int engineDoFinal(byte[] src, int offset, int len, byte[] dst, int dstOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {

        if (null == session) {
            CredentialLog.logError("DerivedCredentialsCipher","Derived Credentials Cipher service unavailable.");
            return 0;

        }
        // This form writes only the new response into dst; buffered output is not included.
        byte[]  tail = src == null || len == 0 ? session.getRemainder() : Arrays.copyOfRange(src, offset, offset + len);
        byte[] response = new byte[0];
        if(this.session != null) {
            if (null != tail && tail.length > 0) {
                try {
                    session.connect();
                    session.writeInput(tail, 0, tail.length);
                    response = session.awaitResult(5, TimeUnit.MINUTES);
                    for (int i = dstOffset, j = 0; j < response.length; i++, j++)
                        dst[i] = response[j];
                } catch (ShortBufferException | InvalidKeyException e) {
                    throw new IllegalBlockSizeException("unable to execute " + e.getLocalizedMessage());
                } finally {
                    session.closeResources();
                }
            }

        }
        session.reset();
        // Zero when the tail was empty and no call was made.
        return response.length;
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Only this exact mode name is accepted.
        if (!mode.equals("BradaRiaDerivedCredentials")) {
            throw new NoSuchAlgorithmException("BradaRia whitelisted algorithm not used");
        }

    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Any explicit padding is rejected.
        throw new NoSuchPaddingException("Padding not supported");
    }


}
