// Stand-in for the derived-credentials app's bound service: it lists the certificates of the key
// store a test hands it and signs, decrypts or encrypts what the SDK streams through the pipe, with
// that store's keys. Both certificate sets (default and alternate) are the same store here.
package credentials.app;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Base64;

import com.bradaria.credentialext.aidl.SignatureCallback;
import com.bradaria.credentialext.service.CredentialService;
import com.bradaria.credentialext.service.callback.ResultCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

public class CredentialsServiceBinder extends CredentialService.Stub {
    private final KeyStore store;
    private final char[] password;

    public CredentialsServiceBinder(KeyStore store, char[] password) {
        this.store = store;
        this.password = password;
    }

    private static byte[] readAll(ParcelFileDescriptor data) throws IOException {
        // Read through the plain descriptor: closing it closes the pipe end.
        try (InputStream in = new FileInputStream(data.getFileDescriptor())) {
            return in.readAllBytes();
        }
    }

    private PrivateKey privateKey(String alias) throws Exception {
        return (PrivateKey) store.getKey(alias, password);
    }

    @Override
    public List<String> getAliases() throws RemoteException {
        try {
            return Collections.list(store.aliases());
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public byte[] getCertificate(String alias) throws RemoteException {
        try {
            Certificate certificate = store.getCertificate(alias);
            return certificate == null ? null : certificate.getEncoded();
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public List<String> getCertificateChain(String alias) throws RemoteException {
        try {
            List<String> chain = new ArrayList<>();
            for (Certificate certificate : store.getCertificateChain(alias)) {
                chain.add(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
            }
            return chain;
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public List<String> getAlternateAliases() throws RemoteException {
        return getAliases();
    }

    @Override
    public byte[] getAlternateCertificate(String alias) throws RemoteException {
        return getCertificate(alias);
    }

    @Override
    public List<String> getAlternateCertificateChain(String alias) throws RemoteException {
        return getCertificateChain(alias);
    }

    @Override
    public void signFile(String keyId, ParcelFileDescriptor data, SignatureCallback callback) {
        new Thread(() -> {
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(privateKey(keyId));
                signature.update(readAll(data));
                callback.onSigned(signature.sign());
            } catch (Exception e) {
                try {
                    callback.onError(e.toString());
                } catch (RemoteException ignored) {
                    // the SDK side is gone
                }
            }
        }).start();
    }

    @Override
    public void decrypt(String keyAlias, String algorithm, ParcelFileDescriptor data, ResultCallback callback) {
        run(Cipher.DECRYPT_MODE, keyAlias, null, algorithm, data, callback);
    }

    @Override
    public void encrypt(byte[] keyData, String algorithm, ParcelFileDescriptor data, ResultCallback callback) {
        run(Cipher.ENCRYPT_MODE, null, keyData, algorithm, data, callback);
    }

    private void run(int mode, String alias, byte[] keyData, String algorithm, ParcelFileDescriptor data,
                     ResultCallback callback) {
        new Thread(() -> {
            try {
                Key key = mode == Cipher.DECRYPT_MODE ? privateKey(alias)
                        : KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(keyData));
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(mode, key);
                callback.onComplete(cipher.doFinal(readAll(data)));
            } catch (Exception e) {
                try {
                    callback.onError(e.toString());
                } catch (RemoteException ignored) {
                    // the SDK side is gone
                }
            }
        }).start();
    }
}
