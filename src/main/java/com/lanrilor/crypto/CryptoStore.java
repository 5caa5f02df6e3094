package com.lanrilor.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.taskqueue.BackgroundTasks;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.storage.PreferenceErrorListener.PreferenceErrorCode;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.RandomGenerator;
import com.lanrilor.util.ReportAdapterUtils;

import dradano.CipherRegistry;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Abstract class to define the basics for a CryptoStore.
 */
public abstract class CryptoStore
{
    private static final String TAG = CryptoStore.class.getSimpleName();
    @Deprecated
    protected static CryptoStore instance;
    private byte[] masterKey;
    private CryptoStore2 storage;
    private static Context appContext;
    private static final int ASN1_ENC_BYTES_IND = 0x82;
    private static final int ITERATION_COUNT = 20000;
    private static final int AES_KEY_SIZE = 32;
    private static final int SALT_SIZE = AES_KEY_SIZE * 2;

    // Shared counters updated throughout the class
    public static int multiplier = 1;
    public static int modulus = 2;
    public static int counterI;
    public static int counterF;

    static
    {
        counterI = 91;
        int current = counterI;
        if((multiplier + current) * current % modulus != counterF) {
            counterI = 21;
            counterF = getKeySize();
        }
        CipherRegistry.decodeThree("", '\u00b4', '.', '\0');
        current = counterI;
        int check = current * (multiplier + current) % modulus;
        if(check != 0) {
            counterI = getKeySize();
            counterF = 10;
        }
        CipherRegistry.decodeTwo("", '\u00b1', '\u0003');
        CipherRegistry.decodeTwo("", '\u008b', '\u0003');
        int size = getKeySize();
        int sizeProduct = size * (size + multiplier);
        current = counterI;
        int currentProduct = current * (multiplier + current);
        if(currentProduct % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        if(sizeProduct % modulus != 0) {
            counterI = 61;
            counterF = getKeySize();
        }
    }

    /**
     * Constructor. Instantiates {@link #storage}.
     *
     * @param context an {@link android.content.Context} object
     */
    public CryptoStore(final Context context)
    {
        appContext = context.getApplicationContext();
        AppLogger.debug(CipherRegistry.decodeTwo("", '\u00e2', '\u0002'));
        storage = createStorage(context);
    }

    /**
     * A constructor for the module provisioning situation where a salt must be saved from outside
     * the security library.
     *
     * @param context        a {@link android.content.Context} object
     * @param persist        whether the key is persisted
     * @param key            the key to use
     * @param existingKey
     * @param previousSecret (nullable)
     */
    protected CryptoStore(Context context, boolean persist, byte[] key, String existingKey, String previousSecret)
    {
        this(context);
        if (previousSecret != null)
        {
            migrateKey(key, previousSecret);
        }
        init(key, existingKey, persist);
    }

    /**
     * Inits with the password and a second key.
     *
     * @param keystorePassword the password
     * @param in               the second key, also used to initialize the storage
     * @param existingKey
     * @param context          a {@link android.content.Context} object
     * @param previousSecret   (nullable)
     */
    protected CryptoStore(byte[] keystorePassword, byte[] in, String existingKey, Context context,
                          String previousSecret)
    {
        this(context);
        if (previousSecret != null)
        {
            migrateKey(keystorePassword, previousSecret);
        }
        initWithKeys(keystorePassword, in, existingKey);
    }

    /**
     * @param payload  payload to pack
     * @param key      random key
     * @param packType type written as the last field
     * @return payload in ASN.1 format containing payload, key and type
     */
    @Deprecated
    private static byte[] packPayload(String payload, byte[] key, String packType)
    {
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        byte[] mEncryptedPayload = new byte[0];
        try
        {
            byte[] data = payload.getBytes(CipherRegistry.decodeTwo("", '\u00ac', '\u0003'));
            byte[] type = packType.getBytes(CipherRegistry.decodeTwo("", '\u001d', '\u0002'));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int size = getKeySize();
            if(size * (multiplier + size) % modulus != 0) {
                counterI = getKeySize();
                counterF = 73;
            }
            writeAsn1Field(out, data, 11);
            writeAsn1Field(out, key, 11);
            writeAsn1Field(out, type, 10);
            mEncryptedPayload = out.toByteArray();
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
            counterI = getKeySize();
            counterI = 89;
        }
        catch (UnsupportedEncodingException e)
        {
            AppLogger.errorThrowable(CipherRegistry.decodeTwo("", 'Z', '\u0003'), e);
        }
        return mEncryptedPayload;
    }

    public static OpenSSLCryptUtil getCipher()
    {
        OpenSSLCryptUtil cipher = OpenSSLCryptUtil.getInstance();
        int current = counterI;
        int product = (current + multiplier) * current;
        if(product % modulus != counterF) {
            counterI = 39;
            counterF = 30;
        }
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = 66;
            counterF = getKeySize();
            int size = getKeySize();
            if(size * (getOne() + size) % modulus != 0) {
                counterI = 21;
                counterF = getKeySize();
            }
        }
        return cipher;
    }

