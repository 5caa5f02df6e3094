package com.lanrilor.storage.databases;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.app.ProcessUtilsKt;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.CharsetConverter;
import com.lanrilor.util.RandomGenerator;
import com.lanrilor.util.ReportAdapterUtils;

import app.db.IcuDatabaseOpener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

/**
 * This class does the following tasks
 * Generate a new db secret
 * Decrypt an existing db secret
 * Re-encrypt a db secret for the backup file
 * Backup and restore the db secret
 * Return the raw db secret
 */
@Deprecated
class ComplianceTasks
{
	private static final String TAG = "DBPassword";

	private static final String BACKUP_FILE_NAME = "awsdk_backup.txt";

    // Compared against the digest of the first 8 bytes of a stored hash
    private final byte verificationMarker[] = {
			(byte) 148,26,(byte) 127,(byte) 143,(byte) 178,(byte) 250,51,(byte) 237,(byte) 184,
            106,(byte) 255,35,(byte) 224,10,44,120,(byte) 223,(byte) 187,63,
            (byte) 253,(byte) 220,103,13,(byte) 170,(byte) 148,95,69,(byte) 190,77,61,(byte) 159,51
	};
	private final WeakReference<SharedPreferences> preferencesRef;
	private final WeakReference<Context> contextRef;

	private char[] password;

	ComplianceTasks(Context context, SharedPreferences preferences) {
		contextRef = new WeakReference<>(context.getApplicationContext());
		preferencesRef = new WeakReference<>(preferences);
	}

