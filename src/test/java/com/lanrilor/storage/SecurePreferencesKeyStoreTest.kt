/*
 * Exercises the secure-preferences content provider and the certificate and SCEP stores built on
 * it. Setup wipes the crypto store and installs a TestSdkContext with a fixed key-store password
 * as the SDK context. It starts Koin with the compliance logger, the Room database and a
 * synchronized flag, closes handles earlier tests left open, registers the provider under the
 * package's securepreferences authority and puts AWSecurityProvider first. Tests write through the
 * provider or the stores, then read back through the provider, the Room database or the files on
 * disk. Teardown undoes the security provider, Koin and the Room singleton.
 */
package com.lanrilor.storage

import android.app.Application
import android.content.Context
import android.content.ContentValues
import android.net.Uri
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.SecureKeyStore
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.crypto.provider.AWSecurityProvider
import com.lanrilor.sdk.SynchronizedFlag
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.TestSdkContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.storage.databases.ComplianceLogger
import com.lanrilor.storage.databases.SQLiteDatabaseWrapper
import com.lanrilor.storage.databases.UnSecureDB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Security
import java.security.cert.X509Certificate

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecurePreferencesKeyStoreTest {
    private lateinit var context: Context
    private lateinit var sdk: TestSdkContext
    /**
     * A getter because context is lateinit and set only in setUp; the last path segment names the
     * table the provider works on.
     */
    private val settingsUri get() = Uri.parse("content://" + context.packageName + ".securepreferences/sdkSettingsTable")

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        OpenSSLCryptUtil.initialize(context)
        CryptoStore.wipe(context)
        sdk = TestSdkContext(context, SecureKeyStore(context, "1234".toByteArray()), TestSdkContext.allowOwnPackage(context))
        // The factory hands back this same instance every time, so a later change to sdk.sdkState
        // is seen by the provider.
        SdkContextHolder.setFactory { sdk }
        startKoin {
            modules(module {
                single<SQLiteDatabaseWrapper> { ComplianceLogger(context) }
                single { UnSecureDB.getOrCreate(context) }
                single { SynchronizedFlag() }
            })
        }
        // the database factory is one for the process: drop handles an earlier test opened
        com.lanrilor.storage.databases.DatabaseFactory.getInstance().closeAll()
        // Robolectric now routes content URIs with this authority to the provider, which is how
        // every test below reaches the databases.
        Robolectric.setupContentProvider(PreferencesProvider::class.java, context.packageName + ".securepreferences")
        // Position 1 puts it ahead of the other providers in lookups; teardown removes it by the
        // name AWSecurityProvider.
        Security.insertProviderAt(AWSecurityProvider(context), 1)
    }

    @After
    fun tearDown() {
        Security.removeProvider("AWSecurityProvider")
        stopKoin()
        // Clears the Room singleton so the next setUp's getOrCreate builds a fresh one.
        UnSecureDB.resetInstance()
    }

    @Test
    fun keyEntryGoesThroughTheSecureDatabaseAndComesBack() {
        val pkcs12 = KeyStore.getInstance("PKCS12")
        // The bundled PKCS12 resource gives one real private key and its chain under the alias
        // derived.
        javaClass.getResourceAsStream("/bradaria/authentication.p12").use { pkcs12.load(it, "derived-pass".toCharArray()) }
        val key = pkcs12.getKey("derived", "derived-pass".toCharArray()) as PrivateKey
        val chain = pkcs12.getCertificateChain("derived")

        val store = DefaultSDKKeyStore(CertificateStore(SdkContextHolder.getSdkContext()))
        // Stored under the issuer vpn with the alias client.
        store.storeEntry("vpn", SDKKeyStore.Entry.PrivateKeyEntry("client", key, chain))

        val entries = store.getEntries("vpn")!!
        assertEquals(1, entries.size)
        val entry = entries[0] as SDKKeyStore.Entry.PrivateKeyEntry
        // Round trip: the same key and first certificate come back, and awsdk.db now exists on
        // disk, so the entry went through the file-backed database.
        assertEquals(key, entry.privateKey)
        assertEquals(chain[0], entry.certificateChain[0] as X509Certificate)
        assertTrue(context.getDatabasePath("awsdk.db").exists())
    }

    @Test
    fun rawKeyIsKeptWrappedAndOpensTheDatabaseAgain() {
        val values = ContentValues().apply { put("settingsKey", "host"); put("settingsValue", "console") }
        // The insert makes the provider open its database; afterwards the SQLCipherRawKey table
        // holds exactly one row.
        context.contentResolver.insert(settingsUri, values)
        context.contentResolver.query(Uri.parse("content://" + context.packageName + ".securepreferences/SQLCipherRawKey"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.count)
        }
        // a new handle derives nothing: it reads the wrapped raw key back and opens the same file
        com.lanrilor.storage.databases.DatabaseFactory.getInstance().closeAll()
        // Restarting Koin drops its single instances, so the next query resolves them again.
        stopKoin()
        startKoin {
            modules(module {
                single<SQLiteDatabaseWrapper> { ComplianceLogger(context) }
                single { UnSecureDB.getOrCreate(context) }
                single { SynchronizedFlag() }
            })
        }
        context.contentResolver.query(settingsUri, arrayOf("settingsValue"), "settingsKey = ?", arrayOf("host"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("console", it.getString(0))
        }
    }

    @Test
    fun pinningRevocationAndTlsRowsGoToTheRoomDatabaseAndTakeUpdatesAndDeletes() {
        fun uri(table: String) = Uri.parse("content://" + context.packageName + ".securepreferences/" + table)
        val resolver = context.contentResolver
        // The three tables are written through the provider. The check below reads them straight
        // from the Room database, so these rows must land there rather than in the settings
        // database.
        resolver.insert(uri("CertificatePinningHost"), ContentValues().apply { put("host", "a.example"); put("pin_version", 1) })
        resolver.insert(uri("RevocationStatus"), ContentValues().apply {
            put("sha1Alias", "ab"); put("subject", "CN=a"); put("nextUpdate", 5L); put("revocationStatus", 0); put("nonceVerified", 1)
            put("retryCount", 0); put("responseVerification", 1); put("role", 2); put("usagePolicyErrors", 0)
        })
        resolver.insert(uri("ClientTLSAuthStorageSchema"), ContentValues().apply {
            put("alias", "a.example"); put("rotateCertB4ExpMillis", 1L); put("minCertValidityPeriodMillis", 2L); put("rotatePercentage", 3)
        })

        // Each update or delete matches exactly one row and returns 1. LIKE without wildcards acts
        // as an equality test here, apart from ignoring ASCII case.
        assertEquals(1, resolver.update(uri("RevocationStatus"), ContentValues().apply { put("revocationStatus", 1) }, "sha1Alias LIKE ?", arrayOf("ab")))
        assertEquals(1, resolver.update(uri("CertificatePinningHost"), ContentValues().apply { put("pin_version", 2) }, "host = ?", arrayOf("a.example")))
        assertEquals(1, resolver.delete(uri("ClientTLSAuthStorageSchema"), "alias = ?", arrayOf("a.example")))

        val room = org.koin.java.KoinJavaComponent.get(UnSecureDB::class.java)
        // Each joined table holds one row, so the cross join yields one row. The expected values
        // are revocationStatus 1 and pin_version 2 after the updates, and a count of 0 for the
        // deleted TLS row.
        room.query("SELECT r.revocationStatus, h.pin_version, (SELECT count(*) FROM ClientTLSAuthStorageSchema) FROM RevocationStatus r, CertificatePinningHost h", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf(1, 2, 0), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
        }
        // Reading back through the provider, the role given as the string 2 still matches the row
        // stored with the number 2.
        resolver.query(uri("RevocationStatus"), arrayOf("subject"), "role = ?", arrayOf("2"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("CN=a", it.getString(0))
        }
    }

    @Test
    fun idleSdkGetsNothingAndClearWipesBothDatabases() {
        val values = ContentValues().apply { put("settingsKey", "host"); put("settingsValue", "console") }
        context.contentResolver.insert(settingsUri, values)
        // With the shared TestSdkContext set to IDLE, the provider answers null to both query and
        // insert.
        sdk.sdkState = SDKContext.State.IDLE
        assertNull(context.contentResolver.query(settingsUri, null, null, null, null))
        assertNull(context.contentResolver.insert(settingsUri, values))

        // The clear path is a delete on clearSharedPreference. It still works while the SDK is
        // IDLE and removes both database files.
        context.contentResolver.delete(Uri.parse("content://" + context.packageName + ".securepreferences/clearSharedPreference"), null, null)
        assertFalse(context.getDatabasePath("awsdk.db").exists())
        assertFalse(context.getDatabasePath("awsdk2.db").exists())
    }

    @Test
    fun clearFromAnAppTheSdkDoesNotTrustIsRefused() {
        context.contentResolver.insert(settingsUri, ContentValues().apply { put("settingsKey", "host"); put("settingsValue", "console") })
        // Robolectric maps uid 4321 to another package name and makes it the calling uid, so the
        // clear below comes from that package.
        org.robolectric.Shadows.shadowOf(context.packageManager).setNameForUid(4321, "com.example.other")
        org.robolectric.shadows.ShadowBinder.setCallingUid(4321)

        // The refusal returns -1 instead of a row count, and the database file stays on disk.
        assertEquals(-1, context.contentResolver.delete(Uri.parse("content://" + context.packageName + ".securepreferences/clearSharedPreference"), null, null))
        assertTrue(context.getDatabasePath("awsdk.db").exists())
    }

    @Test
    fun scepEnrollmentCountsPendingAttemptsAndKeepsTheChain() {
        val store = ScepEnrollmentStore(SdkContextHolder.getSdkContext())
        val model = com.lanrilor.sdk.certificate.scep.SCEPEnrollmentDataModel.Builder("https://scep.example/x", "secret", "CN=device").build()
        // A fresh enrollment saved with false is not yet marked as stored to the key store, has 10
        // attempts remaining and no pending info.
        assertTrue(store.saveEnrollment("wifi", model, false))
        assertFalse(store.isStoredToKeystore("wifi"))
        assertEquals(10, store.getRemainingAttempts("wifi"))
        assertNull(store.getPendingInfo("wifi"))

        // Recording a pending attempt keeps the returned chain and key, uses one attempt (10 down
        // to 9) and makes no retry due yet. The enrollment URL is left as it was.
        assertTrue(store.recordPendingAttempt("wifi", com.lanrilor.sdk.certificate.scep.SCEPPendingInfo(listOf("c1", "c2"), "pending-key")))
        assertEquals(9, store.getRemainingAttempts("wifi"))
        assertFalse(store.isRetryDue("wifi"))
        val pending = store.getPendingInfo("wifi")!!
        assertEquals(listOf("c1", "c2"), pending.certificateChain)
        assertEquals("pending-key", pending.privateKey)
        assertEquals("https://scep.example/x", store.getEnrollment("wifi")!!.enrollmentUrl)

        // Clearing the pending info resets the count to 10 rather than leaving it at 9, and makes
        // a retry due again.
        assertTrue(store.clearPendingInfo("wifi"))
        assertEquals(10, store.getRemainingAttempts("wifi"))
        assertTrue(store.isRetryDue("wifi"))
    }
}
