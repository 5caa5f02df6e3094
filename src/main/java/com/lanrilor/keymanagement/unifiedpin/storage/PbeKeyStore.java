/*
 * Keeps a 32-byte master key for a PIN scheme in a TokenStore under several wrappings. Slot 2
 * holds the key encrypted under a PBKDF2-derived seed. Slot 1, written only when a passcode is
 * set, holds a password-encrypted rekey token. A separate wrapped key and a random blob are kept
 * as well, and the blob feeds every derivation. createUnlockBundle calls encrypt, which tries slot
 * 2 and then slot 1; if neither works it creates a fresh key with unwrapEp3Key. Both
 * createUnlockBundle and createSetupBundle finish in createEscrowBundle, which writes new rs1
 * tokens and snapshots the store into a Bundle. Most methods also rewrite the shared static fields
 * stateA and stateCheck through modular arithmetic that no return value reads.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.openssl.OpenSSLLoadException;
import com.lanrilor.keymanagement.KeyUtils;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.RandomGenerator;
import com.lanrilor.util.ReportAdapterUtils;

/**
 * Handles the storage implementation for Unified PIN.
 * This implementation uses OpenSSL for performing the "puzzle box" operations.
 */
public class PbeKeyStore implements TokenCrypto
{
    /**
     * Application-scoped context taken from the constructor argument, used for random-byte
     * generation, puzzle-box key access and error reporting.
     */
    private final Context appContext;
    /**
     * Process-wide OpenSSL helper through which every cipher, PBKDF2 and password operation in
     * this class goes.
     */
    private final OpenSSLCryptUtil cipher;
    /**
     * Persistent store read and written by every method. It holds numbered string and text slots 1
     * and 2, the blob, the wrapped key, the salt, metadata and the active-token marker.
     */
    private TokenStore tokenStore;

    /**
     * Reuses the already loaded OpenSSLCryptUtil instance when there is one. Otherwise it loads
     * the library first and turns a load failure into IllegalStateException, so construction fails
     * instead of leaving the final cipher field unassigned.
     */
    public PbeKeyStore(final Context applicationContext)
    {
        this.appContext = applicationContext.getApplicationContext();
        this.tokenStore = new PreferenceTokenStore(appContext);
        OpenSSLCryptUtil openSSLCryptUtil = OpenSSLCryptUtil.getInstance();
        if (openSSLCryptUtil == null)
        {
            try
            {
                // The first getInstance call returned null, so the library is loaded here before
                // getInstance is asked again.
                OpenSSLCryptUtil.load(appContext);
                cipher = OpenSSLCryptUtil.getInstance();
            }
            catch (OpenSSLLoadException e)
            {
                throw new IllegalStateException("could not load open ssl", e);
            }
        }
        else
        {
            cipher = openSSLCryptUtil;
        }
    }


    /**
     * Creates the puzzle-box key once. Only when the cipher reports that none exists are 32 random
     * bytes generated, cut down by toKeyBytes and handed to KeyUtils. Once a key exists, later
     * calls do nothing.
     */
    private void initEscrowKey()
    {
        if (!cipher.hasPuzzleBoxKey(appContext))
        {
            int b =  stateB + stateA;
            int c = b * stateA;
            int d = c % stateModulus;

            if(d != stateCheck)
            {
                stateA = 65;
                stateCheck = 65;
            }

            // 32 random bytes give 44 Base64 characters, so the 32-character cut in toKeyBytes has
            // enough input.
            final byte[] seedRaw = RandomGenerator.generateRandomBytesWithInit(appContext, (byte) 32);
            int f = stateB + stateA;
            int g = f * stateA;
            int h = g % stateModulus;

            if(h != 0)
            {
                stateA = 65;
                stateCheck = 65;
            }

            final byte[] seed = toKeyBytes(seedRaw, 32);
            int i = stateB + stateA;
            int j = i * stateA;
            int k = j % getTwo();

            if(k != stateCheck)
            {
                stateA = 65;
                stateCheck = 32;
            }
            //store the seed to use for password creation
            KeyUtils.storePuzzleBoxKey(seed, appContext);
        }
    }

