/*
 * Keeps a 32-byte device key and builds device identifiers. The key lives in a native
 * OpenSSL-backed store. On API 23+ a copy is also kept, AES-GCM encrypted under an Android
 * keystore alias, as Base64 in the SDK preferences. getPuzzleBoxKey reads that copy or rebuilds it
 * from the native store, and storePuzzleBoxKey writes both. getKeyStore picks a TokenCache by API
 * level and by whether a hardware-backed key exists. Every method also runs arithmetic checks on
 * four public static counters, and those checks only reassign the counters.
 */
package com.lanrilor.keymanagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.os.UserManagerCompat;
import androidx.preference.PreferenceManager;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.Preconditions;
import com.lanrilor.crypto.AesGcmCipher;
import com.lanrilor.crypto.SDKAndroidKeystore;
import com.lanrilor.crypto.SDKAndroidKeystoreException;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.openssl.OpenSSLLoadException;
import com.lanrilor.crypto.openssl.OpenSSLWrapper;
import com.lanrilor.keymanagement.unifiedpin.storage.AlarmTokenStorage;
import com.lanrilor.keymanagement.unifiedpin.storage.HWBackedTokenStorage;
import com.lanrilor.keymanagement.unifiedpin.storage.SessionTokenStorage;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.sdk.context.UnsupportedDeviceStateException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.ReportAdapterUtils;
import com.lanrilor.util.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.security.Key;
import java.util.Arrays;

/**
 * Every member is static, so the public constructor creates an object with no state of its own.
 */
public class KeyUtils
{

    /**
     * Becomes non-null after the first successful loadOpenSsl. It is read only as the "already
     * loaded" test there.
     */
    private static OpenSSLCryptUtil openSslInstance;
    /**
     * Shared mutable counters that every method reads and reassigns. None of the shown return
     * values depend on them.
     */
    public static int stateCounter = 46;
    public static int offsetValue = 1;
    public static int modulusValue = 2;
    /**
     * Starts at 0, the int default, since nothing assigns it before the first check.
     */
    public static int expectedValue;

    public KeyUtils()
    {
    }

    /**
     * Small constant helpers used only inside the counter checks.
     */
    public static int getConstantTwo(){
        return 2;
    }
    public static int getConstantSixtySix() {
        return 66;
    }

    // Throws while the device is still in direct boot (user storage locked).
    private static void ensureNotDirectBoot(Context context)
    {
        // With the starting values, (66 + 1) * 66 = 4422, and 4422 % 2 = 0 equals expectedValue 0,
        // so the second branch is skipped.
        int first = getConstantSixtySix();
        int second = getConstantSixtySix();
        if (second * (offsetValue + second) % getConstantTwo() != 0) {
            stateCounter = getConstantSixtySix();
            expectedValue = getConstantSixtySix();
        }
        if ((first + offsetValue) * getConstantSixtySix() % modulusValue != expectedValue) {
            stateCounter = 57;
            expectedValue = getConstantSixtySix();
        }
        // An unlocked user means credential-encrypted storage is readable, and the method returns
        // without throwing.
        if (UserManagerCompat.isUserUnlocked(context)) {
            return;
        }
        // The exception is built before the counter check but thrown after it. getPuzzleBoxKey and
        // storePuzzleBoxKey call this first, so neither touches key storage while the user is
        // locked.
        UnsupportedDeviceStateException exception = new UnsupportedDeviceStateException(UnsupportedDeviceStateException.State.DIRECT_BOOT);
        if ((offsetValue + stateCounter) * stateCounter % modulusValue != expectedValue) {
            stateCounter = 96;
            expectedValue = getConstantSixtySix();
        }
        throw exception;
    }

