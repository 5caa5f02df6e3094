/*
 * Exposes a set of named SQLite tables to other callers as an Android content provider under the
 * authority "<package name>.securepreferences". Each request URI is matched to an integer code,
 * and that code also indexes tableNames to pick the table. Each data call first checks that the
 * SDK is ready and that the calling package passes PackageTrustCache. It then routes the call
 * either to the secure database from DatabaseFactory or to the injected UnSecureDB. onCreate must
 * run before any other call, because it registers every URI and creates the caller verifier and
 * package manager that the other methods use.
 */
package com.lanrilor.storage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.storage.databases.DatabaseAccess;
import com.lanrilor.storage.databases.DatabaseFactory;
import com.lanrilor.storage.databases.UnSecureDB;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageTrustCache;
import com.lanrilor.util.ReportAdapterUtils;
import kotlin.Lazy;

/**
 * This class will be used as a broker for store and retrieve data.
 */

public class PreferencesProvider extends ContentProvider
{

    //tables names
    // keep in mind all the integers are indexes into the table names.
    private static final String SDK_SETTINGS_TABLE = "sdkSettingsTable";
    private static final String APP_SETTINGS_TABLE = "appSettingsTable";

    private static final String CREDENTIAL_TABLE = "credentialTable";
    private static final String PER_APP_DATA_USAGE_TABLE = "perAppDataUsageTable";

    private static final String PER_APP_DATA_USAGE_TABLE_TEMP = "perAppDataUsageTempTable";
    /**
     * Path for the wipe request: it maps to CLEAR_ALL and names no table, and only delete acts on
     * it.
     */
    public static final String CLEAR_SHARED_PREFERENCE = "clearSharedPreference";


    ////Unsecure table names
    public static final String CERT_PINNING_HOST = "CertificatePinningHost";
    public static final String CERT_PINNING_KEYS = "CertificatePinningKeys";
    public static final String REVOCATION_STATUS = "RevocationStatus";
    public static final String CLIENT_TLS_TABLE = "ClientTLSAuthStorageSchema";
    public static final String AWKEYSTORE_TABLE = "AWKeyStoreTable";
    /**
     * Despite its table name, this table is read and written through UnSecureDB (see the SECURE_PK
     * cases in insert and query).
     */
    public static final String SECURE_PRIVATE_KEY_TABLE = "SQLCipherRawKey";
    public static final String CERTIFICATE_TABLE = "certificateTable";
    public static final String CERTIFICATE_USAGE_TABLE = "certificateUsageTable";
    public static final String SCEP_INFO_TABLE = "scepEnrollmentInfoTable";


    /**
     * Static and created empty; it matches nothing until onCreate registers the paths for this
     * package's authority.
     */
    private static final UriMatcher uriMatcher;
    private static final int SDK_SETTINGS = 0;
    private static final int APP_SETTINGS = 1;
    private static final int CREDENTIAL = 2;
    private static final int PER_APP_DATA_USAGE = 3;
    private static final int PER_APP_DATA_USAGE_TEMP = 4;
    /**
     * Code 5 has a null slot in tableNames, so it must never reach a tableNames lookup; delete
     * handles it before any switch.
     */
    private static final int CLEAR_ALL = 5;
    /**
     * Codes 6 and 9 are never registered with the matcher, so their tableNames slots
     * ("clipboardTable" and null) are never read by these methods.
     */
    private final static int CERT_PINNING_HOST_ID = 7;
    private final static int CERT_PINNING_KEYS_ID = 8;
    private final static int REVOCATION_STATUS_ID = 10;
    private final static int CLIENTAUTH_TABLE = 11;
    private final static int AWKEYSTORE = 12;
    private final static int SECURE_PK = 13;
    private final static int CERTIFICATE = 14;
    private final static int CERTIFICATE_USAGE = 15;
    private final static int SCEP_INFO = 16;

    /**
     * Passed to DatabaseFactory.getDatabase by getTable to select the secure database for every
     * secure-table case.
     */
    private static final int CONTENT_TYPE_SECURE_DB = 1;