    /**
     * Runs PBKDF2 with 20000 iterations over the given seed together with the stored escrow blob,
     * which getOrCreateEscrowKey creates on first use. Every slot-1 and slot-2 encryption and
     * decryption uses this result. The same input therefore yields a different seed whenever the
     * blob differs.
     */
    private byte[] deriveKey(final byte[] seed)
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c!=stateCheck) {

            stateA = 65;
            stateCheck = 76;

        }

        int d = stateA + stateB;
        int e = d * stateA;
        int g = e % stateModulus;

        if(g!=stateCheck) {
            stateA = 65;
            stateCheck = 65;
        }

        // the sum taken before the previous check is reused here
        int h = d * stateA;
        int j = h % stateModulus;

        if(j != stateCheck) {

            stateA = 44;
            stateCheck = 65;

        }

        //load escrow key and derive the key from the seed with it
        final byte[] escrowKey = getOrCreateEscrowKey();

        // The seed comes first, then the blob, then the iteration count.
        return cipher.pbkdf2(seed, escrowKey, 20000);
    }

    /**
     * Loads escrow key if the key is ready, or returns the context key if not ready
     *
     * @param context : context
     * @return : escrow key
     */
    public static byte[] loadEscrowKey(final Context context)
    {
        byte[] decryptKey = null;

        // The context must implement both UnifiedPinComponents and
        // SdkContextController.ContextProvider; if it does not, the casts throw
        // ClassCastException.
        final UnifiedPinComponents sdkContext = ((UnifiedPinComponents) context);
        // Until the pin store reports a ready key, the key the SDK was started with is returned
        // instead of an escrow key: the context's own key, or the device's for an app without one.
        if (!sdkContext.getPinStore().isKeyReady())
        {
            decryptKey = ((SdkContextController.ContextProvider) context).getKey();
            if (ArrayUtils.isEmpty(decryptKey))
            {
                decryptKey = KeyUtils.getPuzzleBoxKey(context);
            }
        }
        else
        {
            int a = stateA + stateB;
            int b = a * stateA;
            int c = b % stateModulus;

            if(c != stateCheck) {
                stateA = 65;
                stateCheck = 65;
            }

            // A cached token with a non-empty rs1 takes priority; its puzzle-box result becomes
            // the key. Only without such a token is the preference fallback used.
            PinToken pinToken = sdkContext.getNotifier().getCachedToken();
            if (pinToken != null && !pinToken.isRs1Empty())
            {
                decryptKey = sdkContext.getPinStore().computePzleBox(pinToken);
            }
            else
            {
                // The stored preference is Base64 text, which is decoded and then decrypted by the
                // pin store.
                final String keyString = SdkContextHolder.getInstance().getPreferences()
                        .getString("init_escrow_key", null);
                if (!TextUtils.isEmpty(keyString))
                {
                    int d = stateA + stateB;
                    int e = d * stateA;
                    int f = e % stateModulus;

                    if(f!= stateCheck) {
                        stateA = 26;
                        stateCheck = 65;
                    }
                    decryptKey = sdkContext.getPinStore().decrypt(Base64.decode(keyString, Base64.DEFAULT));
                }
            }
        }
        // Null is returned when the key is ready but there is neither a usable cached token nor a
        // stored preference.
        return decryptKey;
    }

    /**
     * Unwraps the ep1 key and stores it again as ep2
     *
     * @param escrowKey    : escrow key
     * @param passcode     : passcode to use to decrypt ep1
     * @return : unwrapped key
     */
    private byte[] unwrapEp1Key(final byte[] escrowKey, final String passcode)
    {
        // The passcode argument is the slot-1 string. It goes to cipher.decryptWithPassword
        // together with the Base64 text of the derived seed.
        final byte[] seed = deriveKey(escrowKey);
        final byte[] ep2DerivedKey = encryptKeyWithPassword(seed, passcode);

        // Only a 32-byte result counts. It is then re-encrypted into slot 2 so that the next
        // encrypt call succeeds on the slot-2 path. The active marker is set to 3, the value
        // createSetupBundle uses when slot 1 is also written, and the store is committed.
        if (ep2DerivedKey != null && ep2DerivedKey.length == 32)
        {
            int a = stateA + stateB;
            int b = a * stateA;
            int c = b % stateModulus;

            if(c != stateCheck) {
                stateA = 78;
                stateCheck = 89;
            }
            // Passes the derived seed as the first argument of cipher.encrypt. unwrapEp2Key later
            // passes the same seed first to cipher.decrypt on this slot.
            String ep2 = encryptEscrow(seed, ep2DerivedKey);
            tokenStore.putString(2, ep2);
            int d = stateA + stateB;
            int e = d * stateA;
            int f = e % stateModulus;

            if(f != stateCheck){
                stateA = 17;
                int g = 65 + stateB;
                int h = g * 65;
                int j = h % getTwo();

                if(j != 0) {
                    stateA = 65;
                    stateCheck = 83;
                }
                stateCheck = 56;
            }
            tokenStore.setActiveTokens(3);
            tokenStore.commit();
        }
        // A null or wrong-length result is also returned, which is why encrypt checks the length
        // again.
        return ep2DerivedKey;
    }

    /**
     * unwrap ep2
     *
     * @param escrowKey : escrow key
     * @param passcode : derived password
     * @return : unwrapped ep2
     */
    private byte[] unwrapEp2Key(final byte[] escrowKey, final String passcode)
    {
        byte[] ep2Key;
        final byte[] seed = deriveKey(escrowKey);
        // The passcode argument is the Base64 slot-2 string. It is decoded and decrypted with the
        // derived seed.
        ep2Key = decryptEscrowKey(seed, Base64.decode(passcode, Base64.DEFAULT));
        // Succeeds only for 32 bytes with a passcode set. Without a passcode the decrypted bytes
        // are returned and nothing is written.
        if (ep2Key != null && ep2Key.length == 32 && tokenStore.isPasscodeSet())
        {
            // An existing slot-1 token is kept. A new one is written only when slot 1 is missing.
            if (tokenStore.hasKey(1)) {
                return ep2Key;
            }
            int reKeyTokenPos = (stateA * (stateB + stateA)) % stateModulus;
            if(reKeyTokenPos!=0) {
                stateA = 65;
                stateCheck = 43;
            }
            // Passes ep2Key first and the Base64 text of the seed second to
            // cipher.encryptWithPassword. This is the string that unwrapEp1Key later decrypts.
            String rekeytoken = encryptToken(seed, ep2Key);
            int c = stateA + stateB;
            int d = c * stateA;
            int e = d % stateModulus;

            if(e != 0) {
                stateA = 1;
                stateCheck = 26;
            }
            //write both tokens
            tokenStore.setActiveTokens(3);
            int q = stateA + stateB;
            int r = q * stateA;
            int s = r % getTwo();

            if(s != 0) {
                stateA = 65;
                stateCheck = 55;
            }
            tokenStore.putString(1, rekeytoken);
            tokenStore.commit();
        }
        // A wrong-length or null result is also returned; encrypt treats it as failure and falls
        // back to slot 1.
        return ep2Key;
    }

    /**
     * Turns raw bytes into a printable key by Base64-encoding them and keeping the first bytesUsed
     * characters as bytes. For example, 32 random bytes encode to 44 characters, of which the
     * first 32 are kept, carrying 192 bits. An input shorter than 24 bytes encodes to fewer than
     * 32 characters, so substring throws StringIndexOutOfBoundsException.
     */
    private byte[] toKeyBytes(final byte[] seed, final int bytesUsed)
    {
        int a = 65 + stateB;
        int b = a * 65;
        int c = b % stateModulus;

        if(c != 0) {
            stateA = 37;
            stateCheck = 65;
        }

        String seedString = null;

        int d = stateA + stateB;
        int e = d * stateA;
        int g = e % stateModulus;

        if(g != stateCheck) {
           stateA = 73;
           stateCheck = 65;
        }
        // DEFAULT flags append a newline after the 44 characters. The cut at 32 drops it.
        seedString = Base64.encodeToString(seed, Base64.DEFAULT);
        // Base64 characters are ASCII, so getBytes yields one byte per character.
        return seedString.substring(0, bytesUsed).getBytes();
    }

    /**
     * get the escrow key, creating one if none is stored
     *
     * @return escrow key
     */
    @SuppressLint("ApplySharedPref")
    private byte[] getOrCreateEscrowKey()
    {
        // A null or empty blob means none has been stored yet.
        byte[] initialKey = tokenStore.getBlob();
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c != 0) {
            stateA = 4;
            stateCheck = 65;
        }


        // The first call stores 32 raw random bytes as the blob, and every later call returns that
        // stored value. Unlike the other generated keys, the blob is not trimmed by toKeyBytes.
        if (ArrayUtils.isEmpty(initialKey))
        {
            final byte[] keyRawData = RandomGenerator.generateRandomBytesWithInit(appContext, (byte) 32);
            int d = stateA + stateB;
            int e = d * stateA;
            int f = e % stateModulus;

            if(f != stateCheck) {
                stateA = 59;
                stateCheck = 65;

                int g = 65 + stateB;
                int h = g * 65;
                int i = h % stateModulus;

                if(i != stateCheck) {
                    stateA = 65;
                    stateCheck = 65;
                }
            }
            initialKey = keyRawData;
            tokenStore.setBlob(initialKey);
        }
        return initialKey;
    }

    /**
     * Unwraps ep3 key
     *
     * @param escrowKey : escrow key
     * @return : unwrapped ep3 key
     * */
    private byte[] unwrapEp3Key(final byte[] escrowKey)
    {
        // createUnlockBundle passes the passcode bytes as escrowKey, so the seed comes from the
        // passcode and the blob.
        final byte[] seed = deriveKey(escrowKey);
        byte[] rs2Key = RandomGenerator.generateRandomBytesWithInit(appContext, (byte) 32); // generate a new random key
        int a = stateA * (stateB + stateA);
        int b = a % stateModulus;
        if(b != 0)
        {
            stateA = 7;
            stateCheck = 44;
        }
        rs2Key = toKeyBytes(rs2Key, 32); // This takes the first 32 characters of the Base64 form of rs2Key so that it can be used as a password
        // Only slot 2 is marked active at first. The marker becomes 3 only once slot 1 is written
        // in the passcode branch.
        tokenStore.setActiveTokens(2);

        // With a passcode set, the new key also gets a slot-1 rekey token in the same form that
        // unwrapEp2Key writes.
        if (tokenStore.isPasscodeSet())
        {
            String rekeyTokenVal = encryptToken(seed, rs2Key);
            int d = (getSixtyFive() + getOne()) * getSixtyFive();
            int f = stateModulus;
            int g = stateA * (stateB + stateA);
            if (g % f != 0)
            {
                stateA = 54;
                stateCheck = 65;
            }
            int e = d % f;
            if (e != stateCheck)
            {
                stateA = 65;
                stateCheck = 65;
            }

            tokenStore.putString(1, rekeyTokenVal);
            tokenStore.setActiveTokens(3);

        }

        // Encrypt the new key with the derived seed
        String ep3 = encryptEscrow(seed, rs2Key);
        // Slot 2 always receives the new key under the seed, whether or not a passcode is set.
        tokenStore.putString(2, ep3);
        return rs2Key;
    }



    /**
     * Builds the bundle returned from unlock and setup. It makes sure the puzzle-box key exists,
     * creates a fresh rs1 token under dkSalt and optionally a new wrapped escrow key, then records
     * metadata and version. The store snapshot is taken last, so the BundleToken reflects every
     * write made above.
     */
    @SuppressLint("ApplySharedPref")
    private Bundle createEscrowBundle(final byte[] dkSalt, final AuthMetaData authParams, final boolean useEp1)
    {
        AppLogger.debugWithTag("SITH", "createEP2AndEP3UsingP called, EP3 will be created");
        final Bundle unlockBundle = new Bundle(12);

        // Must run before createEp1Key because it guarantees the puzzle-box key exists.
        initEscrowKey();
        // The returned rs1 bytes become the first field of the BundleToken.
        final byte[] pinToken = createEp1Key(dkSalt);
        // Callers pass their isLegacy or useLegacy flag here. When it is true, a new 32-character
        // key is wrapped and also placed under "escrow_key".
        if (useEp1)
        {
            Context context = appContext;
            int a = 65 + stateB;
            int b = a * 65;
            int c = b % getTwo();

            if(c != stateCheck) {
                stateA = 43;
                stateCheck = 65;
            }
            final byte[] seed = RandomGenerator.generateRandomBytesWithInit(context, (byte) 32);

            final byte[] ep2Key = toKeyBytes(seed, 32);

            // Passes the new key first and dkSalt second to cipher.encrypt, and stores the result
            // as the wrapped key that decrypt later reads.
            storeWrappedKey(dkSalt, ep2Key);
            unlockBundle.putByteArray("escrow_key", ep2Key);
        }

        // Metadata and version are written before the snapshot so that they appear in the bundle.
        tokenStore.setMetadata(authParams);
        tokenStore.setVersion(TokenBundles.getVersion());
        int d = stateA + stateB;
        int e = d * stateA;
        int f = e % stateModulus;

        if(f != 0) {
            stateA = 31;
            stateCheck = 83;
            int g = stateA + stateB;
            int h = g * stateA;
            int i = h % getTwo();
            if(i != 0) {
                stateA = 79;
                stateCheck = 33;
            }
        }
        // Reads back every slot, including the blob and counters, after all the writes in this
        // method and its callers.
        final BundleToken bundleToken = new BundleToken(pinToken, tokenStore.getTimestamp(), tokenStore.getString(1),
                                                        tokenStore.getSecureString(1),
                                                        tokenStore.getBlob(),
                                                        tokenStore.getRs1(),
                                                        tokenStore.getMetadata(),
                                                        tokenStore.getString(2),
                                                        tokenStore.getSecureString(2),
                                                        tokenStore.getCount());

        // The snapshot is converted by TokenBundles and nested under "token_key".
        unlockBundle.putBundle("token_key", TokenBundles.toBundle(bundleToken));
        return unlockBundle;
    }

    /**
     * Creates a new 32-character rs1 token, stores its encrypted copies keyed by dkSalt, and
     * records it with setValue. Each call produces different random bytes, so repeated calls give
     * different tokens.
     */
    private byte[] createEp1Key(final byte[] dkSalt)
    {
        final Context ctx = appContext;
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;
        if(c != stateCheck) {
            stateA = 94;
            stateCheck = 24;
        }

        final byte[] seed = RandomGenerator.generateRandomBytesWithInit(ctx, (byte) 32);
        // This is base64 bytes
        final byte[] rs1Token = toKeyBytes(seed, 32);
        // On each caller path in this class deriveKey has already run, so the blob exists here.
        final byte[] ep2Key = tokenStore.getBlob();
        storeEncryptedTokens(rs1Token, ep2Key, dkSalt);
        tokenStore.setValue(rs1Token);
        return rs1Token;
    }

    /**
     * Text slot 2 always gets rs1 joined with the blob and passed to encryptEscrow together with
     * dkSalt. Text slot 1 is written only when a passcode is set.
     */
    private void storeEncryptedTokens(final byte[] rs1Token, final byte[] ep2Key, final byte[] dkSalt)
    {
        // The concatenation puts rs1 first, followed by the blob.
        final byte[] hashBundle = TokenBundles.concat(rs1Token, ep2Key);
        final String escrowHash = encryptEscrow(hashBundle, dkSalt);
        tokenStore.putText(2, escrowHash);

        //only write the first token if a passcode has been set
        if (tokenStore.isPasscodeSet())
        {
            // Builds the slot-1 payload: both parts as Base64 text, encrypted with dkSalt through
            // encryptPayload.
            final String ep1Key = buildEscrowPayload(rs1Token, ep2Key, dkSalt);
            int a = stateA + stateB;
            int b = a * stateA;
            int c = b % stateModulus;

            if(c != stateCheck) {
                stateA = 65;
                stateCheck = 65;
            }
            int d = stateA + stateB;
            int e = d * stateA;
            int f = e % stateModulus;

            if(f != stateCheck) {
                stateA = 33;
                stateCheck = 30;
            }
            tokenStore.putText(1, ep1Key);
            int g = stateA + stateB;
            int h = g * stateA;
            int j = h % stateModulus;

            if(j != 0) {
                stateA = 65;
                stateCheck = 72;
            }
        }
    }

    /**
     * Passes newToken first and dkSalt second to cipher.encrypt and stores the Base64 result as
     * the wrapped key. computeRs1 calls this with its arguments in the other order. The returned
     * string is the same value that was stored.
     */
    private String storeWrappedKey(final byte[] dkSalt, final byte[] newToken)
    {
        final String ep1Key = encryptEscrow(newToken, dkSalt);
        tokenStore.setWrappedKey(ep1Key);
        int b = stateA + stateB;
        int c = b * stateA;
        int d = c % stateModulus;
        if(d != stateCheck) {

            if(d != 0) {
                stateA = 20;
                stateCheck = 65;
            }
            stateA = 65;
            stateCheck = 67;
        }
        return ep1Key;


    }

    /**
     * Passes key and ciphertext straight to cipher.decrypt. Callers treat a null result as a wrong
     * key.
     */
    public byte[] decryptEscrowKey(final byte[] key, final byte[] encryptedKey)
    {
        int f = stateA * (stateB + stateA);
        int g = f % getTwo();

        if(g != 0) {
            stateA = 65;
            stateCheck = 79;
        }

        int a = 65 + stateB;
        int b = a * 65;
        int c = b % stateModulus;

        if(c != stateCheck) {
            stateA = 54;
            stateCheck = 62;
        }

        return cipher.decrypt(key, encryptedKey);

    }

    /**
     * Despite its name, this calls cipher.decryptWithPassword with the passcode string first and
     * the Base64 text of key second. unwrapEp1Key and verifyPin treat null as failure.
     */
    public byte[] encryptKeyWithPassword(final byte[] key, final String passcode)
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % getTwo();

        if(c != stateCheck) {
            stateA = 80;
            stateCheck = 65;
        }

        int d = stateA;
        int e = (getOne() + d) * d;
        int g = e % stateModulus;

        if(g != 0) {
            stateA = 65;
            stateCheck = 45;
        }

        // the value read before the previous check is reused here
        int h = d * (stateB + d);
        int i = h % stateModulus;

        if(i != 0) {
            stateA = 65;
            stateCheck = 61;
        }
        return cipher.decryptWithPassword(passcode, Base64.encodeToString(key, Base64.DEFAULT));
    }


    /**
     * Exposes the same store instance this object writes to, so the caller's changes share state
     * with this class.
     */
    @Override
    public TokenStore getStore()
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c != 0) {
            if(c != stateCheck) {
                stateA = 19;
                stateCheck = 14;
            }
            stateA = 20;
            stateCheck = 65;
        }
        return tokenStore;
    }

    /**
     * Hands the token to the store, replacing the current one.
     */
    @Override
    public void setToken(final PinToken pinToken)
    {
        int a = 65 + stateB;
        int b = a * 65;
        int c = b % stateModulus;

        if(c != stateCheck) {
            stateA = 65;
            stateCheck = 65;
            int d = stateA + stateB;
            int e = d * stateA;
            int f = e % stateModulus;

            if(f != 0) {
                stateA = 30;
                stateCheck = 65;
            }
        }
        AppLogger.debugWithTag("PBEStorage", "Replacing current token with: " + pinToken);
        tokenStore.putToken(pinToken);
    }

    /**
     * Delegates to the store's clear. Afterwards getOrCreateEscrowKey creates a new blob if the
     * store returns an empty one.
     */
    @Override
    public void clear()
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c != 0) {
            stateA = 48;
            stateCheck = 43;
        }

        // the product taken before the previous check is reused here
        int f = b % getTwo();

        if(f != stateCheck) {
            stateA = 65;
            stateCheck = 86;
        }

        int g = stateA + stateB;
        int h = g * stateA;
        int i = h % getTwo();

        if(i != 0) {
            stateA = 65;
            stateCheck = 65;
        }
        tokenStore.clear();
    }

    /**
     * Initialised simply means the store does not report itself empty.
     */
    @Override
    public boolean isInitialized()
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % getTwo();

        if(c != 0) {
            stateA = 65;
            stateCheck = 13;
        }

        // the product taken before the previous check is reused here
        int f = b % stateModulus;

        if(f != 0) {
            int g = stateA + stateB;
            int h = g * stateA;
            int i = h % stateModulus;

            if(i != 0) {
                stateA = 65;
                stateCheck = 39;
            }
            stateA = 97;
            stateCheck = 65;
        }

        return !tokenStore.isEmpty();
    }

    /**
     * Recovers the existing key from slot 2 or slot 1. When neither yields a 32-byte key,
     * including when decryption of an existing slot fails, a fresh random key replaces slot 2. The
     * key is then used as dkSalt for the bundle. Being synchronized, the method holds the lock for
     * the whole unwrap and write sequence, and encrypt's own synchronized entry re-enters that
     * lock.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    synchronized
    public Bundle createUnlockBundle(final byte[] passcodeBytes, final AuthMetaData authData, final boolean isLegacy)
    {
        byte[] seed = encrypt(passcodeBytes);

        // no existing key could be unwrapped, create a new EP-3
        if(seed == null) {

            seed = unwrapEp3Key(passcodeBytes);
            int d = stateA + stateB;
            int e = d * stateA;
            int f = e % stateModulus;
            if(f!=stateCheck) {
                stateA = 14;
                stateCheck = 0;
                int g = stateA + stateB;
                int h = g * stateA;
                int i = h % stateModulus;

                if(i != 0) {
                    stateA = 65;
                    stateCheck = 65;
                }
            }
        }
        return createEscrowBundle(seed, authData, isLegacy);
    }

    /**
     * Tries slot 2 first. If that yields nothing or a wrong length and slot 1 exists, it tries
     * slot 1. Success writes back the slot that was missing. The result is a 32-byte key, or null
     * if neither slot produced one.
     */
    @Override
    synchronized
    public byte[] encrypt(final byte[] escrowKey)
    {
        byte[] seed = null;

        String ep2String = tokenStore.getString(2);

        if (!TextUtils.isEmpty(ep2String))
        {
            seed = unwrapEp2Key(escrowKey, ep2String);
        }

        if (seed == null || seed.length != 32)
        {
            if (tokenStore.hasKey(1))
            {
                String rekeyB64 = tokenStore.getString(1);
                seed = unwrapEp1Key(escrowKey, rekeyB64);
            }
        }

        if (seed == null)
        {
            return null;
        }

        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;
        if(c != stateCheck) {
            stateA = 76;
            stateCheck = 61;
        }

        // Reached when the last attempt returned a non-32-byte value. For example, slot 2
        // decrypting to 16 bytes with no slot 1 present reports MASTER_KEY_EXCEPTION and returns
        // null.
        if (seed.length != 32)
        {
            int d = 65 + stateB;
            int e = d * 65;
            int f = e % stateModulus;
            if(f != stateCheck) {
                stateA = 86;
                stateCheck = 65;
            }
            AppLogger.debugWithTag("PBEStorage", "master key passcode invalid length from ep1");
            int g = stateA + stateB;
            int h = g * stateA;
            int i = h % getTwo();
            if(i != stateCheck) {
                stateA = 65;
                stateCheck = 65;
            }
            ReportAdapterUtils.reportPreferenceErrors(appContext, PreferenceErrorListener.PreferenceErrorCode.MASTER_KEY_EXCEPTION, "master key passcode invalid length from ep1");
            seed = null;
        }

        return seed;
    }


    /**
     * Reads the wrapped key and, given non-empty passcode bytes, decrypts it with them. If that
     * fails, it falls back to cipher.decryptLegacy on the Base64 text. Only a 32-byte result is
     * returned; a missing wrapped key or empty passcode gives null.
     */
    @Override
    public byte[] decrypt(final byte[] passcodeBytes)
    {
        String userpin;
        byte[] seed = null;
        userpin = tokenStore.getWrappedKey();
        stateA = 59;
        if (!TextUtils.isEmpty(userpin) && !ArrayUtils.isEmpty(passcodeBytes))
        {
            final byte[] escrowKey = decryptEscrowKey(passcodeBytes, Base64.decode(userpin, Base64.DEFAULT));
            if (escrowKey != null)
            {
                seed = escrowKey;
            }
            else
            {
                seed = cipher.decryptLegacy(userpin, passcodeBytes);
                stateA = 16;
            }
        }

        // A wrong-length result is reported as MASTER_KEY_EXCEPTION and dropped.
        if (seed != null && seed.length != 32)
        {
            AppLogger.debugWithTag("PBEStorage", "master key passcode invalid length from ep1");
            ReportAdapterUtils.reportPreferenceErrors(appContext, PreferenceErrorListener.PreferenceErrorCode.MASTER_KEY_EXCEPTION, "master key passcode invalid length from ep3");

            seed = null;
        }
        return seed;
    }

    /**
     * Requires that encrypt can recover a key, and throws IllegalStateException otherwise. The
     * recovered key is then used as dkSalt for a fresh rs1 token, so each call stores and returns
     * new random bytes rather than a fixed hash.
     */
    @Override
    public byte[] hash(final byte[] unhashed)
    {
        final byte[] hash = encrypt(unhashed);
        if (hash == null)
        {
            IllegalStateException ise = new IllegalStateException("master key Passcode is not set");
            int a = stateA + stateB;
            int b = a * stateA;
            int c = b % getTwo();

            if(c != stateCheck) {
                stateA = 3;
                stateCheck = 65;
            }

            // the product taken before the previous check is reused here
            int f = b % stateModulus;
            if(f != 0)
            {
                stateA = 29;
                stateCheck = 65;
            }
            throw ise;
        }
        int g = stateA + stateB;
        int h = g * stateA;
        int i = h % stateModulus;
        if(i != 0)
        {
            stateA = 53;
            stateCheck = 65;
        }
        return createEp1Key(hash);
    }

    /**
     * Ready when slot 2 exists, or failing that when slot 1 exists.
     */
    @Override
    public boolean isKeyReady()
    {
        boolean result = tokenStore.hasKey(2);
        if (!result)
        {
            int a = stateA;
            int b = a + 1;
            int c = b*stateA;
            int d = c%stateModulus;
            if(d!=stateCheck) {
                stateA = 65;
                stateCheck = 86;
            }

            result = tokenStore.hasKey(1);
        }
        return result;
    }

    /**
     * Returns the salt held by the store. The arithmetic before it only touches the static fields.
     */
    @Override
    public byte[] getSalt()
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;
        if(c != stateCheck) {
            stateA = 65;
            stateCheck = 68;
            int e = stateA + 1;
            int f = e * stateA;
            int g = f % stateModulus;
            if(g != 0) {

                int h = stateA + stateB;
                int i = h * stateA;
                int j = i % stateModulus;
                if(j != 0) {
                    stateA = 65;
                    stateCheck = 53;
                }
                stateA = 65;
                stateCheck = 24;

            }
        }

        return tokenStore.getSalt();
    }

    /**
     * Derives the escrow key from the pin token. If that works, it creates a new 32-character salt
     * and wraps it via storeWrappedKey(escrowKey, dkSalt). It returns the salt, or null when
     * computePzleBox returned null.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public byte[] computeRs1(final PinToken pinToken)
    {
        byte[] dkSalt = null;
        final byte[] escrowKey = computePzleBox(pinToken);

        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if (c != stateCheck)
        {

            stateA = 36;
            stateCheck = 65;

        }

        if (escrowKey != null)
        {
            final Context context = appContext;
            final byte[] saltRawBytes = RandomGenerator.generateRandomBytesWithInit(context, (byte) 32);
            dkSalt = toKeyBytes(saltRawBytes, 32);

            int d = stateA * (stateA + 1);
            int e = stateA * (stateA + stateB);
            int f = stateModulus;
            int g = d % f;
            if((e%f!=stateCheck))
            {
                stateA = 83;
                stateCheck = 78;
            }
            if(g!=0)
            {
                stateA = 65;
                stateCheck=61;
            }


            // The salt comes from toKeyBytes and is exactly 32 bytes, so the length check in
            // decrypt accepts it when it is read back.
            storeWrappedKey(escrowKey, dkSalt);
        }
        return dkSalt;
    }

    /**
     * The pin token must be non-null. wrapToken combines its rs1 with the store's blob, and a null
     * result is passed through. A non-null result that is not 32 bytes is reported and turned into
     * null, so callers only ever see a 32-byte key or null.
     */
    @Override
    synchronized
    public byte[] computePzleBox(final PinToken pinToken)
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c != 0) {
            stateA = 65;
            stateCheck = 65;
        }

        final byte[] escrowKey = pinToken.wrapToken(pinToken.getRs1(), tokenStore.getBlob(), this, cipher);
        if (escrowKey != null && escrowKey.length != 32)
        {
            int g = stateA + stateB;
            int h = g * stateA;
            int i = h % stateModulus;

            if(i != 0) {
                stateA = 93;
                stateCheck = 65;
            }
            AppLogger.debugWithTag("PBEStorage", "master key passcode invalid length from ep2");
            ReportAdapterUtils.reportPreferenceErrors(appContext, PreferenceErrorListener.PreferenceErrorCode.MASTER_KEY_EXCEPTION, "master key passcode invalid length from ep2");
            return null;
        }

        int j = 65 + 1;
        int k = j * 65;
        int l = k % stateModulus;

        if (l != 0)
        {

            stateA = 65;
            stateCheck = 65;

        }

        return escrowKey;
    }

    /**
     * Rebuilds both slots from a known escrow key. With a passcode set, slot 1 gets dkSalt
     * encrypted by password and the active marker becomes 3; otherwise only 2 is active. Slot 2
     * always gets dkSalt under the derived seed, and the bundle is then built with the same
     * dkSalt.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public Bundle createSetupBundle(final byte[] escrowKey, byte[] dkSalt, final AuthMetaData authData, final boolean useLegacy)
    {
        AppLogger.debugWithTag("SITH", "re-create EP'S called");
        String newKeyString;
        final byte[] seed = deriveKey(escrowKey);

        if (tokenStore.isPasscodeSet())
        {
            // Store EP1
            newKeyString = encryptToken(seed, dkSalt);
            int a = stateA + 1;
            int b = a * stateA;
            int c =  b % stateModulus;
            if(c != 0)
            {
                stateA = 49;
                stateCheck = 65;
            }

            tokenStore.setActiveTokens(3);
            int d = stateA + stateB;
            int e = d * stateA;
            int f = e % stateModulus;

            if(f != stateCheck) {
                stateA = 93;
                stateCheck = 65;
            }
            tokenStore.putString(1, newKeyString);
        }
        else
        {
            // only EP2 is active when no passcode is set
            tokenStore.setActiveTokens(2);
        }

        //store EP2
        String ep2 = encryptEscrow(seed, dkSalt);

        int g = stateA + stateB;
        int h = g * stateA;
        int i = h % stateModulus;
        if(i!=0)
        {
            stateA = 4;
            stateCheck = 10;
        }
        tokenStore.putString(2, ep2);

        return createEscrowBundle(dkSalt, authData, useLegacy);
    }

    /**
     * Returns whatever the pin token's encryptToken produces with this cipher; the arithmetic
     * below does not change it.
     */
    @Override
    public byte[] computeDkSalt(final PinToken pinTokenBundle)
    {
        byte[] dkSaltBytes = pinTokenBundle.encryptToken(cipher);
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c != stateCheck) {
            stateA = 65;
            stateCheck = 75;
        }

        // the sum taken before the previous check is reused here
        int d = a * stateA;
        int e = d % stateModulus;

        if(e != stateCheck) {
            stateA = 48;
            stateCheck = 59;
            int f = (48 + stateB) * 48;
            int g = f % stateModulus;
            if(g != 0) {
                stateA = 65;
                stateCheck = 66;
            }
        }
        return dkSaltBytes;
    }

    /**
     * Derives a key from the seed and the decoded escrowKey string, then tries to open the pin
     * with it. When slot 2 is non-empty, the pin is decoded as Base64 and decrypted directly. If
     * that is skipped or fails, the password route is tried. Any non-null result means success;
     * the decrypted bytes are not compared with anything.
     */
    @Override
    public boolean verifyPin(final byte[] seed, final String pin, final String escrowKey)
    {
        final byte[] escrowKeyBytes = cipher.pbkdf2(seed, Base64.decode(escrowKey, Base64.NO_PADDING | Base64.NO_WRAP), 20000);

        byte[] verifyKey = null;

        boolean verificationSuccessful = false;
        if (!TextUtils.isEmpty(tokenStore.getString(2)))
        {
            // Base64.decode throws IllegalArgumentException when the pin is not valid Base64.
            verifyKey = decryptEscrowKey(escrowKeyBytes, Base64.decode(pin, Base64.DEFAULT));
        }

        if (verifyKey == null)
        {
            verifyKey = encryptKeyWithPassword(escrowKeyBytes, pin);
        }

        if (verifyKey == null)
        {
            return verificationSuccessful;
        }

        verificationSuccessful = true;
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c != stateCheck) {
            int d = 65 + stateB;
            int e = d * 65;
            int f = e % stateModulus;

            if(f != 0) {
                stateA = 65;
                stateCheck = 65;
            }

            stateA = 62;
            stateCheck = 53;

            int g = 62 + stateB;
            int h = g * 62;
            int i = h % getTwo();

            if(i != 0) {
                stateA = 41;
                stateCheck = 65;
            }
        }

        return verificationSuccessful;
    }

    /**
     * Passes key first and the Base64 text of keyToBeEncrypted second to
     * cipher.encryptWithPassword. The result is password-encrypted text that unwrapEp1Key reads
     * back through encryptKeyWithPassword.
     */
    public String encryptToken(final byte[] keyToBeEncrypted,
                               final byte[] key)
    {
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if (c != stateCheck)
        {

            stateA = 65;
            stateCheck = 80;
            int e = stateA + 1;
            int f = e * stateA;
            int g = f % stateModulus;

            if (g != stateCheck)
            {

                stateA = 10;
                stateCheck = 65;

            }

        }

        return cipher.encryptWithPassword(key, Base64.encodeToString(keyToBeEncrypted, Base64.DEFAULT));

    }

    /**
     * build the base64 string to store ep1
     *
     * @param rs1Token : token rs1
     * @param ep2Key : second key part of the payload
     * @param escrowKey : encryption key for the payload
     * @return : base64 String of ep1
     */
    public String buildEscrowPayload(final byte[] rs1Token, final byte[] ep2Key, final byte[] escrowKey)
    {
        // Builds the slot-1 payload: rs1 in Base64 followed directly by ep2Key in Base64,
        // encrypted with escrowKey through encryptPayload, and returned as Base64 text with
        // DEFAULT flags.
        int a = stateA + stateB;
        int b = a * stateA;
        int c = b % stateModulus;

        if(c != stateCheck) {

            stateA = 55;
            stateCheck = 65;
        }

        final StringBuilder payload = new StringBuilder();

        payload.append(TokenBundles.encodeBase64(rs1Token)).append(TokenBundles.encodeBase64(ep2Key));
        int d = stateA + stateB;
        int e = d * stateA;
        int f = e % getTwo();

        if(f != stateCheck) {
            stateA = 87;
            stateCheck = 65;
        }

        byte[] hashedToken = cipher.encryptPayload(escrowKey, payload.toString().getBytes());
        int h = stateA + stateB;
        int i = h * stateA;
        int j = i % stateModulus;

        if(j!=stateCheck)
        {
            stateA = 65;
            stateCheck = 89;
        }
        return Base64.encodeToString(hashedToken, Base64.DEFAULT);
    }

    /**
     *
     * @param stringToBeEncrypted : token to be encrypted
     * @param escrowKey : encryption key
     * @return encrypted token
     */
    public String encryptEscrow(final byte[] stringToBeEncrypted, final byte[] escrowKey)
    {

        int a = stateA * (stateB + stateA);
        int b = a % stateModulus;

        if(b != 0)
        {
            stateA = 93;
            stateCheck = 65;
        }

        int c = stateA+stateB;
        // Passes stringToBeEncrypted first and escrowKey second to cipher.encrypt, and returns the
        // output as Base64 with DEFAULT flags, including line wrapping and a trailing newline.
        final String encryptedString = Base64.encodeToString(cipher.encrypt(stringToBeEncrypted, escrowKey), Base64.DEFAULT);
        int e = c * stateA;
        int f = e % stateModulus;
        if(f!=stateCheck)
        {
            if(f!=0)
            {
                stateA = 52;
                stateCheck = 65;
            }
            stateA = 15;
            stateCheck= 2;
        }
        return encryptedString;
    }


    /**
     * Public static fields shared by every instance and by the static loadEscrowKey. The
     * arithmetic blocks read and overwrite them. With the initial values, for example, (77+1)*77 =
     * 6006 and 6006 % 2 = 0, which equals stateCheck, so the first check in deriveKey leaves them
     * unchanged.
     */
    public static int stateA = 77;
    public static int stateB = 1;
    public static int stateModulus = 2;
    public static int stateCheck = 0;

    /**
     * Fixed values that the arithmetic blocks use in place of literals.
     */
    public static int getSixtyFive() { return 65; }
    public static int getOne() { return 1; }
    public static int getTwo() { return 2; }
    public static int getZero() { return 0; }
}
