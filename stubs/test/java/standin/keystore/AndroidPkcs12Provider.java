// Stand-in for where Android's PKCS12 key store differs from the JVM's: on a device the keys of a
// PKCS12 are decrypted with the store's password when it is loaded, and the platform hands a key
// entry out for a null protection parameter (getEntry(alias, null)); the JVM's PKCS12 store asks
// for a password there. This store is the JVM's PKCS12 store, and reads a key entry asked for
// without a password with the password it was loaded with. A test installs it with
// Security.insertProviderAt(new AndroidPkcs12Provider(), 1) and removes it (NAME) after.
package standin.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public final class AndroidPkcs12Provider extends Provider {
    public static final String NAME = "AndroidPkcs12";

    public AndroidPkcs12Provider() {
        super(NAME, 1.0, "Android PKCS12 key store stand-in");
        put("KeyStore.PKCS12", Store.class.getName());
    }

    public static final class Store extends KeyStoreSpi {
        private final KeyStore store;
        private char[] password;

        public Store() throws GeneralSecurityException {
            store = KeyStore.getInstance("PKCS12", "SUN");
        }

        private interface Call<T> {
            T run() throws GeneralSecurityException;
        }

        private static <T> T call(Call<T> call) {
            try {
                return call.run();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection)
                throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
            if (protection == null && store.isKeyEntry(alias)) {
                protection = new KeyStore.PasswordProtection(password);
            }
            return store.getEntry(alias, protection);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return store.getKey(alias, password);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> store.getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> store.getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> store.getCreationDate(alias));
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            store.setKeyEntry(alias, key, password, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            store.setKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) throws KeyStoreException {
            store.setCertificateEntry(alias, certificate);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            store.deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(store::aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> store.containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(store::size);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> store.isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> store.isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            return call(() -> store.getCertificateAlias(certificate));
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
            try {
                store.store(stream, password);
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
            store.load(stream, password);
            this.password = password == null ? null : password.clone();
        }
    }
}