    /**
     * Position must equal the matcher code. For example, a URI ending in "credentialTable" matches
     * code 2, and tableNames[2] is "credentialTable". Adding a table means appending its name at
     * the index equal to its new code.
     */
    private static final String[] tableNames = {SDK_SETTINGS_TABLE, APP_SETTINGS_TABLE,
            CREDENTIAL_TABLE, PER_APP_DATA_USAGE_TABLE, PER_APP_DATA_USAGE_TABLE_TEMP,
            null,
            "clipboardTable",
            CERT_PINNING_HOST, CERT_PINNING_KEYS,
            null,
            REVOCATION_STATUS, CLIENT_TLS_TABLE,AWKEYSTORE_TABLE,
            SECURE_PRIVATE_KEY_TABLE,CERTIFICATE_TABLE,
            CERTIFICATE_USAGE_TABLE, SCEP_INFO_TABLE};

    /**
     * Cached from getContext() in onCreate and passed to the factory and the caller-package
     * lookup.
     */
    private Context context;
    /**
     * Koin injection returns a Lazy, so the UnSecureDB instance is resolved on the first
     * getValue() call, not when the provider is built.
     */
    private final Lazy<UnSecureDB> unSecureDb = org.koin.java.KoinJavaComponent.inject(UnSecureDB.class);
    /**
     * Null until onCreate runs; every data method dereferences it.
     */
    private PackageTrustCache callerVerifier = null;
    private PackageManager packageManager = null;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * Returns the number of rows removed. It returns 1 after a full wipe, and -1 when the SDK is
     * not ready or the caller is refused, so callers can tell a refusal from a delete that matched
     * 0 rows.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int deleted;

        // Matching happens before any check here, so an unknown URI throws
        // IllegalArgumentException even for a caller that would be refused.
        int matchedUri = matchUri(uri, "delete");
        // The wipe runs whatever the SDK's state (it also follows the SDK's reset), but only for a trusted caller.
        if (matchedUri == CLEAR_ALL) {
            if(!callerVerifier.isTrusted(callerVerifier.getCallingPackageName(context),packageManager, getContext())) {
                AppLogger.errorWithTag("PreferenceProvider","Unauthorized Access");
                return -1;
            }
            AppLogger.debugWithTag("PreferenceProvider", "PreferenceProvider->delete : clear data!!");
            clearAllData();
            // Reports 1 for the wipe whatever the amount of data removed;
            // DatabaseFactory.deleteAll does the actual clearing.
            return 1;
        }

        // Placed after the wipe branch so that clearing still works while the SDK is idle or has
        // no key.
        if(!isSdkReady()) {
            AppLogger.warnWithTag("PreferenceProvider", "sdk not initialized delete returning -1 from provider");
            return -1;
        }

        String callerPackage = callerVerifier.getCallingPackageName(context);
        if(!callerVerifier.isTrusted(callerPackage,packageManager, getContext())) {
            AppLogger.errorWithTag("PreferenceProvider","Unauthorized Access");
            return -1;
        }

