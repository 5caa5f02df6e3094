/*
 * Implements the SDK's cryptography on the platform's JCA providers behind a singleton. initialize
 * probes for AES-GCM and HMAC-SHA256, records the application context and creates the instance.
 * Many operations funnel into encrypt/decrypt, the versioned AES-GCM format, either directly or as
 * the inner layer under password-derived keys, the puzzle-box master key, stored RSA private keys
 * and enveloped messages. Many instance methods report failure through fail, which logs, sets
 * lastError and yields null or a sentinel, so callers check results instead of catching
 * exceptions. The identity that generateCertificateAndKey writes to a pair of paths is what sign,
 * verify and the enveloped decrypt later read back.
 */
package com.lanrilor.crypto.openssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.revocationcheck.CertificateChainAsList;
import com.lanrilor.revocationcheck.RevocationCheckResponse;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.CertificatePemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's crypto, done by the platform's JCA in place of the native OpenSSL wrapper.
 *
 * Formats this class writes and reads back:
 * - encrypt(key, data): 0x01, a 12-byte IV, then AES-256-GCM ciphertext and tag; the AES key is
 *   the SHA-256 of the key bytes. wrap/encryptData/encryptPayload write the same.
 * - encryptWithPassword: Base64 of a 16-byte salt, then encrypt(PBKDF2-HMAC-SHA256(password,
 *   salt, 10000), data).
 * - Device identity: a self-signed X.509 certificate (RSA 2048, SHA256withRSA, CN = device id)
 *   in PEM, and its PKCS#8 private key as Base64 of encrypt(password, key).
 * - Signed message: certificate, content and SHA256withRSA signature, each preceded by its
 *   length as a 4-byte integer.
 * - Enveloped message: the length and RSA-OAEP wrap of a random AES key, then encrypt(key, data).
 * - The puzzle box: the master key in the files dir as encrypt(device seed [+ pin], key).
 */
public class OpenSSLCryptUtil implements CryptoProvider {