	/**
	 * Creates a new random database secret.
	 * @return - The char array of the freshly generated secret.
	 */
	private char[] generatePassword()
	{
		AppLogger.debugWithTag(TAG, "generateDBPassword");
		ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.DB_PASSWORD_GENERATED, "New DB Password generated");
		char[] rawPassword = CharsetConverter.toIsoChars(RandomGenerator.generateRandomBytesWithInit(contextRef.get(),
                (byte) 16));
		SecureWiper.protectChars(rawPassword, 100);
		return rawPassword;
	}

	private CryptoStore getCipher() {
		return SdkContextHolder.getSdkContext().getCryptoStore();
	}

	/**
	 * Reads the stored database secret, recovering it from the backups or generating a new one when needed.
	 * @return - The active database secret.
	 */
	private char[] resolvePassword(final CryptoStore cipher)
	{
        // Reads the primary copy; on decode or decryption failure readStoredPassword yields null
        // rather than throwing, so the recovery paths below run.
        password = readStoredPassword(preferencesRef.get().getString("dbHashcode", null));
		// Backup recovery is attempted only when a database file exists, since without one there
		// is nothing a lost secret could lock out.
		if (ArrayUtils.isEmpty(password) && IcuDatabaseOpener.databaseExists(contextRef.get())) {
            ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.DB_EXIST_PASS_NULL,
                    "readDBPassword returns null");

			// Recover DB hashcode from encrypted copy
            password = recoverPasswordFromBackup();
		}

        if (ArrayUtils.isEmpty(password)) {

			// A non-empty stored value that still failed to decrypt is reported separately from a
			// plain missing value.
			if (hasStoredPassword()) {
				ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.FAILED_TO_DECRYPT_EXISTED_DB_PASS);
			}
			// Restore failed. Generate new key and delete existing DB
			AppLogger.infoWithTag(TAG, "delete : DB password is null deleting db file and recreating password");
			// An existing database encrypted with the unrecoverable secret cannot be opened with
			// the new one, so it is removed before a secret is generated.
			if(IcuDatabaseOpener.databaseExists(contextRef.get())) {
				contextRef.get().deleteDatabase("awsdk.db");
				AppLogger.infoWithTag(TAG, "SDKDBPassword->syncDBPassword : DB password is null deleting db file and recreating password");
				ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.DB_EXIST_PASS_NULL);
			}

            // Generate DB password
            password = generatePassword();

            // Persisting immediately keeps the primary copy, the preference copy and the backup
            // file in step with the new secret.
            storePassword(cipher, password);
        } else {

			// Recreates the backup file from the current secret when it has been removed, so a
			// later loss of the preferences can still be recovered.
			File file = new File(contextRef.get().getFilesDir(), BACKUP_FILE_NAME);
			if (!file.exists()) {
				byte[] encryptedDBKey = getCipher().encryptPayload(CharsetConverter.toIsoBytes(password));
				writeBackupFile(encryptedDBKey);
			}
		}

		return password;
	}

    private char[] readStoredPassword(String encHash)
	{
		AppLogger.debugWithTag(TAG, "readDBPassword");

        char[] keyStoredinDB = null;
		try {
			byte[] verificationBytes = new byte[8];
			// The first 8 decoded bytes select the format; a value shorter than 8 bytes or malformed
			// base64 throws, and the handler below treats that like a missing value.
			System.arraycopy(Base64.decode(encHash, 0), 0, verificationBytes, 0, 8);
			byte[] decBytes = OpenSSLCryptUtil.getInstance().digest(verificationBytes);
			// A matching digest marks a stored value whose decoded bytes are passed whole to
			// decryptPayload; any other value goes through decryptString.
			if (Arrays.equals(decBytes, verificationMarker)) {
					keyStoredinDB = CharsetConverter.toIsoChars(getCipher().decryptPayload(Base64.decode(encHash, 0)));
				} else {
					keyStoredinDB = getCipher().decryptString(encHash).toCharArray();
				}
		} catch (NullPointerException | IllegalArgumentException | IndexOutOfBoundsException e) {
			AppLogger.error("Failed to get db pass");
		}

		if (keyStoredinDB != null) SecureWiper.protectChars(keyStoredinDB, 100);
		return keyStoredinDB;
	}

	private void storePassword(final CryptoStore cipher, final char[] dbPassword) {
		AppLogger.debugWithTag(TAG, "saveDBPassword");
        Context context = contextRef.get();
        // The process check only reports; storing still goes ahead outside the app process.
        if(!ProcessUtilsKt.isProcessRunning(context, context.getPackageName())) {
            ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.NOT_IN_APP_PROCESS);
        }
		if (ArrayUtils.isEmpty(dbPassword)) {
			throw new PreferenceException("db pass is empty from random generator in secure pref, no recovery failing");
		}
		// The same encoded bytes are written to both preference keys and to the backup file, so
		// any one of the three can restore the secret.
		byte[] encryptedDBKey = cipher.encryptPayload(CharsetConverter.toIsoBytes(dbPassword));
		SecureWiper.protectBytes(encryptedDBKey, 100);
		//force commit
		SharedPreferences.Editor prefEditor = preferencesRef.get().edit();
		prefEditor.putString("dbHashcode", Base64.encodeToString(encryptedDBKey, 0));
		// Store a copy at another location
		prefEditor.putString("awsdk_copy_key", Base64.encodeToString(encryptedDBKey, 0));
		// commit is used instead of apply so a failed write surfaces before the backup file is
		// written and the secret is handed out.
		boolean hashStored = prefEditor.commit();

		if (!hashStored) {
			throw new PreferenceException("failed to store db pass for secure pref, no recovery failing");
		} else {
			writeBackupFile(encryptedDBKey);
		}
	}

    private char[] syncPassword()
    {
		AppLogger.debugWithTag(TAG, "syncDBPassword");
		// Resolution runs inside the crypto store's execute so reading, recovering and storing all
		// use the same cipher instance.
		return getCipher().runLocked(cipher -> resolvePassword(cipher));
	}

	private char[] recoverPasswordFromBackup() {
		String encHash = null;

		Map<String, ?> preferenceValue = preferencesRef.get().getAll();
		if( preferenceValue.get("awsdk_copy_key") == null ){
            ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.UNEXPECTED_NULL_VALUE, "DB_HASHCODE_COPY not found");
        } else {
			// getString would throw ClassCastException for a non-string value, so the type is
			// checked first and such a value is treated as absent.
			if(preferenceValue.get("awsdk_copy_key").getClass().equals(String.class)) {
				encHash = preferencesRef.get().getString("awsdk_copy_key", null);
				if( TextUtils.isEmpty(encHash)){
					ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.UNEXPECTED_NULL_VALUE, "DB_HASHCODE_COPY is empty");
				}
			} else {
				ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.NO_BACKUP_FOUND, "DB_HASHCODE_COPY is not a string");
			}
		}
		// Restore from Encrypted copy
		char[] rawDbHash = readStoredPassword(encHash);
		if(rawDbHash != null){
			return rawDbHash;
		}
		ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.DECRYPTION_FAIL, "Failed to decrypt db hash from backup");
		try{
			File file = new File(contextRef.get().getFilesDir(), BACKUP_FILE_NAME);
			if(!file.exists()){
				ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.NO_BACKUP_FOUND, "No external backup found");
				return null;
			}
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
			// Backup layout starts with two 8-byte lengths: the encrypted secret, then the
			// verification block; the optional third length written by writeBackupFile is skipped
			// when present.
			long hashcodeSize = randomAccessFile.readLong();
			long verificationSize = randomAccessFile.readLong();
			if (randomAccessFile.length() > 16 + hashcodeSize + verificationSize) {
				randomAccessFile.readLong();
			}
			//Excluding long bytes for keysize & dataSize
			byte[] restoredHashcodeBytes = new byte[(int) hashcodeSize];
			randomAccessFile.read(restoredHashcodeBytes);
			rawDbHash = readStoredPassword(Base64.encodeToString(restoredHashcodeBytes, 0));
			if(rawDbHash != null){
				randomAccessFile.close();
				return rawDbHash;
			}
			// The verification block is checked only after the stored secret failed to decrypt,
			// and a mismatch is reported without restoring anything.
			byte[] restoredVerificationBytes = new byte[(int) verificationSize];
			randomAccessFile.read(restoredVerificationBytes);
			String restoredEncVerificationString = Base64.encodeToString(restoredVerificationBytes, 0);
			String restoredVerificationString = getCipher().decryptString(restoredEncVerificationString);
			if (!"LanriLor".equals(restoredVerificationString))
			{
				ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.COMPARE_MISMATCH, "Verification code does't match");
			}
			randomAccessFile.close();
		} catch(final FileNotFoundException fileNotFoundException) {
            ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.NO_BACKUP_FOUND, "Backup file is not found");
        } catch(final IOException e) {
			ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.NO_BACKUP_FOUND, "IOException: " + e.getMessage());
		}
		// Restore failed
		ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.COMPARE_MISMATCH, "Failed to recover. Return null");
		return null;
	}

	private boolean writeBackupFile(byte[] encDBKey) {
		// Save the key to a backup file in the app's files directory
        File file = null;
		RandomAccessFile writer = null;
		try{
			file = new File(contextRef.get().getFilesDir(), BACKUP_FILE_NAME);
			if(file.exists()){
				// The file is deleted first because "rw" mode would otherwise keep trailing bytes
				// of a longer earlier backup.
				file.delete();
			}
			writer = new RandomAccessFile(file, "rw");
			/*
				Layout: hashcode size, verification size, key size (only if a key exists),
				then the hashcode bytes, the verification bytes and the key bytes (only if a key exists).
			 */
			String encGILKey = CryptoStore.getStoredKeyString(contextRef.get());
			String encAWBytes = getCipher().encryptString("LanriLor");
			byte[] awVerificationEncryptionBytes = Base64.decode(encAWBytes, 0);
			// Store comparison string in the backup as well
			writer.writeLong(encDBKey.length);
			writer.writeLong(awVerificationEncryptionBytes.length);
			if (encGILKey!= null) {
				writer.writeLong(Base64.decode(encGILKey, 0).length);
			}

			writer.write(encDBKey);
			writer.write(awVerificationEncryptionBytes);
			if (encGILKey!= null) {
				writer.write(Base64.decode(encGILKey, 0));
			}
		} catch (FileNotFoundException e) {
			ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.NO_BACKUP_FOUND, "Fail to create RandomAccessFile as a backup");
		} catch(IOException io) {
			ReportAdapterUtils.reportPreferenceErrors(contextRef.get(), PreferenceErrorListener.PreferenceErrorCode.NO_BACKUP_FOUND, "Fail to write to RandomAccessFile");
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					AppLogger.errorWithTag(TAG, "Unable to Close File Writer");
				}
			}
		}
        // Write failures are reported but still return true.
        return true;
	}

	/**
	 * Returns the database secret, resolving it on first use.
	 * @return - Returns the database secret currently being used.
	 */
	public synchronized char[] getPassword()
	{
		// The secret is resolved once and cached; an empty or null cached array triggers another
		// resolution.
		if (ArrayUtils.isEmpty(password)) {
			password = syncPassword();
		}
		return password;
	}

	public boolean hasStoredPassword() {
		// An empty string counts as no stored secret, the same as an absent key.
		return !TextUtils.isEmpty(preferencesRef.get().getString("dbHashcode", ""));
	}

}