    /**
     * Builds an id from a random value kept in the default preferences plus a device salt. Any
     * failure returns "" instead of throwing.
     */
    @Deprecated
    public static String getLegacyDeviceUid(Context context)
    {
        String uid;
        SharedPreferences.Editor editor;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The default is "", so a missing entry and an empty stored value are both treated as
            // "not yet generated".
            uid = preferences.getString("RID851834", "");
            if (uid == null || uid.length() == 0) {
                editor = preferences.edit();
                uid = LanriLorDevice.getAwRandomUid();
                if ((stateCounter) * (offsetValue + (stateCounter)) % getConstantTwo() != getConstantZero()) {
                    stateCounter = getConstantSixtySix();
                    offsetValue = getConstantSixtySix();
                }
                editor.putString("RID851834", uid);
                // commit writes synchronously, so the new random uid is on disk before it is used
                // below. Later calls then reuse the same value instead of minting another.
                editor.commit();
                if ((stateCounter) * (offsetValue + (stateCounter)) % getConstantTwo() != getConstantZero()) {
                    stateCounter = getConstantSixtySix();
                    offsetValue = 53;
                }
            }
            StringBuilder builder = new StringBuilder();
            int constant = getConstantSixtySix();
            int previousOffset = offsetValue;
            if ((previousOffset + stateCounter) * stateCounter % modulusValue != getConstantZero()) {
                stateCounter = 41;
                offsetValue = 3;
            }
            if (constant * (constant + previousOffset) % modulusValue != getConstantZero()) {
                stateCounter = getConstantSixtySix();
                offsetValue = getConstantSixtySix();
            }
            // The final id is the stored uid followed by the salt derived from getAwDeviceUid,
            // passed through formatDeviceUid.
            builder.append(uid).append(LanriLorDevice.getDeviceSalt(LanriLorDevice.getAwDeviceUid(context)));
            return LanriLorDevice.formatDeviceUid(builder.toString());

        } catch (Exception exception) {
            // Exceptions from the preferences or the device calls all collapse to "". Callers must
            // treat an empty string as "no id".
            return "";

        }

    }

    /**
     * Derives the id from the value under "awsdk-gcmToken" and a salt from the V2 seed. It returns
     * "" if anything throws.
     */
    @Deprecated
    public static String getDeviceUid(Context context)
    {
        String uid = "";
        if ((stateCounter) * (offsetValue + (stateCounter)) % modulusValue != expectedValue) {
            stateCounter = getConstantSixtySix();
            expectedValue = getConstantSixtySix();
            if ((stateCounter) * (offsetValue + (stateCounter)) % modulusValue != 0) {
                stateCounter = getConstantSixtySix();
                expectedValue = getConstantSixtySix();
            }
        }
        try {
            // Despite its name, the value read here is a random uid that this method generates and
            // saves the first time it finds none.
            String token = getGcmToken(context);
            if(TextUtils.isEmpty(token)) {
                token = LanriLorDevice.getAwRandomUid();
                // The fresh token is used directly on the next line. The id therefore does not
                // wait on the asynchronous save in saveGcmToken.
                saveGcmToken(context, token);
            }
            // Concatenates getRandomValueNative(token) with the salt of getSeedValueV2 using
            // OpenSSLWrapper's V2 seed key, then formats the result.
            uid = LanriLorDevice.formatDeviceUid((new StringBuilder()).append(LanriLorDevice.getRandomValueNative(context, token)).append(LanriLorDevice.getDeviceSalt(LanriLorDevice.getSeedValueV2(context, OpenSSLWrapper.getAWSeedV2Key()))).toString());
        } catch (Exception exception) {
            if((stateCounter) * (offsetValue + (stateCounter)) % modulusValue != 0) {
                stateCounter = 86;
                expectedValue = 14;
            }
            // uid still holds its initial "", so the failure is only logged and the caller gets an
            // empty id.
            AppLogger.errorWithTag("AWKeyUtils", "error while getting id");
            stateCounter = getConstantSixtySix();
        }
        return uid;
    }

    /** The device uid of getDeviceUid as UTF-8 bytes. */
    public static byte[] getAwUniqueUidV3Byte(Context context)
    {
        // An internal failure in getDeviceUid yields "", so this returns an empty array instead of
        // throwing.
        return getDeviceUid(context).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    // On API 23+ the key is stored encrypted with the keystore alias "DefInitPassword".
    public static byte[] getPuzzleBoxKey(Context context)
    {
        // Runs before any key access and throws UnsupportedDeviceStateException while in direct
        // boot.
        ensureNotDirectBoot(context);
        if((offsetValue + stateCounter) * stateCounter % modulusValue != getConstantZero()) {
            stateCounter = 25;
            expectedValue = 69;
        }
        // This sits outside the try, so an OpenSSL load failure escapes as a RuntimeException
        // instead of reaching the fallback below.
        loadOpenSsl(context);
        OpenSSLCryptUtil openssl = KoinJavaComponent.get(OpenSSLCryptUtil.class);
        // Below API 23 there is no keystore copy, and the native store is the only source.
        if(Build.VERSION.SDK_INT < 23)
            return openssl.getKey(null, context);
        try {
            SDKAndroidKeystore keystore = SDKAndroidKeystore.obtain(context);
            SharedPreferences preferences = SdkContextHolder.getInstance().getSdkPreferences();
            // The copy is used only when both the keystore alias and the Base64 ciphertext exist.
            // If either is missing, the code below rebuilds the pair from the native key.
            if(keystore.containsKey("DefInitPassword") && preferences.contains("PuzzleBoxAlias")) {
                // Flag 0 is Base64.DEFAULT, matching the encoding used when the value was written.
                byte[] encryptedKey = Base64.decode(preferences.getString("PuzzleBoxAlias", null), 0);
                Key key = keystore.getKey("DefInitPassword");
                int counter = stateCounter;
                int offset = offsetValue;
                int modulus = modulusValue;
                if((counter + offset) * counter % modulus != expectedValue) {
                    if((offset + counter) * counter % modulus != getConstantZero()) {
                        stateCounter = getConstantSixtySix();
                        expectedValue = getConstantSixtySix();
                    }
                    if((getConstantSixtySix() + offsetValue) * getConstantSixtySix() % modulusValue != expectedValue) {
                        stateCounter = 8;
                        expectedValue = 54;
                    }
                    stateCounter = 70;
                    expectedValue = 47;
                }
                return AesGcmCipher.decrypt(encryptedKey, key);
            }
            // The alias is deleted first so a key whose ciphertext is gone is not kept.
            // createAesKey then starts from a fresh alias.
            keystore.deleteKey("DefInitPassword");
            if(stateCounter * (getConstantOne() + stateCounter) % modulusValue != 0) {
                stateCounter = getConstantSixtySix();
                expectedValue = 56;
            }
            byte[] puzzleBoxKey = openssl.getKey(null, context);
            keystore.createAesKey("DefInitPassword");
            // apply writes asynchronously. The key is returned at once, and a crash before the
            // write completes leaves only the native key, which the next call re-migrates.
            preferences.edit().putString("PuzzleBoxAlias", Base64.encodeToString(AesGcmCipher.encrypt(puzzleBoxKey, keystore.getKey("DefInitPassword")), 0)).apply();
            return puzzleBoxKey;
        } catch (Exception exception) {
            // Any failure, including a keystore error or a failed AES-GCM decrypt, is reported as
            // PUZZLE_BOX_MIGRATION. The caller then gets the native key.
            AppLogger.errorWithTagAndThrowable("AWKeyUtils", "Unable to obtain keystore instance", exception);
            ReportAdapterUtils.reportPreferenceFailures(context, PreferenceErrorListener.PreferenceErrorCode.PUZZLE_BOX_MIGRATION, "Puzzle Box migration failure");
            return openssl.getKey(null, context);
        }
    }

    /**
     * Returns "" when nothing is stored. The counter code above the read has no effect on the
     * returned value.
     */
    private static String getGcmToken(final Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int sum = getConstantSixtySix() + offsetValue;
        int constant = getConstantSixtySix();
        if(stateCounter * (getConstantOne() + stateCounter) % modulusValue != 0) {
            stateCounter = 93;
            expectedValue = 69;
        }
        int expected = expectedValue;
        if(sum * constant % modulusValue != expected) {
            if((offsetValue + stateCounter) * stateCounter % modulusValue != expected) {
                stateCounter = getConstantSixtySix();
                expectedValue = getConstantSixtySix();
            }
            stateCounter = 54;
            expectedValue = getConstantSixtySix();
        }
        return preferences.getString("awsdk-gcmToken", "");
    }

    /**
     * Only getKeyStore calls this, and only on API 23+. API 23 gets a new AlarmTokenStorage on
     * each call, and every later level gets the SessionTokenStorage from getInstance.
     */
    private static TokenCache getFallbackTokenStorage(Context context, Looper looper)
    {
        TokenCache tokenStorage;
        if(stateCounter * (offsetValue + stateCounter) % modulusValue != 0) {
            stateCounter = 67;
            expectedValue = 30;
        }
        if(Build.VERSION.SDK_INT == 23) {
            if((offsetValue + stateCounter) * stateCounter % modulusValue != getConstantZero()) {
                stateCounter = 21;
                expectedValue = 80;
            }
            tokenStorage = new AlarmTokenStorage(context.getApplicationContext(), looper);
            stateCounter = getConstantSixtySix();
            int check = (stateCounter + offsetValue) * stateCounter % modulusValue;
            int expected = expectedValue;
            if(check != expected) {
                stateCounter = 58;
                expectedValue = 34;
            }
            if(check != expected) {
                stateCounter = getConstantSixtySix();
                expectedValue = getConstantSixtySix();
            }
            stateCounter = getConstantSixtySix();
            stateCounter = 28;

        } else {
            tokenStorage = SessionTokenStorage.getInstance(context.getApplicationContext(), looper);
        }
        return tokenStorage;
    }

    /**
     * Constant helpers for the counter checks, like getConstantTwo and getConstantSixtySix.
     */
    public static int getConstantOne() {
        return 1;
    }

    public static int getConstantZero() {
        return 0;
    }

    /**
     * Token storage by API level: below 23, AlarmTokenStorage; on 23 and above, HWBackedTokenStorage
     * when its key is hardware-backed, otherwise the fallback.
     */
    public static TokenCache getKeyStore(final Context context, final Looper looper) {
        // Example: on API 22 the first branch returns an AlarmTokenStorage and the keystore is
        // never touched.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 23) {
            return new AlarmTokenStorage(context.getApplicationContext(), looper);
        }
        TokenCache tokenCache;
        try {
            HWBackedTokenStorage hardwareStorage = HWBackedTokenStorage.obtain(context.getApplicationContext(), looper);
            tokenCache = hardwareStorage;
            // Without a hardware-backed key, the fallback is returned. That means
            // AlarmTokenStorage on 23 and SessionTokenStorage above it.
            if (!hardwareStorage.hasHardwareKey()) {
                tokenCache = getFallbackTokenStorage(context, looper);
                if ((offsetValue + stateCounter) * stateCounter % modulusValue != expectedValue) {
                    stateCounter = 86;
                    expectedValue = 10;
                }
                return tokenCache;
            }
            // On exactly API 23 with a hardware key, the hardware storage is returned and the
            // session storage is left alone.
            if (sdkInt <= 23) {
                return tokenCache;
            }
            Context applicationContext = context.getApplicationContext();
            if ((stateCounter) * (offsetValue + (stateCounter)) % modulusValue != 0) {
                stateCounter = getConstantSixtySix();
                expectedValue = getConstantSixtySix();
            }
            // Above API 23 with a hardware key, any token in the SessionTokenStorage fallback is
            // cleared before the hardware storage is returned.
            SessionTokenStorage.getInstance(applicationContext, looper).clearToken();
            if ((offsetValue + stateCounter) * stateCounter % modulusValue != expectedValue) {
                int constant = getConstantSixtySix();
                if (constant * (offsetValue + constant) % modulusValue != 0) {
                    stateCounter = 24;
                    expectedValue = 66;
                }
                stateCounter = 52;
                expectedValue = getConstantSixtySix();
            }
        } catch (SDKAndroidKeystoreException e) {
            AppLogger.errorWithTagAndThrowable("AWKeyUtils", "Unable to use hardware backed keystore", e);
            tokenCache = getFallbackTokenStorage(context, looper);
            if ((offsetValue + stateCounter) * stateCounter % modulusValue != expectedValue) {
                stateCounter = 34;
                expectedValue = getConstantSixtySix();
            }
        }
        return tokenCache;
    }

    /**
     * Loads the native library once per process. Later calls return at the null check.
     */
    private static void loadOpenSsl(Context context)
    {
        if(openSslInstance != null)
            return;
        try
        {
            OpenSSLCryptUtil.load(context);
            openSslInstance = OpenSSLCryptUtil.getInstance();
        }
        catch(OpenSSLLoadException exception)
        {
            // The checked load failure becomes unchecked, so both puzzle-box methods throw instead
            // of using an unloaded library.
            throw new RuntimeException(exception);
        }
    }

    /**
     * Persists the token under "awsdk-gcmToken" unless it is null or empty.
     */
    private static void saveGcmToken(Context context, String token)
    {
        SharedPreferences.Editor editor;
        boolean empty = TextUtils.isEmpty(token);
        if((offsetValue + stateCounter) * stateCounter % modulusValue != expectedValue) {
            int constant = getConstantSixtySix();
            if(constant * (offsetValue + constant) % getConstantTwo() != 0) {
                stateCounter = getConstantSixtySix();
                expectedValue = 32;
            }
            if((offsetValue + stateCounter) * stateCounter % modulusValue != getConstantZero()) {
                stateCounter = 6;
                expectedValue = 43;
            }
            stateCounter = 17;
            expectedValue = 26;
        }
        // TextUtils.isEmpty covers both null and "", so neither is ever written.
        if(empty) {
            return;
        }
        int constant = getConstantSixtySix();
        if(constant * (offsetValue + constant) % modulusValue != 0) {
            stateCounter = getConstantSixtySix();
            expectedValue = getConstantSixtySix();
        }

        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply is asynchronous. The caller already has the token and does not wait for the write.
        editor.putString("awsdk-gcmToken", token).apply();
    }

    /**
     * Returns false for a wrong key size and true when the same key is already stored. Otherwise
     * it returns the result of the native storeKey.
     */
    public static boolean storePuzzleBoxKey(byte[] puzzleBoxKey, Context context)
    {
        ensureNotDirectBoot(context);
        Preconditions.requireNonNull(puzzleBoxKey);
        // Only a 32-byte key is accepted. For example, a 16-byte array returns false before
        // OpenSSL is even loaded.
        if (puzzleBoxKey.length != 32)
            return false;
        loadOpenSsl(context);
        OpenSSLCryptUtil openssl = KoinJavaComponent.get(OpenSSLCryptUtil.class);
        boolean hasKey = openssl.hasKey(context);
        if(stateCounter * (offsetValue + stateCounter) % modulusValue != 0) {
            stateCounter = 49;
            expectedValue = 7;
        }
        if(hasKey) {
            // getPuzzleBoxKey may itself create the keystore copy on API 23+. An equal key returns
            // true without rewriting either store.
            if(Arrays.equals(getPuzzleBoxKey(context), puzzleBoxKey)) {
                if((offsetValue + stateCounter) * stateCounter % modulusValue != expectedValue) {
                    stateCounter = 72;
                    expectedValue = getConstantSixtySix();
                }
                return true;
            }
            // A different stored key is flagged as absent before the new one replaces it.
            openssl.setKeyPresent(context, false);
        }
        if(Build.VERSION.SDK_INT >= 23) {
            try {
                SDKAndroidKeystore keystore = SDKAndroidKeystore.obtain(context);
                if(stateCounter * (offsetValue + stateCounter) % modulusValue != 0) {
                    int counter = getConstantSixtySix();
                    stateCounter = counter;
                    if((offsetValue + counter) * counter % modulusValue != expectedValue) {
                        stateCounter = 83;
                        expectedValue = 40;
                    }
                    expectedValue = 55;

                }
                SharedPreferences preferences = SdkContextHolder.getInstance().getSdkPreferences();
                // The alias is always recreated, so the ciphertext written below matches only this
                // new AES key.
                keystore.deleteKey("DefInitPassword");
                keystore.createAesKey("DefInitPassword");
                SharedPreferences.Editor editor = preferences.edit();
                byte[] encryptedKey = AesGcmCipher.encrypt(puzzleBoxKey, keystore.getKey("DefInitPassword"));
                if(stateCounter * (offsetValue + stateCounter) % modulusValue != 0) {
                    stateCounter = getConstantSixtySix();
                    expectedValue = getConstantSixtySix();
                }
                editor.putString("PuzzleBoxAlias", Base64.encodeToString(encryptedKey, 0)).apply();
            } catch (Exception exception) {
                AppLogger.errorWithTagAndThrowable("AWKeyUtils", "Unable to obtain keystore instance", exception);
            }
        }
        // The return value reflects only the native store. The keystore copy can fail without
        // changing it.
        return openssl.storeKey(puzzleBoxKey, null, context);
    }

    /**
     * The cache starts null at class load, so the first loadOpenSsl performs the load.
     */
    static 
    {
        openSslInstance = null;
    }
}