    private static final String TAG = "OpenSSLCryptUtil";
    private static final String AES_GCM = "AES/GCM/NoPadding";
    /**
     * The first byte of each blob that encrypt writes; isEncrypted, and so decrypt, reject data
     * that starts with any other value.
     */
    private static final byte FORMAT = 1;
    /**
     * The GCM nonce length; decrypt reads it back from bytes 1 to 12.
     */
    private static final int IV_SIZE = 12;
    /**
     * The GCM tag, 16 bytes, which the cipher appends after the ciphertext; isEncrypted uses
     * TAG_BITS / 8 for its minimum length.
     */
    private static final int TAG_BITS = 128;
    private static final String ROOT_CERTIFICATE = "awroot.pem";
    private static final String PUZZLE_BOX = "puzzlebox";
    private static final String KEY_PRESENT = "key_present";
    private static final String INITIALIZED = "initialized";
    /**
     * Contents of the object-identifier element that generateCertificateAndKey writes as the
     * certificate's signature algorithm.
     */
    private static final byte[] SHA256_WITH_RSA = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B};
    /**
     * Contents of the object-identifier element paired with the uid in the certificate's issuer
     * and subject name.
     */
    private static final byte[] COMMON_NAME = {0x55, 0x04, 0x03};

    /**
     * Volatile so that the unsynchronized getInstance() sees the object once the synchronized
     * initialize has published it.
     */
    private static volatile OpenSSLCryptUtil instance;
    /**
     * Static so that the static root-certificate helpers can reach the files dir without an
     * instance.
     */
    private static volatile Context appContext;

    /**
     * One generator is shared by IVs, salts, keys, RSA key generation and serial numbers, so a
     * seed passed to generateRandomBytes feeds all later output.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Handed out by getLock; the methods here do not acquire it, so any serializing is up to the
     * callers that hold it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Set by fail and never reset, so it describes the most recent failure, not the most recent
     * call.
     */
    private volatile String lastError = "";

    private OpenSSLCryptUtil() {
    }

    // region Loading

    /** The loaded instance, or null before initialize or load. */
    public static OpenSSLCryptUtil getInstance() {
        return instance;
    }

    /**
     * Wraps the checked load failure so that callers without a throws clause can still initialize.
     */
    public static OpenSSLCryptUtil getInstance(Context context) {
        try {
            initialize(context);
        } catch (OpenSSLLoadException e) {
            throw new IllegalStateException(e);
        }
        return instance;
    }

    public static void load(Context context) throws OpenSSLLoadException {
        initialize(context);
    }

    /** Checks that the platform has the ciphers used here; later calls return at once. */
    public static synchronized void initialize(Context context) throws OpenSSLLoadException {
        // Only the first successful call does the work; a failed probe leaves instance null, so a
        // later call probes again.
        if (instance != null) {
            return;
        }
        try {
            // The results are discarded: these calls only prove that the providers exist and throw
            // if they don't.
            Cipher.getInstance(AES_GCM);
            Mac.getInstance("HmacSHA256");
        } catch (GeneralSecurityException e) {
            throw new OpenSSLLoadException("The platform lacks AES-GCM or HMAC-SHA256", e);
        }
        // Keeps the application context, falling back to the given one when getApplicationContext
        // returns null.
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
        // Written after appContext, so a thread that sees a non-null instance also sees the
        // context through the volatile fields.
        instance = new OpenSSLCryptUtil();
    }

    public ReentrantLock getLock() {
        return lock;
    }

    /** The last failure, or "" when there was none. */
    public String getLastError() {
        return lastError;
    }

    /**
     * Generic so that one line can both record the error and return null for any object result
     * type; primitive results set their own sentinel after calling it.
     */
    private <T> T fail(String what, Exception e) {
        lastError = what + ": " + e;
        AppLogger.errorWithTag(TAG, lastError);
        return null;
    }

    // endregion
    // region Hashes and random

    public static byte[] hash(byte[] data) {
        // SHA-256; encode and both digest overloads give the same 32 bytes.
        return sha("SHA-256", data);
    }

    /**
     * Returns the SHA-256 digest, the same as hash, not a text encoding of the data.
     */
    public static byte[] encode(byte[] data) {
        return hash(data);
    }

    /**
     * Hashes the UTF-8 bytes, so "é" is hashed as the two bytes C3 A9.
     */
    public static byte[] digest(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public byte[] digest(byte[] data) {
        return hash(data);
    }

    @Override
    public byte[] hmac(byte[] data, byte[] key) {
        // A new Mac is made on each call, so concurrent calls share no state; an empty key makes
        // SecretKeySpec throw IllegalArgumentException, which ends in null.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return fail("hmac", e);
        }
    }

    @Override
    public byte[] hashFile(File file, OpenSSLHashAlgorithms algorithm) throws IOException {
        // Reads in 8 KB chunks, so the file never has to fit in memory; read errors propagate as
        // IOException without touching lastError.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm.jcaName);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (GeneralSecurityException e) {
            // An algorithm name the platform lacks is converted so that the caller handles one
            // exception type.
            throw new IOException(e);
        }
    }

    private static byte[] sha(String algorithm, byte[] data) {
        try {
            // Only SHA-256 and SHA-1 come through here, and every Java platform must provide both,
            // so a failure is raised unchecked.
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Random bytes; a given seed is mixed into the generator's own entropy. */
    public byte[] generateRandomBytes(int size, byte[] seed) {
        // SecureRandom.setSeed supplements the generator's state rather than replacing it, so a
        // seed never makes the output predictable from the seed alone.
        if (seed != null) {
            random.setSeed(seed);
        }
        // A negative size throws NegativeArraySizeException, which is not caught here.
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    public byte[] generateRandom(int size, byte[] entropy) {
        return generateRandomBytes(size, entropy);
    }

    // endregion
    // region Key derivation

    /** PBKDF2-HMAC-SHA256, 32 bytes. */
    public byte[] deriveKey(byte[] password, byte[] salt, int iterations) {
        return pbkdf2("HmacSHA256", password, salt, iterations);
    }

    public byte[] pbkdf2(byte[] password, byte[] salt, int iterations) {
        return deriveKey(password, salt, iterations);
    }

    /** The raw key of a SQLCipher 3 database: PBKDF2-HMAC-SHA1, 32 bytes. */
    public byte[] deriveKeyV3(byte[] password, byte[] salt, int iterations) {
        return pbkdf2("HmacSHA1", password, salt, iterations);
    }

    /** The raw key of a SQLCipher 4 database: PBKDF2-HMAC-SHA512, 32 bytes. */
    public byte[] deriveKeyV4(byte[] password, byte[] salt, int iterations) {
        return pbkdf2("HmacSHA512", password, salt, iterations);
    }

    /** PBKDF2 (RFC 8018) over the password bytes as they are, giving 32 bytes. */
    private byte[] pbkdf2(String algorithm, byte[] password, byte[] salt, int iterations) {
        try {
            // The password is the HMAC key, used as raw bytes without any encoding step.
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(password, algorithm));
            byte[] key = new byte[32];
            // Block indices start at 1; each block adds up to one MAC output of key bytes until
            // all 32 are filled.
            for (int block = 1, offset = 0; offset < key.length; block++) {
                mac.update(salt);
                // Computes U1 = HMAC(salt || INT(block)) with the index as four big-endian bytes;
                // doFinal also resets the Mac, so each later doFinal(u) is a fresh HMAC under the
                // same password.
                byte[] u = mac.doFinal(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
                byte[] t = u.clone();
                // An iteration count of 0 or 1 skips this loop and yields U1 alone.
                for (int i = 1; i < iterations; i++) {
                    u = mac.doFinal(u);
                    for (int j = 0; j < t.length; j++) {
                        t[j] ^= u[j];
                    }
                }
                // With HmacSHA1 (20-byte output), block 1 fills bytes 0–19 and block 2 contributes
                // 12 of its 20 bytes to fill 20–31; HmacSHA256 needs one block, and HmacSHA512
                // keeps the first 32 of its 64 bytes.
                int n = Math.min(t.length, key.length - offset);
                System.arraycopy(t, 0, key, offset, n);
                offset += n;
            }
            return key;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // An empty password makes SecretKeySpec throw IllegalArgumentException, so the result
            // is null.
            return fail("pbkdf2", e);
        }
    }

    // endregion
    // region Symmetric encryption

    public byte[] encrypt(byte[] key, byte[] data) {
        try {
            // A fresh IV on every call; GCM must never reuse a nonce under the same key.
            byte[] iv = generateRandomBytes(IV_SIZE, null);
            Cipher cipher = Cipher.getInstance(AES_GCM);
            // The key is hashed first, so a key of any length becomes a 32-byte AES-256 key;
            // decrypt hashes in the same way.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash(key), "AES"), new GCMParameterSpec(TAG_BITS, iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(FORMAT);
            out.write(iv);
            // doFinal returns the ciphertext with the 16-byte tag appended, so 10 bytes of data
            // give 1 + 12 + 10 + 16 = 39 bytes.
            out.write(cipher.doFinal(data));
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return fail("encrypt", e);
        }
    }

    /** The data, or null when it was not written by encrypt with this key. */
    public byte[] decrypt(byte[] key, byte[] data) {
        // The shape is checked before the cipher is touched, so short or foreign data fails with a
        // clear message.
        if (!isEncrypted(data)) {
            return fail("decrypt", new IllegalArgumentException("not encrypted data"));
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_GCM);
            // Reads the IV in place from offset 1, without copying it.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash(key), "AES"), new GCMParameterSpec(TAG_BITS, data, 1, IV_SIZE));
            // The tag is checked here: a wrong key or altered data throws AEADBadTagException and
            // yields null, which getKey and readPrivateKey treat as a wrong key.
            return cipher.doFinal(data, 1 + IV_SIZE, data.length - 1 - IV_SIZE);
        } catch (GeneralSecurityException | RuntimeException e) {
            return fail("decrypt", e);
        }
    }

    public boolean isEncrypted(byte[] data) {
        // 29 bytes is the minimum (format byte, IV and tag); an encrypted empty array is exactly
        // that long.
        return data != null && data.length >= 1 + IV_SIZE + TAG_BITS / 8 && data[0] == FORMAT;
    }

    public byte[] encryptPayload(byte[] key, byte[] data) {
        return encrypt(key, data);
    }

    /**
     * encryptData and decryptData take (data, key), the reverse of encrypt(key, data); the format
     * is the same.
     */
    public byte[] encryptData(byte[] data, byte[] key) {
        return encrypt(key, data);
    }

    public byte[] decryptData(byte[] data, byte[] key) {
        return decrypt(key, data);
    }

    public byte[] decryptString(String base64Data, byte[] key) {
        // DEFAULT decoding accepts Base64 text both with and without line breaks.
        return decrypt(key, Base64.decode(base64Data, Base64.DEFAULT));
    }

    /**
     * wrap, unwrap and isValidWrappedData are plain encrypt, decrypt and isEncrypted; the validity
     * check tests only the length and the format byte, not the key.
     */
    public byte[] wrap(byte[] key, byte[] data) {
        return encrypt(key, data);
    }

    public byte[] unwrap(byte[] key, byte[] wrappedData) {
        return decrypt(key, wrappedData);
    }

    public boolean isValidWrappedData(byte[] wrappedData) {
        return isEncrypted(wrappedData);
    }

    /** AES-256-CBC with PKCS#5 padding under the given key and IV, as the console sends it. */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Unlike encrypt, the key is used as given, not hashed, so it must be a valid AES key
            // length; the IV must be 16 bytes. Bad padding or a wrong key ends in null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            return fail("decrypt", e);
        }
    }

    public String encryptWithPassword(byte[] data, String password) {
        byte[] salt = generateRandomBytes(16, null);
        // With 10000 iterations, 20 bytes of data give 16 + 1 + 12 + 20 + 16 = 65 bytes, which
        // become 88 Base64 characters.
        byte[] encrypted = encrypt(deriveKey(password.getBytes(StandardCharsets.UTF_8), salt, 10000), data);
        if (encrypted == null) {
            return null;
        }
        // The salt goes first, so decryptWithPassword can take the first 16 bytes without any
        // length field.
        byte[] out = Arrays.copyOf(salt, salt.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, salt.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public byte[] decryptWithPassword(String encrypted, String password) {
        try {
            // DEFAULT decoding also accepts the NO_WRAP text that encryptWithPassword writes.
            byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] salt = Arrays.copyOf(bytes, 16);
            // Input shorter than 16 bytes makes copyOfRange throw, which ends in null; anything
            // under 45 bytes fails isEncrypted inside decrypt.
            return decrypt(deriveKey(password.getBytes(StandardCharsets.UTF_8), salt, 10000), Arrays.copyOfRange(bytes, 16, bytes.length));
        } catch (RuntimeException e) {
            return fail("decryptWithPassword", e);
        }
    }

    public byte[] decryptLegacy(String encrypted, byte[] password) {
        // The bytes go through a UTF-8 string and back inside deriveKey; valid UTF-8 comes back
        // unchanged, while invalid sequences are replaced and so derive a different key.
        return decryptWithPassword(encrypted, new String(password, StandardCharsets.UTF_8));
    }

    // endregion
    // region The puzzle box: the master key kept on the device

    /**
     * The stored master key; with none stored, or one that no longer opens (the device's seed
     * changed), a new random one is stored and returned. A box that can't be read gives null.
     */
    public byte[] getKey(byte[] pin, Context context) {
        File box = puzzleBox(context);
        // Requires both the preference flag and the file.
        if (hasKey(context)) {
            try {
                // A changed device seed or a different pin makes decrypt return null, and control
                // falls through to replace the box with a new key; data under the old key then no
                // longer opens.
                byte[] key = decrypt(puzzleBoxKey(context, pin), Files.readAllBytes(box.toPath()));
                if (key != null) {
                    return key;
                }
            } catch (IOException e) {
                // A box that exists but can't be read gives null and is left as it is.
                return fail("getKey", e);
            }
        }
        byte[] key = generateRandomBytes(32, null);
        return storeKey(key, pin, context) ? key : null;
    }

    public boolean storeKey(byte[] key, byte[] pin, Context context) {
        // The box key is not hashed here; encrypt hashes the seed and pin bytes itself.
        byte[] encrypted = encrypt(puzzleBoxKey(context, pin), key);
        if (encrypted == null) {
            return false;
        }
        // FileOutputStream truncates, so an earlier box is replaced entirely.
        try (FileOutputStream out = new FileOutputStream(puzzleBox(context))) {
            out.write(encrypted);
        } catch (IOException e) {
            fail("storeKey", e);
            return false;
        }
        // The flags are set only after the write has succeeded; apply writes asynchronously, but
        // getBoolean in this process sees the new values at once.
        puzzleBoxState(context).edit().putBoolean(KEY_PRESENT, true).putBoolean(INITIALIZED, true).apply();
        return true;
    }

    public boolean hasKey(Context context) {
        // Clearing the flag or deleting the file makes the next getKey create and store a new key.
        return puzzleBoxState(context).getBoolean(KEY_PRESENT, false) && hasPuzzleBox(context);
    }

    public boolean hasPuzzleBoxKey(Context context) {
        return hasKey(context);
    }

    /**
     * Passing false with the file still in place still makes hasKey false, so getKey replaces the
     * stored key.
     */
    public void setKeyPresent(Context context, boolean present) {
        puzzleBoxState(context).edit().putBoolean(KEY_PRESENT, present).apply();
    }

    public boolean hasPuzzleBox(Context context) {
        return puzzleBox(context).exists();
    }

    public boolean deletePuzzleBox(Context context) {
        // Returns false when there is no box; the flag is left as it is, but hasKey already
        // reports false without the file.
        return puzzleBox(context).delete();
    }

    public void setPuzzleBoxInitialized(Context context, boolean initialized) {
        puzzleBoxState(context).edit().putBoolean(INITIALIZED, initialized).apply();
    }

    private static File puzzleBox(Context context) {
        // The same name serves as the file name, the preference file name and the label passed to
        // the seed lookup.
        return new File(context.getFilesDir(), PUZZLE_BOX);
    }

    private static SharedPreferences puzzleBoxState(Context context) {
        return context.getSharedPreferences(PUZZLE_BOX, Context.MODE_PRIVATE);
    }

    private static byte[] puzzleBoxKey(Context context, byte[] pin) {
        // The seed depends on the device, which ties the box to it.
        byte[] seed = LanriLorDevice.getSeedValueV2(context, PUZZLE_BOX).getBytes(StandardCharsets.UTF_8);
        if (pin == null) {
            return seed;
        }
        // The key is the seed's UTF-8 bytes followed by the pin, so seed "abc" with pin {1, 2}
        // gives 5 bytes; a null pin and an empty pin give the same key.
        byte[] key = Arrays.copyOf(seed, seed.length + pin.length);
        System.arraycopy(pin, 0, key, seed.length, pin.length);
        return key;
    }

    // endregion
    // region Certificates

    /** The root certificate of the console's secure channel, kept in the files dir. */
    public static File getRootCertificateFile() throws IOException {
        // Static, so it depends on initialize having recorded the context.
        if (appContext == null) {
            throw new IOException("OpenSSLCryptUtil is not initialized");
        }
        return new File(appContext.getFilesDir(), ROOT_CERTIFICATE);
    }

    public static File getBundledCertificate() throws IOException {
        return getRootCertificateFile();
    }

    /**
     * Does nothing before initialize; the result of the delete is ignored.
     */
    public static void clearAwRoot() {
        if (appContext != null) {
            new File(appContext.getFilesDir(), ROOT_CERTIFICATE).delete();
        }
    }

    /** The SHA-1 of the certificate in the file, or no bytes when it can't be read. */
    public static byte[] getThumbprint(File certificate) {
        try {
            // SHA-1 over the DER encoding; a failure gives an empty array, not null, and lastError
            // is not set because this method is static.
            return sha("SHA-1", readCertificate(certificate.getPath()).getEncoded());
        } catch (GeneralSecurityException | IOException e) {
            return new byte[0];
        }
    }

    public static byte[] getCertificateThumbprint(File certificate) {
        return getThumbprint(certificate);
    }

    private static X509Certificate readCertificate(String path) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(path)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** The certificates of a PKCS#12 container as PEM texts, or null when it can't be read. */
    public String[] extractPemCertificates(byte[] pkcs12, String password) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // A wrong password or corrupt container throws IOException, which ends in null.
            store.load(new ByteArrayInputStream(pkcs12), password.toCharArray());
            List<String> pems = new ArrayList<>();
            for (String alias : Collections.list(store.aliases())) {
                Certificate[] chain = store.getCertificateChain(alias);
                // Key entries give their whole chain and certificate entries their single
                // certificate; a certificate found under several aliases appears several times.
                for (Certificate certificate : chain != null ? chain : new Certificate[]{store.getCertificate(alias)}) {
                    if (certificate != null) {
                        pems.add(new String(CertificatePemUtils.toPemBytes(certificate), StandardCharsets.US_ASCII));
                    }
                }
            }
            return pems.toArray(new String[0]);
        } catch (GeneralSecurityException | IOException e) {
            return fail("extractPemCertificates", e);
        }
    }

    public boolean verifyCertificate(String certificatePath, String caCertificatePath) {
        try {
            // Checks only that the CA's key signed the certificate; validity dates and extensions
            // are not examined.
            readCertificate(certificatePath).verify(readCertificate(caCertificatePath).getPublicKey());
            return true;
        } catch (GeneralSecurityException | IOException e) {
            fail("verifyCertificate", e);
            return false;
        }
    }

    /** 1 when the signature is good, 0 when it is not, -1 on error; digest 0 is SHA-512, else SHA-256. */
    public int verifyEcdsaSignature(byte[] certificate, byte[] message, byte[] signature, int digestMethod) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
            // The signature is expected in the DER form that JCA's ECDSA verifiers take; a
            // malformed one throws and gives -1 rather than 0.
            Signature verifier = Signature.getInstance(digestMethod == 0 ? "SHA512withECDSA" : "SHA256withECDSA");
            verifier.initVerify(cert.getPublicKey());
            verifier.update(message);
            return verifier.verify(signature) ? 1 : 0;
        } catch (GeneralSecurityException | RuntimeException e) {
            fail("verifyEcdsaSignature", e);
            return -1;
        }
    }

    /**
     * OCSP check of the chain against the trusted certificates: 0 when the status was obtained
     * (the envelope then holds it), -16 when the responder can't be reached, -1 on other errors.
     */
    public int performOcspCheck(CertificateChainAsList chain, int flags, String ocspUrl, RevocationCheckResponse.Envelope envelope, CertificateChainAsList trusted) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            List<Certificate> certificates = new ArrayList<>();
            // The list order is kept, and a CertPath lists the target certificate first, so the
            // chain must be leaf first.
            for (int i = 0; i < chain.getSize(); i++) {
                certificates.add(factory.generateCertificate(new ByteArrayInputStream(chain.getCertificate(i))));
            }
            Set<TrustAnchor> anchors = new HashSet<>();
            for (int i = 0; i < trusted.getSize(); i++) {
                // Anchors carry no name constraints; an empty trusted list makes PKIXParameters
                // throw, which gives -1.
                anchors.add(new TrustAnchor((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(trusted.getCertificate(i))), null));
            }
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            PKIXRevocationChecker checker = (PKIXRevocationChecker) validator.getRevocationChecker();
            // NO_FALLBACK keeps the checker on OCSP only, with no fallback to CRLs.
            checker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.NO_FALLBACK));
            if (ocspUrl != null) {
                // Overrides the responder location given in the certificates themselves.
                checker.setOcspResponder(URI.create(ocspUrl));
            }
            PKIXParameters parameters = new PKIXParameters(anchors);
            // A PKIXRevocationChecker added here is used in place of the validator's default
            // revocation checking.
            parameters.addCertPathChecker(checker);
            try {
                validator.validate(factory.generateCertPath(certificates), parameters);
                envelope.setStatus(0);
                envelope.setVerified(true);
            } catch (CertPathValidatorException e) {
                // A revoked certificate still returns 0, because the status was obtained; the
                // envelope then carries status 1.
                if (e.getReason() == CertPathValidatorException.BasicReason.REVOKED) {
                    envelope.setStatus(1);
                    envelope.setVerified(true);
                } else if (e.getReason() == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS) {
                    fail("performOcspCheck", e);
                    return -16;
                } else {
                    // Other failures, such as an untrusted or expired chain, return -1 and leave
                    // the envelope untouched.
                    fail("performOcspCheck", e);
                    return -1;
                }
            }
            return 0;
        } catch (GeneralSecurityException | RuntimeException e) {
            fail("performOcspCheck", e);
            return -1;
        }
    }

    // endregion
    // region Device identity and the secure channel's messages

    /** Keeps the key pair at the paths when it reads with the password; makes one only where none does. */
    public boolean generateKeyPair(String certificatePath, String uid, String keyPath, byte[] password) {
        try {
            readCertificate(certificatePath);
            // Any failure here, including a wrong password or a corrupt file, leads to
            // regeneration that overwrites both files.
            readPrivateKey(keyPath, password);
            return true;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return generateCertificateAndKey(certificatePath, uid, keyPath, password);
        }
    }

    /** Writes a new RSA key (encrypted with the password) and its self-signed certificate for the uid. */
    public boolean generateCertificateAndKey(String certificatePath, String uid, String keyPath, byte[] password) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 2048-bit RSA from the shared generator.
            generator.initialize(2048, random);
            KeyPair pair = generator.generateKeyPair();
            // An algorithm identifier (SEQUENCE of the OID and NULL), written both inside the
            // signed part and beside the signature.
            byte[] algorithm = der(0x30, der(0x06, SHA256_WITH_RSA), der(0x05));
            // A one-attribute Name (SEQUENCE of SET of SEQUENCE of the OID and the uid as
            // UTF8String).
            byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, COMMON_NAME), der(0x0C, uid.getBytes(StandardCharsets.UTF_8)))));
            // UTCTime with a two-digit year, always in UTC.
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            // Valid from now for 3650 days; leap days are not counted.
            byte[] validity = der(0x30, der(0x17, utc.format(new Date(now)).getBytes(StandardCharsets.US_ASCII)),
                    der(0x17, utc.format(new Date(now + 10L * 365 * 24 * 3600 * 1000)).getBytes(StandardCharsets.US_ASCII)));
            // No explicit version field, so parsers read a v1 certificate. The serial is 63 random
            // bits plus one, so it is positive and non-zero, and toByteArray adds a sign byte when
            // needed. Issuer and subject are the same name, which makes the certificate
            // self-signed, and the key's encoding is already a SubjectPublicKeyInfo.
            byte[] tbs = der(0x30, der(0x02, new BigInteger(63, random).add(BigInteger.ONE).toByteArray()), algorithm, name, validity, name, pair.getPublic().getEncoded());
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(pair.getPrivate());
            signer.update(tbs);
            // The signature goes in a BIT STRING whose first byte, 0, states that no bits are
            // unused.
            byte[] certificate = der(0x30, tbs, algorithm, der(0x03, new byte[]{0}, signer.sign()));
            // Parsing the result back catches malformed DER before either file is written, and the
            // parsed object feeds the PEM encoder.
            X509Certificate parsed = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
            // The password bytes are hashed by encrypt into the AES key that protects the PKCS#8
            // key.
            byte[] key = encrypt(password, pair.getPrivate().getEncoded());
            try (FileOutputStream out = new FileOutputStream(certificatePath)) {
                out.write(CertificatePemUtils.toPemBytes(parsed));
            }
            try (FileOutputStream out = new FileOutputStream(keyPath)) {
                // DEFAULT Base64 adds line breaks, which the DEFAULT decoding in readPrivateKey
                // accepts.
                out.write(Base64.encode(key, Base64.DEFAULT));
            }
            return true;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            fail("generateCertificateAndKey", e);
            return false;
        }
    }

    /** One DER element: the tag, the length of the joined parts, then the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        // The parts are joined first, because the length must be known before the header is
        // written.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = body.size();
        // Short form: a single length byte below 128, so der(0x05) with no parts is 05 00.
        if (length < 0x80) {
            out.write(length);
        } else {
            // Long form: 0x80 plus the number of length bytes, then the length in big-endian
            // bytes. A length of 300 gives 82 01 2C; 200 gives toByteArray {00, C8}, the sign byte
            // is skipped, and the header is 81 C8.
            byte[] bytes = BigInteger.valueOf(length).toByteArray();
            int skip = bytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (bytes.length - skip));
            out.write(bytes, skip, bytes.length - skip);
        }
        out.write(body.toByteArray(), 0, length);
        return out.toByteArray();
    }

    private PrivateKey readPrivateKey(String keyPath, byte[] password) throws IOException, GeneralSecurityException {
        byte[] stored = Base64.decode(Files.readAllBytes(new File(keyPath).toPath()), Base64.DEFAULT);
        byte[] encoded = decrypt(password, stored);
        // A wrong password makes decrypt return null, turned into an exception so that callers
        // handle one failure path.
        if (encoded == null) {
            throw new GeneralSecurityException("Wrong password for " + keyPath);
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /** The data signed with the key, together with the certificate. */
    public byte[] sign(byte[] data, String certificatePath, String keyPath, byte[] password) {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(readPrivateKey(keyPath, password));
            signer.update(data);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: the certificate, the data and the signature, each with a big-endian 4-byte
            // length; a 1000-byte certificate, 5 bytes of data and a 256-byte RSA-2048 signature
            // give 1273 bytes.
            for (byte[] part : new byte[][]{readCertificate(certificatePath).getEncoded(), data, signer.sign()}) {
                out.writeInt(part.length);
                out.write(part);
            }
            return bytes.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            return fail("sign", e);
        }
    }

    /** The certificate, content and signature of a signed message. */
    private static byte[][] readSigned(byte[] signed) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(signed));
        byte[][] parts = new byte[3][];
        for (int i = 0; i < parts.length; i++) {
            // A negative length throws NegativeArraySizeException and truncated input throws
            // EOFException; bytes after the third part are ignored.
            parts[i] = new byte[in.readInt()];
            in.readFully(parts[i]);
        }
        return parts;
    }

    private static boolean isSignedBy(byte[][] parts, X509Certificate certificate) throws GeneralSecurityException {
        // Checks the signature in part 2 over the content in part 1; the certificate in part 0 is
        // not consulted here.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(parts[1]);
        return verifier.verify(parts[2]);
    }

    /** The content when the signer's certificate chains to the root and the signature holds, else null. */
    public byte[] verify(byte[] signed, String certificatePath, String rootCertificatePath) {
        try {
            X509Certificate signer = readCertificate(certificatePath);
            // The signer comes from the file and is checked with a single signature against the
            // root; the certificate embedded in the message is ignored.
            signer.verify(readCertificate(rootCertificatePath).getPublicKey());
            byte[][] parts = readSigned(signed);
            return isSignedBy(parts, signer) ? parts[1] : null;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return fail("verify", e);
        }
    }

    /** {content, signer certificate} when the message's own certificate verifies its signature, else null. */
    public Object[] verifySignedMessage(byte[] signed) {
        try {
            byte[][] parts = readSigned(signed);
            // Unlike verify, no root is consulted: the signature is checked only against the
            // message's own certificate, which is returned so that the caller can judge it.
            X509Certificate signer = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(parts[0]));
            return isSignedBy(parts, signer) ? new Object[]{parts[1], parts[0]} : null;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return fail("verifySignedMessage", e);
        }
    }

    /** The data enveloped for the holder of the certificate's private key. */
    public byte[] encrypt(byte[] data, String certificatePath) {
        try {
            // A fresh 32-byte content key per message; only the holder of the RSA private key can
            // recover it.
            byte[] key = generateRandomBytes(32, null);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, readCertificate(certificatePath).getPublicKey());
            byte[] wrappedKey = rsa.doFinal(key);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The wrapped key's length comes first because it depends on the RSA key size, 256
            // bytes for 2048 bits.
            out.writeInt(wrappedKey.length);
            out.write(wrappedKey);
            // The inner layer is the encrypt format, which hashes the random key again; the
            // enveloped decrypt repeats the same steps.
            out.write(encrypt(key, data));
            return bytes.toByteArray();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return fail("encrypt", e);
        }
    }

    public byte[] decrypt(byte[] enveloped, String keyPath, byte[] password) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(enveloped));
            byte[] wrappedKey = new byte[in.readInt()];
            in.readFully(wrappedKey);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, readPrivateKey(keyPath, password));
            // The inner blob starts after the 4-byte length and the wrapped key, at offset 260 for
            // a 2048-bit key.
            return decrypt(rsa.doFinal(wrappedKey), Arrays.copyOfRange(enveloped, 4 + wrappedKey.length, enveloped.length));
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return fail("decrypt", e);
        }
    }

    // endregion
}