        switch (matchedUri) {
            case SDK_SETTINGS:
            case APP_SETTINGS:
            case CREDENTIAL:
            case PER_APP_DATA_USAGE:
            case PER_APP_DATA_USAGE_TEMP:
            case AWKEYSTORE:
            case CERTIFICATE:
            case CERTIFICATE_USAGE:
            case SCEP_INFO:
                {
                    // Secure tables go through the DatabaseAccess wrapper, which takes the table
                    // name plus the raw where clause and arguments.
                    DatabaseAccess databaseAccess = getTable(CONTENT_TYPE_SECURE_DB);
                    deleted = databaseAccess.delete(tableNames[matchedUri], where, whereArgs);
                }
                break;

            case CERT_PINNING_HOST_ID:
            case CERT_PINNING_KEYS_ID:
            case REVOCATION_STATUS_ID:
            case CLIENTAUTH_TABLE:
                {
                    // Unsecure tables are deleted directly on the writable database of
                    // UnSecureDB's open helper.
                    deleted = unSecureDb.getValue().getOpenHelper().getWritableDatabase()
                            .delete(tableNames[matchedUri], where, whereArgs);
                }
                break;
            default:
                // A SECURE_PK URI is not among the cases above, so a delete on that table also
                // ends here and throws.
                throw new UnsupportedOperationException("Not yet implemented");
        }
        return deleted;
    }

    /**
     * UriMatcher returns NO_MATCH (-1) for a URI it does not know, and this method turns any
     * negative result into IllegalArgumentException. Callers therefore only ever see registered
     * codes.
     */
    private int matchUri(Uri uri, String tag){
        int matchedUri = uriMatcher.match(uri);
        if (matchedUri < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return matchedUri;
    }

    private void clearAllData() {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        factory.deleteAll(context);
    }

    /**
     * Returns the database the factory holds for the given type. In this class the type is always
     * CONTENT_TYPE_SECURE_DB.
     */
    private DatabaseAccess getTable(int type) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        return factory.getDatabase(context, type);
    }

    /**
     * Unlike the data methods, this method runs no readiness or caller check, because it only maps
     * a URI to a fixed MIME string.
     */
    @Override
    public String getType(Uri uri) {
        switch (matchUri(uri, "getType")) {
            case SDK_SETTINGS:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.sdkSettingsTable";
            case APP_SETTINGS:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.appSettingsTable";
            case CREDENTIAL:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.credentialTable";
            case PER_APP_DATA_USAGE:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.perAppDataUsageTable";
            case PER_APP_DATA_USAGE_TEMP:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.perAppDataUsageTempTable";
            case CERT_PINNING_HOST_ID:
            case CERT_PINNING_KEYS_ID:
            case REVOCATION_STATUS_ID:
            case CLIENTAUTH_TABLE:
                //unsecureDB does not have an associated type.
                return null;
            case AWKEYSTORE:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.awKeyStoreTable";

            case CERTIFICATE:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.certificateTable";
            case CERTIFICATE_USAGE:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.certificateUsageTable";
            case SCEP_INFO:
                return "vnd.android.cursor.item/vnd.com.lanrilor.core.scepEnrollmentInfoTable";
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if(!isSdkReady()) {
            AppLogger.warnWithTag("PreferenceProvider", "sdk not initialized insert returning null from provider");
            return null;
        }
        String callerPackage = callerVerifier.getCallingPackageName(context);
        if(!callerVerifier.isTrusted(callerPackage,packageManager, getContext())) {
            AppLogger.errorWithTag("PreferenceProvider","Unauthorized Access");
            ReportAdapterUtils
                    .reportPreferenceErrors(getContext().getApplicationContext(), PreferenceErrorListener.PreferenceErrorCode.INSERTION_FAIL, "Unauthorized Access");

            return null;
        }

        // Stays -1 unless a branch overwrites it, and the check after the switch treats -1 as
        // failure.
        long id = -1;
        Uri itemUri = null;
        int matchedUri = matchUri(uri, "insert");

        switch (matchedUri) {
            case SDK_SETTINGS:
            case APP_SETTINGS:
            case CREDENTIAL: {

                // The settings and credential tables use insertOrReplace, while the other secure
                // tables use plain insert through the same wrapper.
                id = getTable(CONTENT_TYPE_SECURE_DB)
                .insertOrReplace(tableNames[matchedUri],
                        "foo", values);
            }
            break;
            case PER_APP_DATA_USAGE:
            case PER_APP_DATA_USAGE_TEMP:
                {
                id = getTable(CONTENT_TYPE_SECURE_DB).insert(tableNames[matchedUri],
                        "foo", values);
            }
            break;
            case CERT_PINNING_HOST_ID:
            case CERT_PINNING_KEYS_ID:
            case REVOCATION_STATUS_ID:
            case CLIENTAUTH_TABLE:
            case SECURE_PK:
                {
                // Unsecure tables, including SECURE_PK, are inserted through UnSecureDB's writable
                // database.
                id = unSecureDb.getValue().getOpenHelper().getWritableDatabase()
                        .insert(tableNames[matchedUri], 0, values);
            }
            break;
            case AWKEYSTORE: {
                id = getTable(CONTENT_TYPE_SECURE_DB).insert(tableNames[matchedUri],
                        "foo", values);
            }
            break;

            case CERTIFICATE:
            case CERTIFICATE_USAGE:
            case SCEP_INFO:
                id = getTable(CONTENT_TYPE_SECURE_DB).insert(tableNames[matchedUri],
                        "foo", values);
                break;
            default:
                ReportAdapterUtils.reportPreferenceErrors(getContext().getApplicationContext(), PreferenceErrorListener.PreferenceErrorCode.INSERTION_FAIL, "Not Supported Query");
                throw new UnsupportedOperationException("Not yet implemented");
        }

        // For example, id 42 on a ".../credentialTable" URI gives ".../credentialTable/42".
        // Observers of that URI are notified, and only on success.
        if (id != -1) {
            itemUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(itemUri, null);
        } else {
            ReportAdapterUtils
                    .reportPreferenceErrors(getContext().getApplicationContext(), PreferenceErrorListener.PreferenceErrorCode.INSERTION_FAIL, "Insertion id failed: "+ id);
        }

        return itemUri;
    }

    /**
     * Both parts must hold. Because && short-circuits, the crypto store is asked for a key only
     * after the state is known not to be IDLE.
     */
    private boolean isSdkReady() {
        // Ready once the SDK has left the idle state and the crypto store holds a key.
        return  (SDKContext.State.IDLE != SdkContextHolder.getSdkContext().getState() && SdkContextHolder.getSdkContext().getCryptoStore().hasKey());
    }

    /**
     * Runs once when the provider starts. It fills the shared matcher, then creates the verifier
     * and caches the package manager that the trust checks need.
     */
    @Override
    public boolean onCreate() {
        context = getContext();
        String authority = context.getPackageName() + ".securepreferences";
        uriMatcher.addURI(authority, SDK_SETTINGS_TABLE, SDK_SETTINGS);
        uriMatcher.addURI(authority, APP_SETTINGS_TABLE, APP_SETTINGS);
        uriMatcher.addURI(authority, CREDENTIAL_TABLE, CREDENTIAL);
        uriMatcher.addURI(authority, CLEAR_SHARED_PREFERENCE, CLEAR_ALL);
        uriMatcher.addURI(authority, PER_APP_DATA_USAGE_TABLE, PER_APP_DATA_USAGE);
        uriMatcher.addURI(authority, PER_APP_DATA_USAGE_TABLE_TEMP, PER_APP_DATA_USAGE_TEMP);
        uriMatcher.addURI(authority, CERT_PINNING_HOST, CERT_PINNING_HOST_ID);
        uriMatcher.addURI(authority, CERT_PINNING_KEYS, CERT_PINNING_KEYS_ID);
        uriMatcher.addURI(authority, REVOCATION_STATUS, REVOCATION_STATUS_ID);
        uriMatcher.addURI(authority, CLIENT_TLS_TABLE, CLIENTAUTH_TABLE);
        uriMatcher.addURI(authority, AWKEYSTORE_TABLE, AWKEYSTORE);
        uriMatcher.addURI(authority, SECURE_PRIVATE_KEY_TABLE, SECURE_PK);
        uriMatcher.addURI(authority, CERTIFICATE_TABLE, CERTIFICATE);
        uriMatcher.addURI(authority, CERTIFICATE_USAGE_TABLE, CERTIFICATE_USAGE);
        uriMatcher.addURI(authority, SCEP_INFO_TABLE, SCEP_INFO);

        callerVerifier = new PackageTrustCache();
        packageManager = context.getPackageManager();
        return true;
    }

    /**
     * Returns a cursor over the matched table. It returns null when the SDK is not ready or the
     * caller is refused, and refused callers are also reported as QUERY_FAIL.
     */
    @Override
    public Cursor query(Uri uri, String[] selectedColumns, String where, String[] whereArgs,
                    String sortOrder) {
        if(!isSdkReady()) {
            AppLogger.warnWithTag("PreferenceProvider", "sdk not initialized returning query null from provider");
            return null;

        }

        String callerPackage = callerVerifier.getCallingPackageName(context);
        if(!callerVerifier.isTrusted(callerPackage,packageManager, getContext())) {
            AppLogger.errorWithTag("PreferenceProvider","Unauthorized Access");
            ReportAdapterUtils
                    .reportPreferenceErrors(getContext().getApplicationContext(), PreferenceErrorListener.PreferenceErrorCode.QUERY_FAIL, "Unauthorized Access");
            return null;
        }

        Cursor results;
        int matchedUri = matchUri(uri, "query");
        switch (matchedUri) {
            case SDK_SETTINGS:
            case APP_SETTINGS:
            case CREDENTIAL: {
                results = getTable(CONTENT_TYPE_SECURE_DB).query(tableNames[matchedUri],
                        selectedColumns, where, whereArgs, null, null, sortOrder);
            }
            break;
            case PER_APP_DATA_USAGE:
            case PER_APP_DATA_USAGE_TEMP:
                {
                results = getTable(CONTENT_TYPE_SECURE_DB).query(tableNames[matchedUri],
                        selectedColumns, where, whereArgs, null, null, sortOrder);
            }
            break;
            case CERT_PINNING_HOST_ID:
            case CERT_PINNING_KEYS_ID:
            case REVOCATION_STATUS_ID:
            case CLIENTAUTH_TABLE: {
                // Builds the SELECT text with DISTINCT off and no group-by, having or limit. The
                // where clause stays parameterised, and whereArgs are passed separately to
                // UnSecureDB.query for binding.
                String query = SQLiteQueryBuilder.buildQueryString(
                        false, tableNames[matchedUri], selectedColumns, where, null, null, sortOrder, null);
                results = unSecureDb.getValue().query(query,
                        whereArgs);
            }
            break;
            case AWKEYSTORE: {
                results = getTable(CONTENT_TYPE_SECURE_DB).query(tableNames[matchedUri],
                        selectedColumns, where, whereArgs, null, null, sortOrder);
            }
            break;
            // The private-key table is read through UnSecureDB with the same built query string as
            // the other unsecure tables.
            case SECURE_PK: {
                String query = SQLiteQueryBuilder.buildQueryString(
                        false, tableNames[matchedUri], selectedColumns, where, null, null, sortOrder, null);
                results = unSecureDb.getValue().query(query,
                        whereArgs);
            }
            break;
            case CERTIFICATE: case CERTIFICATE_USAGE: case SCEP_INFO: {
                // All remaining secure tables go through the wrapper's query, with group-by and
                // having always null.
                results = getTable(CONTENT_TYPE_SECURE_DB).query(tableNames[matchedUri],
                        selectedColumns, where, whereArgs, null, null, sortOrder);
            }
            break;
            default:
                // Report an unsupported query code as QUERY_FAIL before throwing; a SECURE_PK code
                // never reaches here because it has its own case above.
                ReportAdapterUtils
                        .reportPreferenceErrors(getContext().getApplicationContext(), PreferenceErrorListener.PreferenceErrorCode.QUERY_FAIL, "Not Supported Query");
                throw new UnsupportedOperationException("Not yet implemented");
        }


        return results;
    }

    /**
     * Returns the number of rows changed, or -1 when the SDK is not ready or the caller is
     * refused; unlike insert and query, a refusal here is only logged, not reported.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        if(!isSdkReady()) {
            AppLogger.warnWithTag("PreferenceProvider", "sdk not initialized update returning -1 from provider");
            return -1;
        }

        String callerPackage = callerVerifier.getCallingPackageName(context);
        if(!callerVerifier.isTrusted(callerPackage,packageManager, getContext())) {
            AppLogger.errorWithTag("PreferenceProvider","Unauthorized Access");
            return -1;
        }

        int updated;
        // Matching happens after both checks, so an unknown URI from a refused caller gets -1
        // instead of an exception.
        int matchedUri = matchUri(uri, "insert");
        switch (matchedUri) {
            case SDK_SETTINGS:
            case APP_SETTINGS:
            case CREDENTIAL: {
                updated = getTable(CONTENT_TYPE_SECURE_DB).update(tableNames[matchedUri],
                        values, where, whereArgs);
                break;
            }

            case PER_APP_DATA_USAGE:

            case PER_APP_DATA_USAGE_TEMP:

            case AWKEYSTORE:
            case CERTIFICATE:
            case CERTIFICATE_USAGE:
            case SCEP_INFO:
            {
                updated = getTable(CONTENT_TYPE_SECURE_DB).update(tableNames[matchedUri],
                        values, where, whereArgs);

            }
            break;

            case CERT_PINNING_HOST_ID:
            case CERT_PINNING_KEYS_ID:
            case REVOCATION_STATUS_ID:
            case CLIENTAUTH_TABLE:
            {
                // Unsecure tables are updated on UnSecureDB's writable database. A SECURE_PK URI
                // has no case in this switch and reaches the default.
                updated = unSecureDb.getValue().getOpenHelper().getWritableDatabase()
                        .update(tableNames[matchedUri], 0, values, where, whereArgs);
            }
            break;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }

        // Holds the row count from whichever database handled the table; the secure and unsecure
        // paths share no transaction.
        return updated;
    }

}
