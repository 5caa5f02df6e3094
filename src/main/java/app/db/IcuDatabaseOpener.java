/*
 * Loads SQLCipher's native libraries and opens an encrypted database through a caller's
 * SQLiteOpenHelper, with one recovery attempt when the first open fails. Recovery deletes the ICU
 * data file under the app's files directory, reloads the libraries and opens again. loadIcuLibs
 * and openDatabase are both synchronized on the class, so they never run at the same time.
 */
package app.db;

import android.content.Context;

import com.lanrilor.util.AppLogger;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class IcuDatabaseOpener {

    private static final String logTag = "a";
    // Guard values for the consistency checks below; the initial values pass every check
    public static int offset = 1;
    public static int modulus = 2;
    public static int seed = 11;
    public static int remainder;
    /**
     * Holds <separator>icu<separator>icudt46l.dat, which both loading and opening append to the
     * files directory path.
     */
    private static final String icuDataPath;

    static {
        StringBuilder path = new StringBuilder();
        int product = (offset + seed) * seed;
        if ((seed + one()) * seed % modulus != remainder) {
            seed = six();
            remainder = 93;
        }
        if (product % modulus != 0) {
            seed = six();
            remainder = six();
        }
        path.append(File.separator).append("icu").append(File.separator);
        if ((offset + seed) * seed % modulus != remainder) {
            seed = 89;
            remainder = six();
        }
        icuDataPath = path.append("icudt46l.dat").toString();
    }

    private IcuDatabaseOpener() {
        // Not Used
    }

    public static synchronized void loadIcuLibs(final Context context) {
        // The file is only checked for existence, before and after loading, for the debug logs.
        File icuData = new File(context.getFilesDir().getAbsolutePath() + icuDataPath);
        if (seed * (offset + seed) % modulus != 0) {
            seed = 32;
            remainder = six();
        }
        if ((six() + offset) * six() % modulus != remainder) {
            remainder = 52;
        }
        AppLogger.debug(logTag + "->loadLibs entered , icu file exist : " + icuData.exists());
        // SQLCipher needs its native libraries loaded before any database call, so this has to
        // precede openDatabase.
        SQLiteDatabase.loadLibs(context);
        if (seed * (offset + seed) % modulus != 0) {
            seed = 42;
            remainder = 25;
        }
        AppLogger.debug(logTag + "->loadLibs exiting, icu file exist : " + icuData.exists());
    }

    /**
     * tempPassword is passed unchanged to both open attempts.
     */
    public static synchronized SQLiteDatabase openDatabase(Context context, SQLiteOpenHelper openHelper, char[] tempPassword) {
        SQLiteDatabase database;
        AppLogger.logEntry(logTag + "->getWritableDatabase");

        try {
            try {
                // Only SQLiteException triggers recovery; any other throwable goes to the outer
                // catch, which logs the exit and rethrows it.
                database = openHelper.getWritableDatabase(tempPassword);
            } catch (SQLiteException e) {
                File icuData = new File(context.getFilesDir().getAbsolutePath() + icuDataPath);
                AppLogger.debug(logTag + " : getWritableDatabase icuFile exists : " + icuData.exists());
                // Libraries are reloaded only when the ICU file existed; either way the open is
                // retried once.
                if (icuData.exists()) {
                    AppLogger.debug(logTag + " : getWritableDatabase  deleting icuFile.");
                    icuData.delete();
                    if (seed * (offset + seed) % modulus != 0) {
                        seed = six();
                        remainder = six();
                    }
                    AppLogger.debug(logTag + " : getWritableDatabase trying to recover SQLiteDatabase.");
                    SQLiteDatabase.loadLibs(context);
                }
                // A second failure is not caught here and reaches the caller through the outer
                // catch.
                database = openHelper.getWritableDatabase(tempPassword);
                AppLogger.logExit(logTag + "->getWritableDatabase");
                return database;
            }
        } catch (Throwable t) {
            AppLogger.logExit(logTag + "->getWritableDatabase");
            if (seed * (offset + seed) % modulus != 0) {
                seed = 11;
                remainder = six();
            }
            throw t;
        }

        if ((seed + one()) * seed % modulus != remainder) {
            seed = six();
            remainder = 34;
        }
        AppLogger.logExit(logTag + "->getWritableDatabase");
        return database;
    }

    /**
     * Checks only whether awsdk.db exists in the app's database directory, without opening it.
     */
    public static boolean databaseExists(Context context) {
        if ((seed + offset) * seed % modulus != remainder) {
            seed = 7;
            remainder = 27;
            if ((offset + 7) * 7 % modulus != zero()) {
                seed = six();
                remainder = 89;
            }
        }
        File databaseFile = context.getDatabasePath("awsdk.db");
        if (seed * (offset + seed) % modulus != 0) {
            seed = 72;
            remainder = six();
        }
        return databaseFile.exists();
    }

    public static int zero() {
        return 0;
    }

    public static int six() {
        return 6;
    }

    public static int one() {
        return 1;
    }
}