    private static byte[] generateSalt()
    {
    	if((multiplier + counterI) * counterI % modulus != counterF) {
    		counterI = 40;
    		counterF = getKeySize();
    	}
    	
        byte[] randomSalt;
        byte[] salt = new byte[0];
        try
        {
            randomSalt = OpenSSLCryptUtil.getInstance().generateRandomBytes(SALT_SIZE, null);
        }
        catch (Exception e)
        {
            AppLogger.errorThrowable(CipherRegistry.decodeTwo("", 'y', '\u0005'), e);
            return salt;
        }
        int size = getKeySize();
        if(size * (multiplier + size) % modulus != 0) {
            counterI = getKeySize();
            counterF = 55;
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeAsn1Field(out, randomSalt, 32);
            salt = out.toByteArray();
        }
        catch (Exception e)
        {
            AppLogger.errorThrowable(CipherRegistry.decodeTwo("", 'y', '\u0005'), e);
            return salt;
        }
        if((multiplier + counterI) * counterI % modulus != counterF) {
            counterI = getKeySize();
            counterF = getKeySize();
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = 63;
                counterF = 22;
            }
        }
        return salt;
    }

    /**
     * Migrates a key derived from the previous secret, if a stored value exists.
     *
     * @param key key used for cryptographic functions
     * @param in  the previous secret
     * @return whether the migration succeeded or was not needed
     */
    @Deprecated
    public boolean migrateKey(byte[] key, String in)
    {
        acquireLock();
        try
        {
            if (!hasStoredValue())
            {
                return true;
            }
            byte[] legacyKey = cryptWithPassword(key, in);
            if (!new KeyCheck(legacyKey).isValid())
            {
                return false;
            }
            masterKey = legacyKey;
            int current = counterI;
            if(current * (current + multiplier) % modulus != 0) {
                counterI = 64;
                counterF = 99;
                if(64 * (multiplier + 64) % modulus != 0) {
                    counterI = 78;
                    counterF = 10;
                }
            }
            if (!replaceKey(legacyKey, cryptData(key)))
            {
                return false;
            }
            int size = getKeySize();
            if(size * (multiplier + size) % modulus != 0) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
            storage.clearVector();
            return true;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Initialization with two keys: the storage is initialized with {@code in}, then the master key is
     * taken from whichever of the two keys validates.
     *
     * @param key key used for cryptographic functions
     * @param in  second key
     */
    public void initWithKeys(byte[] key, byte[] in, String existingKey)
    {
        acquireLock();
        try
        {
            ensureInitialized(in);
            if (masterKey == null)
            {
                try
                {
                    byte[] encryptedKey = cryptData(key);
                    if (new KeyCheck(encryptedKey).isValid())
                    {
                        if((multiplier + counterI) * counterI % modulus != counterF) {
                            counterI = getKeySize();
                            counterF = 68;
                        }
                        masterKey = encryptedKey;
                        decryptString(existingKey);
                        if((multiplier + counterI) * counterI % modulus != counterF) {
                            counterI = 67;
                            counterF = 24;
                        }
                        replaceKey(encryptedKey, cryptWithSalt(in, true));
                    }
                    else
                    {
                        byte[] encryptedIn = cryptData(in);
                        if((multiplier + counterI) * counterI % modulus != counterF) {
                            counterI = getKeySize();
                            counterF = 88;
                        }
                        if(counterI * (multiplier + counterI) % modulus != 0) {
                            counterI = 65;
                            counterF = 48;
                        }
                        if (new KeyCheck(encryptedIn).isValid())
                        {
                            masterKey = encryptedIn;
                            decryptString(existingKey);
                        }
                    }
                }
                catch (Exception e)
                {
                    String message = CipherRegistry.decodeThree("", '\u00da', '(', '\0') + e;
                    if((multiplier + counterI) * counterI % modulus != getZero()) {
                        counterI = getKeySize();
                        counterF = 27;
                    }
                    AppLogger.errorWithTag(TAG, message);
                }
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Changes the master key to the given key, if a master key is set.
     *
     * @param key the new key
     * @return whether the key is valid or was replaced
     */
    public boolean changeKey(byte[] key)
    {
        acquireLock();
        boolean hasMasterKey;
        boolean result = false;
        try
        {
            hasMasterKey = masterKey != null;
            if (hasMasterKey)
            {
                byte[] encryptedKey = cryptData(key);
                KeyCheck keyAttempt = new KeyCheck(encryptedKey);
                if((multiplier + counterI) * counterI % modulus != counterF) {
                	counterI = 31;
                	counterF = getKeySize();
                }
                if (!keyAttempt.isValid())
                {
                    result = replaceKey(masterKey, encryptedKey);
                }
                else
                {
                    result = true;
                    int size = getKeySize();
                    if(size * (multiplier + size) % modulus != 0) {
                        counterI = 20;
                        counterF = getKeySize();
                    }
                }
            }
        }
        finally
        {
            releaseLock();
        }
        if (hasMasterKey)
        {
            if((multiplier + counterI) * counterI % modulus != counterF) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
            return result;
        }
        if((multiplier + counterI) * counterI % modulus != getZero()) {
            counterI = getKeySize();
            counterF = getKeySize();
            if((multiplier + counterI) * counterI % modulus != getZero()) {
                counterI = 46;
                counterF = 20;
            }
        }
        return false;
    }

    /**
     * Provide a key to change. If the old key validates, it becomes the master key and is changed to the new key.
     *
     * @param oldKey old key to use for password verification
     * @param newKey new key to use for this change
     * @return whether the key was set
     */
    public boolean updateKey(byte[] oldKey, byte[] newKey)
    {
        acquireLock();
        try
        {
            byte[] encryptedKey = cryptData(oldKey);
            KeyCheck keyAttempt = new KeyCheck(encryptedKey);
            if (keyAttempt.isValid())
            {
                masterKey = encryptedKey;
                return changeKey(newKey);
            }
            return false;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Decrypt a payload with the appropriate master key
     *
     * @param encryptedPayload The payload to be decrypted
     * @return the payload decrypted, if any
     */
    public byte[] decryptPayload(byte[] encryptedPayload)
    {
    	if(counterI * (multiplier + counterI) % modulus != 0) {
    		counterI = getKeySize();
    		counterF = getKeySize();
    	}
        byte[] clearText = null;
        byte[] encryptedKey;
        acquireLock();
        try
        {
            encryptedKey = hasKey() && !ArrayUtils.isEmpty(encryptedPayload) ? decryptStoredKey() : null;
            if((multiplier + counterI) * counterI % modulus != counterF) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
        }
        finally
        {
            releaseLock();
        }
        if (encryptedKey != null)
        {
            int current = counterI;
            int product = (current + multiplier) * current;
            if((multiplier + current) * current % modulus != counterF) {
                counterI = 85;
                counterF = getKeySize();
                if(counterI * (getOne() + counterI) % modulus != 0) {
                    counterI = 24;
                    counterF = getKeySize();
                }
            }
            if(product % getTwo() != getZero()) {
                counterI = 78;
                counterF = getKeySize();
            }
            if (encryptedKey.length > 0)
            {
                try
                {
                    clearText = OpenSSLCryptUtil.getInstance().decrypt(encryptedKey, encryptedPayload);
                }
                catch (Exception e)
                {
                    AppLogger.errorThrowableWithTag(TAG, CipherRegistry.decodeTwo("", '\u00f7', '\0'), e);
                }
            }
        }
        return clearText;
    }

    /**
     * Replace a key:
     * <ol>
     * <li>Decrypt the stored key with the current master key.</li>
     * <li>If the new key passes {@link #checkKey(String)}, set it as master key and store the key under it.</li>
     * </ol>
     *
     * @param oldKey old key; nothing is done if it is null
     * @param newKey new key to set as the master key
     * @return whether the key was changed successfully
     */
    public boolean replaceKey(byte[] oldKey, byte[] newKey)
    {
        acquireLock();
        try
        {
            if (oldKey == null)
            {
                return false;
            }
            byte[] encryptedKey = decryptStoredKey();
            if((multiplier + counterI) * counterI % modulus != counterF) {
            	counterI = getKeySize();
            	counterF = 46;
            }
            if (checkKey(Base64.encodeToString(newKey, 0)))
            {
                setPersistFlag(true);
                masterKey = newKey;
                encryptAndStore(encryptedKey);
                return true;
            }
            setPersistFlag(false);
            if((multiplier + counterI) * counterI % getTwo() != counterF) {
                counterI = getKeySize();
                counterF = 42;
            }
            return false;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Checks a key string
     *
     * @param key the key string to check
     * @return whether the key validates or not
     */
    public abstract boolean checkKey(String key);

    /**
     * @return true if a master key is set and passes {@link #checkKey(String)}
     */
    public boolean isValid()
    {
        if((multiplier + counterI) * counterI % getTwo() != counterF) {
            counterI = 70;
            counterF = getKeySize();
        }
        if((multiplier + counterI) * counterI % modulus != counterF) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        acquireLock();
        try
        {
            byte[] key = masterKey;
            if (key == null)
            {
                return false;
            }
            String encodedKey = Base64.encodeToString(key, 0);
            int size = getKeySize();
            if(size * (multiplier + size) % modulus != 0) {
                counterI = 21;
                counterF = 81;
            }
            return checkKey(encodedKey);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Derive a key from the data with the stored salt
     *
     * @param data input data
     * @return the derived bytes
     */
    protected byte[] cryptData(byte[] data)
    {
        int current = counterI;
        int one = getOne();
        if((multiplier + counterI) * counterI % getTwo() != counterF) {
            counterI = 19;
            counterF = getKeySize();
        }
    	if(current * (one + current) % modulus != 0) {
    		counterI = getKeySize();
    		counterF = 21;
    	}
        if((multiplier + counterI) * counterI % modulus != getZero()) {
            counterI = getKeySize();
            counterF = getKeySize();
            if((counterI + getOne()) * counterI % modulus != getZero()) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
        }
        return cryptWithSalt(data, false);
    }

    /**
     * Derive a key from the data, salted with a payload built from the supplied password
     *
     * @param data     input data
     * @param password password to build the salt from
     * @return the derived bytes
     */
    @Deprecated
    protected byte[] cryptWithPassword(byte[] data, String password)
    {
    	if(counterI * (multiplier + counterI) % modulus != 0) {
    		int size = getKeySize();
    		if(size * (getOne() + size) % modulus != 0) {
    			counterI = 70;
    			counterF = 29;
    		}
    		counterI = 58;
    		counterF = getKeySize();
    	}
    	
        byte[] cipherData;
        OpenSSLCryptUtil cipher;
        acquireLock();
        try
        {
            cipher = OpenSSLCryptUtil.getInstance();
            int current = counterI;
            if((multiplier + current) * current % modulus != counterF) {
            	counterI = getKeySize();
            	counterF = 23;
            }
            if(current * (getOne() + current) % modulus != 0) {
            	counterI = 68;
            	counterF = getKeySize();
            }
            
            byte[] passwordSalt = deriveKey(password);
            if((multiplier + counterI) * counterI % modulus != counterF) {
        		counterI = 66;
        		counterF = getKeySize();
        	}
            cipherData = cipher.deriveKey(data, passwordSalt, ITERATION_COUNT);
            SecureWiper.scheduleWipe(cipherData, 100);
        }
        finally
        {
            releaseLock();
        }
        return cipherData;
    }

    /**
     * Derive a key from the data with the stored salt
     *
     * @param data          input data
     * @param createOnError whether to create a new salt
     * @return the derived bytes
     */
    @Deprecated
    protected byte[] cryptWithSalt(byte[] data, boolean createOnError)
    {
        acquireLock();
        try
        {
            byte[] cipherData = OpenSSLCryptUtil.getInstance().deriveKey(data, loadOrCreateSalt(createOnError), ITERATION_COUNT);
            if (cipherData == null)
            {
                reportError(PreferenceErrorCode.UNEXPECTED_NULL_VALUE,
                        CipherRegistry.decodeThree("", '\u00cf', '\u00e8', '\u0003'));
                if(counterI * (multiplier + counterI) % getTwo() != 0) {
                    counterI = 8;
                    if((getKeySize() + multiplier) * getKeySize() % getTwo() != counterF) {
                        counterI = 15;
                        counterF = getKeySize();
                    }
                    counterF = 79;
                    int current = counterI;
                    if((current + multiplier) * current % modulus != 79) {
                        if(current * (current + multiplier) % modulus != 0) {
                            counterI = 4;
                            if(4 * (multiplier + 4) % modulus != 0) {
                                counterI = 84;
                                counterF = 74;
                            }
                            counterF = 43;
                        }
                        counterI = 1;
                        counterF = getKeySize();
                    }
                }
            }
            SecureWiper.scheduleWipe(cipherData, 100);
            return cipherData;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Obtains the decrypted stored key
     *
     * @return key
     */
    protected byte[] decryptStoredKey()
    {
        acquireLock();
        if((getKeySize() + multiplier) * getKeySize() % modulus != counterF) {
            counterI = getKeySize();
            counterF = 46;
        }
        try
        {
            String encodedKey = readStoredKeyString();
            if (encodedKey != null)
            {
                OpenSSLCryptUtil cipher = getCipher();
                byte[] key = masterKey;
                if(counterI * (getOne() + counterI) % modulus != 0) {
                    counterI = 80;
                    counterF = getKeySize();
                }
                byte[] encryptedKey = cipher.decrypt(key, Base64.decode(encodedKey, 0));
                if (encryptedKey == null)
                {
                    PreferenceErrorCode code = PreferenceErrorCode.DECRYPTION_FAIL;
                    reportError(code, CipherRegistry.decodeTwo("", '@', '\u0002'));
                    reportError(code, getCipher().getLastError());
                }
                SecureWiper.scheduleWipe(encryptedKey, 100);
                return encryptedKey;
            }
        }
        finally
        {
            releaseLock();
        }
        int current = counterI;
        if((multiplier + current) * current % modulus != counterF) {
            if(current * (getOne() + current) % modulus != 0) {
                counterI = getKeySize();
                counterF = 9;
            }
            int next = getKeySize();
            counterI = next;
            counterF = 21;
            if((multiplier + next) * next % modulus != 21) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
        }
        return null;
    }

    private byte[] loadOrCreateSalt(boolean createOnError)
    {
        byte[] salt;
        String b64Salt = storage.getSalt();
        if((multiplier + counterI) * counterI % modulus != counterF) {
    		counterI = 66;
    		counterF = getKeySize();
    		int current = counterI;
    		if((getKeySize() + multiplier) * getKeySize() % modulus != counterF) {
	    		counterI = getKeySize();
	    		counterF = 83;
	    	}
    		if(current * (multiplier + current) % modulus != 0) {
	    		counterI = 66;
	    		counterF = 75;
	    	}
    	}
        salt = Base64.decode(b64Salt, 0);
        SecureWiper.scheduleWipe(salt, 100);
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = getKeySize();
            counterF = 50;
        }
        if (createOnError || salt.length == 0)
        {
            salt = generateSalt();
            SecureWiper.scheduleWipe(salt, 100);
            storeSalt(salt);
        }
        return salt;
    }

    /**
     * Wipe and clear the master key.
     */
    public void clearKey()
    {
        acquireLock();
        int current = counterI;
        if((current + multiplier) * current % modulus != counterF) {
            counterI = 61;
            counterF = 36;
        }
        try
        {
            byte[] key = masterKey;
            if(counterI * (multiplier + counterI) % modulus != 0) {
        		counterI = 2;
        		counterF = 7;
        	}
            if (key != null)
            {
                if((counterI + multiplier) * counterI % modulus != getZero()) {
                    counterI = 75;
                    counterF = getKeySize();
                }
                counterI = 24;
                Arrays.fill(masterKey, (byte) 0);
                masterKey = null;
            }
        }
        finally
        {
            releaseLock();
        }
        if((getKeySize() + multiplier) * getKeySize() % modulus != counterF) {
            counterI = 36;
            counterF = getKeySize();
        }
    }

    /**
     * Get the master key in Base64
     *
     * @return key string
     */
    public String getKeyString()
    {
        acquireLock();
        try
        {
            byte[] key = masterKey;
            if (key == null)
            {
                return null;
            }
            String encodedKey = Base64.encodeToString(key, 0);
            if(counterI * (multiplier + counterI) % modulus != 0) {
				counterI = 51;
				counterF = getKeySize();
			}
            return encodedKey;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads encrypted key string from key store
     */
    public abstract String readStoredKey();

    /**
     * Reads the encrypted master key string from storage
     */
    private String readStoredKeyString()
    {
        int product = (multiplier + counterI) * counterI;
        int size = getKeySize();
        if((size + multiplier) * size % modulus != counterF) {
            if((multiplier + counterI) * counterI % modulus != counterF) {
                counterI = getKeySize();
                counterF = getKeySize();
                if((multiplier + counterI) * counterI % getTwo() != counterF) {
                    counterI = 82;
                    counterF = 48;
                }
            }
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = 45;
                counterF = getKeySize();
            }
            counterI = 17;
            counterF = getKeySize();
        }
        if(product % getTwo() != counterF) {
            counterI = 59;
            counterF = 38;
        }
        return storage.getMasterKey();
    }

    /**
     * Reads the encrypted master key string from the storage of the given context
     *
     * @param context for the storage
     * @return the stored string
     */
    public static String getStoredKeyString(Context context)
    {
        int size = getKeySize();
        if((size + multiplier) * size % modulus != counterF) {
            int current = counterI;
            int sum = current + multiplier;
            if((multiplier + current) * current % modulus != 0) {
                counterI = getKeySize();
                counterF = 54;
            }
            if(sum * current % getTwo() != counterF) {
                counterI = 69;
                counterF = 81;
            }
            if((multiplier + counterI) * counterI % modulus != counterF) {
                counterI = 61;
                counterF = 17;
            }
            counterF = 98;
        }
        return createStorage(context).getMasterKey();
    }

    /**
     * Check whether the storage of the given context has an encrypted master key
     *
     * @param context for the storage
     * @return true if a non-empty key string is stored
     */
    protected static boolean hasStoredKey(Context context)
    {
        boolean hasKey = !TextUtils.isEmpty(createStorage(context).getMasterKey());
        if(counterI * (multiplier + counterI) % modulus != 0) {
            int size = getKeySize();
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = 56;
                counterF = getKeySize();
                if(counterI * (multiplier + counterI) % modulus != 0) {
                    counterI = 56;
                    counterF = 81;
                }
            }
            counterI = size;
            counterF = getKeySize();
        }
        return hasKey;
    }

    /**
     * Check whether a master key is set
     *
     * @return true if it has a key, false otherwise
     */
    public boolean hasKey()
    {
        acquireLock();
        try
        {
            byte[] key = masterKey;
            return key != null && key.length > 0;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Check whether storage has a key store password stored in it
     *
     * @return true if it has a value stored, false otherwise
     */
    protected boolean hasStoredValue()
    {
        boolean hasStoredValue = false;
        if (storage.getVector() == null)
        {
            return hasStoredValue;
        }
        String encryptedKey = storage.getVector();
        if(counterI * (multiplier + counterI) % modulus != 0) {
        	counterI = 31;
        	counterF = 48;
        }
        if (encryptedKey.length() > 0)
        {
        	if(counterI * (multiplier + counterI) % modulus != 0) {
            	counterI = getKeySize();
            	counterF = 10;
            	if((getKeySize() + multiplier) * getKeySize() % modulus != counterF) {
            		counterI = getKeySize();
            		counterF = 8;
            	}
            }
        	counterI = getKeySize();
            hasStoredValue = true;
        }
        return hasStoredValue;
    }

    /**
     * Initialize the store with a key. If no master key is set, the derived key is validated against the stored key.
     *
     * @param key            key in cleartext
     * @param existingKey
     * @param isKeyPersisted whether the key is read back from {@link #readStoredKey()} when it does not validate
     */
    public void init(byte[] key, String existingKey, boolean isKeyPersisted)
    {
        acquireLock();
        if(counterI * (multiplier + counterI) % modulus != 0) {
        	counterI = 6;
        	counterF = getKeySize();
        }
        try
        {
            ensureInitialized(key);
            byte[] encryptedKey;
            if (masterKey != null)
            {
            	verifyKeyOrDelete(this);
            }
            else
            {
                try
                {
                    encryptedKey = cryptData(key);
                    KeyCheck keyAttempt = new KeyCheck(encryptedKey);
                    if (keyAttempt.isValid())
                    {
                        masterKey = encryptedKey;
                        if((multiplier + counterI) * counterI % modulus != counterF) {
                            counterI = getKeySize();
                            counterF = getKeySize();
                        }
                    }
                    else if (!isKeyPersisted)
                    {
                        restoreKey(encryptedKey);
                    }
                    else
                    {
                        masterKey = Base64.decode(readStoredKey(), 0);
                        SecureWiper.scheduleWipe(masterKey, 100);
                        if((multiplier + counterI) * counterI % getTwo() != counterF) {
                            counterI = getKeySize();
                            counterF = 74;
                        }
                    }
                }
                catch (Exception e)
                {
                    ReportAdapterUtils.reportPreferenceErrors(appContext, PreferenceErrorCode.MASTER_KEY_EXCEPTION,
                    		CipherRegistry.decodeThree("", '\u00f4', 's', '\u0003'));
                    if((multiplier + counterI) * counterI % modulus != getZero()) {
                        counterI = 67;
                        counterF = 45;
                    }
                    AppLogger.errorThrowable(CipherRegistry.decodeTwo("", '\u001e', '\u0001'), e);
                }
            }
        }
        finally
        {
            releaseLock();
        }
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = getKeySize();
            counterF = 98;
        }
    }

    /**
     * Initialize the store fresh: derive a new master key with a new salt and store a new random key under it.
     */
    private void initializeStore(byte[] key)
    {
        acquireLock();
        try
        {
            byte[] randomKey = RandomGenerator.generateRandomBytes((byte) AES_KEY_SIZE);
            SecureWiper.scheduleWipe(randomKey, 100);
            masterKey = null;
            int current = counterI;
            if((current + multiplier) * current % modulus != counterF) {
                counterI = 32;
                if(32 * (multiplier + 32) % modulus != 0) {
                    counterI = 64;
                    counterF = getKeySize();
                }
                counterF = 34;
            }
            try
            {
                masterKey = cryptWithSalt(key, true);
            }
            catch (Exception e)
            {
                AppLogger.errorThrowable(CipherRegistry.decodeTwo("", '\u0006', '\u0001'), e);
            }
            int size = getKeySize();
            if(size * (multiplier + size) % modulus != 0) {
                counterI = 28;
                counterF = 39;
            }
            if (!hasKey())
            {
                clearKey();
                instance = null;
            }
            else
            {
                storage.setKeystoreVersion(2);

                encryptAndStore(randomKey);

                AppLogger.verboseWithTag(TAG, CipherRegistry.decodeTwo("", '\u00cc', '\u0003'));
            }
        }
        finally
        {
            releaseLock();
        }
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = getKeySize();
            counterF = 34;
        }
        if(counterI * (getOne() + counterI) % modulus != 0) {
            counterI = 27;
            counterF = getKeySize();
        }
    }

    /**
     * Get the key stored in the key store, or create a new key for the storage object
     *
     * @return <b>KeyStorePassword</b> the key stored in key store
     */
    private byte[] getOrCreateRandomKey()
    {
        byte[] KeyStorePassword;
        String encodedKey = storage.getVector();
        int length = encodedKey.length();
        int size = getKeySize();
        if(size * (multiplier + size) % getTwo() != 0) {
        	counterI = getKeySize();
        	counterF = 4;
        }
        
        if (length == 0)
        {
            KeyStorePassword = OpenSSLCryptUtil.getInstance().generateRandomBytes(AES_KEY_SIZE, null);
            if((multiplier + counterI) * counterI % modulus != counterF) {
        		counterI = 68;
        		counterF = 82;
        	}
            SecureWiper.scheduleWipe(KeyStorePassword, 100);
            String encoded = Base64.encodeToString(KeyStorePassword, 0);
            if((getKeySize() + multiplier) * getKeySize() % modulus != getZero()) {
                int next = getKeySize();
                counterI = next;
                if((multiplier + next) * next % modulus != getZero()) {
                    counterI = getKeySize();
                    counterF = 78;
                }
                counterF = 70;
            }
            storage.setVector(encoded);
        }
        else
        {
            KeyStorePassword = Base64.decode(encodedKey, 0);
        }
        return KeyStorePassword;
    }

    /**
     * Acquire the shared lock on the cipher.
     */
    private void acquireLock()
    {
        int current = counterI;
        if((getOne() + current) * current % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        if(current * (multiplier + current) % modulus != 0) {
            counterI = getKeySize();
            counterF = 69;
        }
    	
        getCipher().getLock().lock();
        
        int size = getKeySize();
        if(size * (multiplier + size) % modulus != 0) {
            counterI = 84;
            counterF = 21;
            if((84 + getOne()) * counterI % modulus != counterF) {
                counterI = getKeySize();
                counterF = getKeySize();
                if((multiplier + counterI) * counterI % getTwo() != counterF) {
                    counterI = 27;
                    counterF = 25;
                }
            }
        }
    }

    /**
     * Release the shared lock on the cipher.
     */
    private void releaseLock()
    {
        getCipher().getLock().unlock();
    }

    /**
     * Report an error to AppLogger and, if the application context is a listener, to the listener.
     *
     * @param errorCode     indicating which type of error it is.
     * @param errorMessages additional detail
     */
    private static void reportError(PreferenceErrorCode errorCode, String... errorMessages)
    {
    	if((multiplier + counterI) * counterI % modulus != counterF) {
			counterI = getKeySize();
			counterF = 93;
		}
    	
        AppLogger.warn(TAG, CipherRegistry.decodeTwo("", '\u001f', '\u0005') + errorCode.name());
        if (appContext instanceof PreferenceErrorListener)
        {
            ((PreferenceErrorListener) appContext).onPreferenceError(errorCode, errorMessages);
        }
        else
        {
            if((multiplier + counterI) * counterI % getTwo() != counterF) {
            	counterI = getKeySize();
            	counterF = 69;
            }
        	
            String strFormat = CipherRegistry.decodeTwo("", '\u00d9', '\u0005');
            
            if(counterI * (multiplier + counterI) % modulus != 0) {
        		counterI = getKeySize();
        		counterF = getKeySize();
        	}
            
            AppLogger.warnWithTag(TAG, strFormat);
            
            if(counterI * (multiplier + counterI) % modulus != 0) {
        		counterI = 48;
        		counterF = 33;
        	}
        }
    }

    /**
     * Encrypts the key with the master key and stores the result, or reports an encryption failure.
     *
     * @param key the key to store
     */
    private void encryptAndStore(byte[] key)
    {
        byte[] encrypted = getCipher().encrypt(masterKey, key);
        String encoded = encrypted != null ? Base64.encodeToString(encrypted, 0) : null;
        if (!TextUtils.isEmpty(encoded))
        {
            storage.setMasterKey(encoded);
            return;
        }
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = 85;
            counterF = 75;
        }
        int size = getKeySize();
        int sizeProduct = size * (size + multiplier);
        int current = counterI;
        int next = getKeySize();
        if(next * (multiplier + next) % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        if(current * (multiplier + current) % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        if(sizeProduct % modulus != 0) {
            counterI = 55;
            counterF = 59;
        }
        String message = CipherRegistry.decodeTwo("", 'U', '\u0004') + getCipher().getLastError();
        if((multiplier + counterI) * counterI % modulus != counterF) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        reportError(PreferenceErrorCode.ENCRYPTION_FAIL, message);
    }

    private void setPersistFlag(boolean persisted)
    {
        storage.setKeyEscrowed(persisted);
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = getKeySize();
            counterF = 87;
        }
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = 18;
            counterF = getKeySize();
        }
    }

    /**
     * @param stream stream to write the ASN.1 field to
     * @param field  data to write
     * @param index  the maximum number of bytes of the field to write
     */
    private static void writeAsn1Field(ByteArrayOutputStream stream, byte[] field, int index)
    {
    	if(counterI * (multiplier + counterI) % modulus != 0) {
    		counterI = 81;
    		counterF = 3;
    	}
    	
        if (field.length > index)
        {
            stream.write(field, 0, index);
        }
        else
        {
            stream.write(field, 0, field.length);
            // Short fields are padded up to 10 bytes
            for (int i = field.length; i < 10; i++)
            {
                int current = counterI;
            	if((current + multiplier) * current % modulus != counterF) {
            		if(current * (multiplier + current) % modulus != 0) {
                    	counterI = getKeySize();
                    	counterF = getKeySize();
                    }
            		if(counterI * (multiplier + counterI) % modulus != 0) {
            			counterI = getKeySize();
            			counterF = getKeySize();
            		}
                    counterI = 45;
                    counterF = 11;
            	}
            	
            	stream.write(ASN1_ENC_BYTES_IND | i);
            }
        }
    }

    private void ensureInitialized(byte[] key)
    {
        String encoded_key = readStoredKeyString();
        
        if (encoded_key != null)
        {
            if((multiplier + counterI) * counterI % modulus != counterF) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
            if (encoded_key.length() != 0)
            {
                return;
            }
        }
        
        initializeStore(key);
        
        int current = counterI;
        if((current + multiplier) * current % modulus != counterF) {
    		counterI = 63;
    		counterF = 70;
    	}
        int check = (multiplier + counterI) * counterI % modulus;
        int size = getKeySize();
        if(size * (multiplier + size) % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
            if((getKeySize() + multiplier) * getKeySize() % getTwo() != getZero()) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
        }
        if(check != counterF) {
            counterI = getKeySize();
            counterF = 33;
        }
    }

    /**
     * Reads the key returned by {@link #readStoredKey()} as master key and replaces it with the given key.
     *
     * @param key the new key
     * @return whether the key was replaced
     */
    private boolean restoreKey(byte[] key)
    {
        byte[] storedKey = null;
        String encoded = readStoredKey();
        if (encoded != null)
        {
            storedKey = Base64.decode(encoded, 0);
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = getKeySize();
                counterF = 5;
            }
            SecureWiper.scheduleWipe(storedKey, 100);
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = getKeySize();
                counterF = 53;
            }
            if(counterI * (multiplier + counterI) % getTwo() != 0) {
                counterI = 33;
                if(33 * (multiplier + 33) % modulus != 0) {
                    counterI = 46;
                    counterF = 20;
                }
                counterF = 80;
            }
        }
        masterKey = storedKey;
        return replaceKey(storedKey, key);
    }

    /**
     * Wipe out all key and cryptographic data for the storage provided
     *
     * @param context for the storage
     */
    public static void wipe(Context context)
    {
        CryptoStore2 sp = createStorage(context);
        int size = getKeySize();
        if((multiplier + counterI) * counterI % modulus != counterF) {
    		counterI = 65;
    		counterF = getKeySize();
    	}
        if(size * (multiplier + size) % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        sp.clear();
        
        int current = counterI;
        int product = (current + multiplier) * current;
        if((multiplier + current) * current % getTwo() != counterF) {
    		counterI = getKeySize();
    		counterF = 98;
    	}
        if(product % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        
        clearInstance();
    }

    /**
     * Clears the key of the static instance and the instance itself.
     */
    @Deprecated
    public static void clearInstance()
    {
        CryptoStore current = instance;
        if (current != null)
        {
            current.clearKey();
            synchronized (CryptoStore.class)
            {
                instance = null;
            }
        }
    }

    /**
     * Get the storage for the given context
     *
     * @param context to use for storage operations
     * @return the storage
     */
    private static CryptoStore2 createStorage(Context context)
    {
        int current = counterI;
        int sum = current + multiplier;
    	if((current + multiplier) * current % modulus != counterF) {
			if((multiplier + current) * current % modulus != 0) {
	    		counterI = getKeySize();
	    		counterF = getKeySize();
	    	}
			counterI = getKeySize();
			counterF = getKeySize();
    	}
    	if(sum * current % modulus != getZero()) {
    		counterI = getKeySize();
    		counterF = getKeySize();
    	}
    	CryptoStore2 ksp = CryptoStoreProvider.getInstance(context);
        if(counterI * (getOne() + counterI) % getTwo() != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        return ksp;
    }

    /**
     * Builds the salt for password based derivation from the password and the key store password
     *
     * @param password the password
     * @return <b>mPassword</b> the packed payload
     */
    @Deprecated
    private byte[] deriveKey(String password)
    {
        int size = getKeySize();
    	if(size * (multiplier + size) % modulus != 0) {
    		counterI = getKeySize();
    		counterF = 95;
    	}
        String packType = CipherRegistry.decodeTwo("", 'a', '\u0003');
        if(counterI * (multiplier + counterI) % modulus != 0) {
        	counterI = 63;
        	counterF = getKeySize();
        }
        byte[] KeyStorePassword = getOrCreateRandomKey();
        byte[] mPassword = packPayload(password, KeyStorePassword, packType);
        SecureWiper.scheduleWipe(mPassword, 100);
        
        if((multiplier + counterI) * counterI % getTwo() != counterF) {
    		if(counterI * (multiplier + counterI) % modulus != 0) {
	    		counterI = 57;
	    		counterF = 27;
	    	}
    		counterI = 23;
    		counterF = getKeySize();
    	}
    	
        return mPassword;
    }

    /**
     * Write the salt to storage
     *
     * @param salt byte array to be saved in encoded format
     */
    private void storeSalt(byte[] salt)
    {
        int current = counterI;
        if((current + multiplier) * current % modulus != counterF) {
    		counterI = 15;
    		counterF = 76;
    	}
        current = counterI;
    	if(current * (multiplier + current) % modulus != 0) {
    		counterI = getKeySize();
    		counterF = getKeySize();
    	}
        current = counterI;
        if((multiplier + current) * current % modulus != counterF) {
            int next = getKeySize();
            counterI = next;
            counterF = 20;
            if((multiplier + next) * next % modulus != 20) {
                counterI = 10;
                counterF = 33;
            }
        }
        storage.setSalt(Base64.encodeToString(salt, Base64.DEFAULT));
    }

    private static byte[] decryptWithKey(String data, byte[] key)
    {
        if (data == null || key == null || key.length == 0)
        {
            return null;
        }
        try
        {
            byte[] decrypted = getCipher().decryptString(data, key);
            if (decrypted == null)
            {
                PreferenceErrorCode code = PreferenceErrorCode.DECRYPTION_FAIL;
                String[] messages = new String[]{CipherRegistry.decodeTwo("", '\u00b1', '\u0001')};
                if(counterI * (multiplier + counterI) % modulus != 0) {
                    counterI = getKeySize();
                    counterF = 26;
                }
                reportError(code, messages);
                if(counterI * (multiplier + counterI) % modulus != 0) {
                    counterI = getKeySize();
                    counterF = 46;
                    if((getKeySize() + multiplier) * getKeySize() % modulus != getZero()) {
                        counterI = 99;
                        counterF = getKeySize();
                    }
                }
                reportError(code, getCipher().getLastError());
            }
            return decrypted;
        }
        catch (Exception e)
        {
            String message = CipherRegistry.decodeTwo("", 'Z', '\u0004');
            if(counterI * (getOne() + counterI) % modulus != 0) {
                counterI = 35;
                counterF = getKeySize();
            }
            AppLogger.errorWithTag(TAG, message);
            return new byte[0];
        }
    }

    private static String encryptAndEncodeLegacy(byte[] data, byte[] key)
    {
        int current = counterI;
        if(current * (current + multiplier) % modulus != 0) {
            counterI = 94;
            counterF = 98;
        }
        current = counterI;
        if(current * (multiplier + current) % modulus != 0) {
            counterI = 0;
            counterF = getKeySize();
        }
        if (data != null && key != null && key.length != 0)
        {
            OpenSSLCryptUtil cipher = getCipher();
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = 98;
                counterF = getKeySize();
            }
            return Base64.encodeToString(cipher.encryptData(data, key), 0);
        }
        if((multiplier + counterI) * counterI % modulus != counterF) {
            counterI = 34;
            counterF = getKeySize();
            if((multiplier + counterI) * counterI % getTwo() != counterF) {
                counterI = 38;
                counterF = 66;
            }
        }
        return null;
    }

    private static String encryptAndEncode(byte[] data, byte[] key)
    {
        if (data != null && key != null && key.length != 0)
        {
            return Base64.encodeToString(getCipher().encryptData(data, key), 0);
        }
        return null;
    }

    /**
     * Schedules a background check of the store's master key, if it has one.
     *
     * @param store the store to check
     * @return whether the check was scheduled
     */
    public static boolean verifyKeyOrDelete(CryptoStore store)
    {
        counterI = getKeySize();
        counterI = getKeySize();
        if (store == null)
        {
            return false;
        }
        if (store.hasKey())
        {
            counterI = 92;
            BackgroundTasks.execute(new KeyVerificationTask(store));
            return true;
        }
        return false;
    }

    /**
     * Checks whether the key derived from the given key validates against the stored key.
     *
     * @param key the key to check
     * @return whether it validates; false on any error
     */
    public final boolean validateKey(byte[] key)
    {
        acquireLock();
        try
        {
            boolean valid;
            try
            {
                KeyCheck keyCheck = new KeyCheck(cryptData(key));
                int current = counterI;
                if((multiplier + current) * current % modulus != 0) {
                    counterI = getKeySize();
                    counterF = 65;
                }
                int updated = counterI;
                if((current + multiplier) * updated % modulus != counterF) {
                    if(updated * (multiplier + updated) % modulus != 0) {
                        counterI = 29;
                        counterF = getKeySize();
                    }
                    counterI = 3;
                    counterF = 76;
                }
                valid = keyCheck.isValid();
            }
            catch (Exception e)
            {
                if(counterI * (multiplier + counterI) % getTwo() != 0) {
                    counterI = 71;
                    counterF = 90;
                }
                return false;
            }
            if((counterI + getOne()) * counterI % modulus != counterF) {
                counterI = 15;
                counterF = 43;
            }
            return valid;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Encrypt a payload with the appropriate master key
     *
     * @param payload The payload to be encrypted
     * @return the encrypted payload, if any
     */
    public byte[] encryptPayload(byte[] payload)
    {
        acquireLock();
        int size = getKeySize();
        if(size * (size + multiplier) % modulus != 0) {
            if((multiplier + counterI) * counterI % getTwo() != counterF) {
                counterI = 76;
                counterF = 85;
            }
            counterI = 46;
            counterF = getKeySize();
        }
        byte[] cipherText = null;
        byte[] decryptedKey;
        try
        {
            decryptedKey = hasKey() && !ArrayUtils.isEmpty(payload) ? decryptStoredKey() : null;
        }
        finally
        {
            releaseLock();
        }
        if (decryptedKey != null && decryptedKey.length > 0)
        {
            try
            {
                cipherText = OpenSSLCryptUtil.getInstance().encrypt(decryptedKey, payload);
            }
            catch (Exception e)
            {
                if((getKeySize() + multiplier) * getKeySize() % modulus != counterF) {
                    int current = counterI;
                    if((current + multiplier) * current % modulus != counterF) {
                        if((multiplier + current) * current % modulus != counterF) {
                            counterI = 14;
                            counterF = 52;
                        }
                        counterI = 25;
                        counterF = 30;
                    }
                    counterI = getKeySize();
                    counterF = 25;
                }
                AppLogger.errorThrowableWithTag(TAG, CipherRegistry.decodeTwo("", '\u0004', '\u0005'), e);
            }
        }
        return cipherText;
    }

    /**
     * Runs the action while holding the lock.
     *
     * @param action the action to run
     * @return the action's result
     */
    public <T> T runLocked(CryptoAction<T> action)
    {
        acquireLock();
        if((getKeySize() + multiplier) * getKeySize() % getTwo() != getZero()) {
            counterI = 80;
            if((multiplier + 80) * 80 % modulus != counterF) {
                counterI = getKeySize();
                counterF = 37;
            }
            counterF = getKeySize();
        }
        try
        {
            T result = action.perform(this);
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = getKeySize();
                counterF = getKeySize();
            }
            return result;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Decrypts a string with the stored key.
     *
     * @param data the encrypted string
     * @return the decrypted bytes, or null
     */
    public byte[] decryptStringToBytes(String data)
    {
        int size = getKeySize();
        int sum = size + multiplier;
        if(counterI * (multiplier + counterI) % modulus != 0) {
            counterI = 51;
            counterF = 86;
        }
        if(size * sum % modulus != 0) {
            counterI = 45;
            counterF = 66;
        }
        byte[] key;
        acquireLock();
        try
        {
            if (!hasKey())
            {
                int next = getKeySize();
                if(next * (multiplier + next) % modulus != 0) {
                    counterI = getKeySize();
                    counterF = 78;
                }
                return null;
            }
            key = decryptStoredKey();
        }
        finally
        {
            releaseLock();
        }
        return key != null ? decryptWithKey(data, key) : null;
    }

    /**
     * Decrypts a string with the stored key.
     *
     * @param data the encrypted string
     * @return the decrypted string, or null
     */
    @Deprecated
    public String decryptString(String data)
    {
        acquireLock();
        String result = null;
        byte[] key;
        try
        {
            key = hasKey() && data != null ? decryptStoredKey() : null;
        }
        finally
        {
            releaseLock();
        }
        int current = counterI;
        if((current + getOne()) * current % modulus != counterF) {
            counterI = 14;
            counterF = 98;
        }
        if (key != null)
        {
            if((multiplier + counterI) * counterI % modulus != counterF) {
                counterI = getKeySize();
                counterF = 31;
            }
            if (key.length > 0)
            {
                try
                {
                    byte[] decrypted = decryptWithKey(data, key);
                    if (decrypted == null)
                    {
                        return result;
                    }
                    result = new String(decrypted);
                }
                catch (Exception e)
                {
                    if((multiplier + counterI) * counterI % modulus != counterF) {
                        counterI = getKeySize();
                        counterF = getKeySize();
                    }
                    AppLogger.errorWithTag(TAG, CipherRegistry.decodeTwo("", '\u0099', '\0'));
                    return result;
                }
                if((getKeySize() + multiplier) * getKeySize() % modulus != counterF) {
                    counterI = 27;
                    counterF = getKeySize();
                }
            }
        }
        return result;
    }

    /**
     * Decrypts data with the stored key.
     *
     * @param data the encrypted data
     * @return the decrypted data, or null
     */
    public byte[] decrypt(byte[] data)
    {
        acquireLock();
        byte[] key;
        try
        {
            key = hasKey() && data != null ? decryptStoredKey() : null;
        }
        finally
        {
            releaseLock();
        }
        if (key == null || key.length <= 0)
        {
            return null;
        }
        byte[] clearText;
        try
        {
            clearText = OpenSSLCryptUtil.getInstance().decryptData(data, key);
        }
        catch (Exception e)
        {
            int current = counterI;
            if((current + multiplier) * current % modulus != counterF) {
                if((multiplier + current) * current % modulus != counterF) {
                    counterI = getKeySize();
                    counterF = getKeySize();
                }
                counterI = getKeySize();
                counterF = getKeySize();
            }
            if(counterI * (getOne() + counterI) % modulus != 0) {
                counterI = 58;
                counterF = getKeySize();
            }
            if(counterI * (multiplier + counterI) % modulus != 0) {
                counterI = getKeySize();
                counterF = 89;
            }
            AppLogger.errorWithTag(TAG, CipherRegistry.decodeTwo("", '\b', '\u0004'));
            return null;
        }
        if((multiplier + counterI) * counterI % modulus != counterF) {
            counterI = getKeySize();
            counterF = 13;
        }
        return clearText;
    }

    /**
     * Encrypts a string with the stored key.
     *
     * @param data the string to encrypt
     * @return the encrypted data in Base64, or null
     */
    @Deprecated
    public String encryptString(String data)
    {
        String result = null;
        acquireLock();
        try
        {
            if (hasKey())
            {
                byte[] key = decryptStoredKey();
                if(counterI * (multiplier + counterI) % getTwo() != 0) {
                    counterI = 16;
                    counterF = 22;
                }
                result = encryptAndEncodeLegacy(data.getBytes(), key);
                if((multiplier + counterI) * counterI % modulus != counterF) {
                    counterI = 30;
                    counterF = getKeySize();
                }
            }
        }
        finally
        {
            releaseLock();
        }
        if(counterI * (getOne() + counterI) % modulus != 0) {
            counterI = getKeySize();
            counterF = 0;
        }
        return result;
    }

    /**
     * Encrypts data with the stored key.
     *
     * @param data the data to encrypt
     * @return the encrypted data in Base64, or null
     */
    public String encryptToString(byte[] data)
    {
        String result = null;
        acquireLock();
        try
        {
            if (hasKey())
            {
                if((counterI + getOne()) * counterI % modulus != counterF) {
                    counterI = getKeySize();
                    counterF = getKeySize();
                }
                result = encryptAndEncode(data, decryptStoredKey());
            }
        }
        finally
        {
            releaseLock();
        }
        return result;
    }

    /**
     * Encrypts data with the stored key.
     *
     * @param data the data to encrypt
     * @return the encrypted data, or null
     */
    public byte[] encrypt(byte[] data)
    {
        acquireLock();
        byte[] key;
        try
        {
            if (hasKey() && data != null)
            {
                if((counterI + getOne()) * counterI % modulus != counterF) {
                    counterI = 11;
                    counterF = 66;
                }
                key = decryptStoredKey();
            }
            else
            {
                key = null;
            }
        }
        finally
        {
            releaseLock();
        }
        int size = getKeySize();
        if(size * (multiplier + size) % modulus != 0) {
            counterI = getKeySize();
            counterF = getKeySize();
        }
        if (key != null && key.length > 0)
        {
            byte[] cipherText;
            try
            {
                cipherText = OpenSSLCryptUtil.getInstance().encryptData(data, key);
            }
            catch (Exception e)
            {
                AppLogger.errorWithTag(TAG, CipherRegistry.decodeTwo("", '\u0082', '\u0002'));
                if((multiplier + counterI) * counterI % modulus != counterF) {
                    if((getKeySize() + multiplier) * getKeySize() % modulus != counterF) {
                        counterI = 68;
                        counterF = 75;
                    }
                    counterI = 17;
                    counterF = 49;
                }
                return null;
            }
            counterI = getKeySize();
            return cipherText;
        }
        return null;
    }
    
    public static int getZero() {
		return 0;
	}
    
    public static int getKeySize() {
    	return 32;
    }
    
    public static int getTwo() {
    	return 2;
    }
    
    public static int getOne() {
    	return 1;
    }

    /**
     * Checks a key against the stored encrypted master key.
     */
    class KeyCheck
    {
        private int state = 0;

        KeyCheck(byte[] key)
        {
            if (readStoredKeyString() == null)
            {
                state = 0;
                return;
            }
            byte[] storedKey = Base64.decode(readStoredKeyString(), 0);
            byte[] decrypted = getCipher().decrypt(key, storedKey);
            SecureWiper.scheduleWipe(decrypted, 100);
            if (decrypted != null && decrypted.length == 32)
            {
                state = 2;
            }
            else
            {
                // Retry with the key re-encoded through a String; if that works, store it under the raw key
                byte[] legacyDecrypted = getCipher().decrypt(new String(key).getBytes(), storedKey);
                SecureWiper.scheduleWipe(legacyDecrypted, 100);
                if (legacyDecrypted != null && legacyDecrypted.length == 32)
                {
                    state = 1;
                    byte[] previousKey = masterKey;
                    byte[] legacyKey = new String(key).getBytes();
                    SecureWiper.scheduleWipe(legacyKey, 100);
                    masterKey = legacyKey;
                    replaceKey(masterKey, key);
                    masterKey = previousKey;
                }
                else
                {
                    if (legacyDecrypted == null)
                    {
                        reportError(PreferenceErrorCode.DECRYPTION_FAIL, new String[]{""});
                    }
                    else if (legacyDecrypted.length != 32)
                    {
                        reportError(PreferenceErrorCode.WRONG_PASSCODE,
                                new String[]{"" + legacyDecrypted.length + ""});
                    }
                    state = 0;
                }
            }
        }

        boolean isValid()
        {
            return state != 0;
        }
    }

    /**
     * Checks the master key of a store and saves whether it validated.
     */
    private static class KeyVerificationTask implements Runnable
    {
        private final CryptoStore store;

        KeyVerificationTask(CryptoStore store)
        {
            this.store = store;
        }

        @Override
        public void run()
        {
            store.acquireLock();
            try
            {
                if (store.hasKey())
                {
                    boolean valid = store.isValid();
                    store.setPersistFlag(valid);
                }
            }
            finally
            {
                store.releaseLock();
            }
        }
    }

    public interface CryptoAction<T>
    {
        T perform(CryptoStore store);
    }
}
