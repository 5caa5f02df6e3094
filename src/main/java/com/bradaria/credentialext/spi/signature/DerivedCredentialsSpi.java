/*
 * Provides a signature service whose signing and verifying take separate paths. Signing streams
 * every update to a SignatureManager connected to a remote service and selected by the
 * RSAPrivateKey's alias. Verifying delegates to a locally obtained SHA256withRSA Signature.
 * Updates feed whichever of manager and verifier is non-null, so both can be active together.
 * engineSign and engineVerify each clear their field, so every operation needs its own init call.
 */
package com.bradaria.credentialext.spi.signature;

import android.content.Context;

import com.bradaria.credentialext.logging.CredentialLog;
import com.bradaria.credentialext.spi.RSAPrivateKey;

import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.concurrent.TimeUnit;

/**
 * Signature service implementation. Use the custom <code>BradaRiaDerivedCredentials</code> signature algorithm to
 * get an instance of this class.
 * <p>
 * When setting up the SHA256withRSA signature, use the private key alias provided by the custom RSA KeyStore
 * implementation that is associated with the BradaRia custom provider.
 */
public class DerivedCredentialsSpi extends SignatureSpi {

    /**
     * Weak, so if the Context is collected, get() passes null into SignatureManager at initSign.
     */
    private final WeakReference<Context> contextRef;
    private final String alias;
    private SignatureManager manager;
    private java.security.Signature verifier;

    public DerivedCredentialsSpi(Context context, String alias) {
        this.contextRef = new WeakReference<>(context);
        this.alias = alias;
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof RSAPrivateKey)) throw new
                InvalidKeyException("private key must implement " + RSAPrivateKey.class);
        // The service alias picks which remote service to bind, while the key's alias names the
        // key used there. connect blocks up to ten seconds for binding and turns any failure into
        // InvalidKeyException.
        manager = new SignatureManager(contextRef.get(), alias, ((RSAPrivateKey) privateKey).getKeyAlias());
        manager.connect();
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        try {
            // Verification never touches the remote service; whichever installed provider ranks
            // highest for SHA256withRSA does the check.
            verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidKeyException("could not create signature for verify", e);
        }
    }

    @Override
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        // No parameters are supported: every set is rejected and every get returns null.
        throw new InvalidParameterException();
    }

    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        return null;
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        try {
            // Blocks for up to five minutes. The finally block closes and drops the manager on
            // success, error response or timeout alike, so a new engineInitSign is required before
            // signing again.
            return manager.awaitSignature(5, TimeUnit.MINUTES);
        } finally {
            manager.close();
            manager = null;
        }
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        // Without an active sign operation the byte is dropped and an error logged. This also
        // happens on every update of a verify-only use, since manager is null then.
        if (manager != null) manager.writeByte(b);
        else
            CredentialLog.error("DerivedCredentialsSignature", "Derived Credentials Signature service unavailable.");
        if (verifier != null) verifier.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        if (manager != null) manager.writeBytes(b, off, len);
        else
            CredentialLog.error("DerivedCredentialsSignature", "Derived Credentials Signature service unavailable.");
        if (verifier != null) verifier.update(b, off, len);
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        if (verifier == null) throw new SignatureException("init verify not called");
        try {
            return verifier.verify(sigBytes);
        } finally {
            // Cleared even when verify throws, so a failed verification also needs a fresh
            // initVerify.
            verifier = null;
        }
    }
}
