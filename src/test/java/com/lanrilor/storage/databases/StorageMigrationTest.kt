/*
 * Starts the SDK through LoginApp as a real start-up does, then checks what happens to data left
 * in older formats. The cases are bare certificates in the credential preferences, a database
 * secret whose preference copies are lost, and a database keyed with a plain password. Each test
 * plants the old data and triggers the code that reads it: building a CertificateManager or a
 * ComplianceTasks, or querying the provider. It then checks both the moved data and the markers
 * left behind. Teardown resets LoginApp so each test starts from a fresh SDK.
 */
package com.lanrilor.storage.databases

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.util.Base64
import app.db.IcuDatabaseOpener
import com.lanrilor.login.LoginApp
import app.taskqueue.HttpRequestHelper
import com.lanrilor.sdk.certificate.CertificateManager
import com.lanrilor.storage.DefaultSDKKeyStore
import com.lanrilor.storage.SDKKeyStore
import com.lanrilor.storage.SdkDatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.KeyStore

/** Data an older release left behind, moved on the program's own start-up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class StorageMigrationTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        LoginApp.reset()
    }

    @Test
    fun certificatesInTheCredentialPreferencesMoveToTheKeyStoreAndAFailedOneIsRetried() {
        val sdk = LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        val pkcs12 = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("/bradaria/authentication.p12").use { pkcs12.load(it, "derived-pass".toCharArray()) }
        val certificate = pkcs12.getCertificate("derived")
        // a console before 7.2.2 sent a bare certificate
        sdk.preferences.edit().putString("console_version", "7.0.0").commit()
        // The legacy JSON holds the certificate's DER bytes under Pkcs12, base64-encoded without
        // line breaks, with an empty Password.
        val legacy = JSONObject().put("Pkcs12", Base64.encodeToString(certificate.encoded, Base64.NO_WRAP)).put("Password", "")
        // certificate:broken holds a lone brace, which cannot parse as JSON, so one of the two
        // entries fails.
        sdk.credentialPreferences.edit().putString("certificate:corp", legacy.toString()).putString("certificate:broken", "{").commit()

        // Resolving CertificateManager from Koin constructs it, and the migration runs during
        // construction.
        KoinContextHandler.get().get<CertificateManager>()

        assertFalse(sdk.credentialPreferences.contains("certificate:corp"))
        val store = KoinContextHandler.get().get<DefaultSDKKeyStore>()
        assertEquals(certificate, (store.getEntries("corp")!!.single() as SDKKeyStore.Entry.CertificateEntry).certificate)
        // the broken entry stays, and the migration is not marked done
        assertTrue(sdk.credentialPreferences.contains("certificate:broken"))
        assertFalse(sdk.sdkSecurePreferences.contains(CertificateManager.CREDENTIAL_LEGACY_DATA_MIGRATION_KEY))

        sdk.credentialPreferences.edit().remove("certificate:broken").putString("certificate:vpn", legacy.toString()).commit()
        // Constructing a second manager directly runs the migration again. With no broken entry
        // left, vpn moves and the done flag is stored as true.
        CertificateManager(sdk)
        assertEquals(1, store.getEntries("vpn")!!.size)
        assertTrue(sdk.sdkSecurePreferences.getBoolean(CertificateManager.CREDENTIAL_LEGACY_DATA_MIGRATION_KEY, false))
    }

    @Test
    fun theDatabaseSecretComesBackFromTheBackupFileWhenThePreferenceCopiesAreLost() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        val prefs = app.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE)
        // The first read makes the secret exist; the next line reads it through a new instance and
        // clones it before the preferences are damaged.
        ComplianceTasks(app, prefs).password
        val secret = ComplianceTasks(app, prefs).password.clone()
        app.openOrCreateDatabase("awsdk.db", Context.MODE_PRIVATE, null).close()
        // a truncated primary copy, and no second copy
        prefs.edit().putString("dbHashcode", "AAAA").remove("awsdk_copy_key").commit()

        // A third instance still returns the same characters after dbHashcode is damaged and
        // awsdk_copy_key removed, so the secret is recovered from neither preference copy.
        assertEquals(String(secret), String(ComplianceTasks(app, prefs).password))
    }

    @Test
    fun aDatabaseKeyedWithTheOldPasswordOpensWithTheRawKeyDerivedFromItWhichIsKept() {
        val sdk = LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        // the start-up's preference loads and writes, on their queue, end first
        HttpRequestHelper.getInstance().post("SecurePreferences") {}.get()
        // as an older release left it: awsdk.db keyed with the password it kept as a string
        val room = KoinContextHandler.get().get<UnSecureDB>()
        // Emptying SQLCipherRawKey, closing every handle and deleting awsdk.db leaves neither a
        // stored raw key nor the database file.
        room.openHelper.writableDatabase.delete("SQLCipherRawKey", null, null)
        DatabaseFactory.getInstance().closeAll()
        app.deleteDatabase("awsdk.db")
        val password = "legacy-password".toCharArray()
        app.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE).edit()
            .putString("dbHashcode", sdk.cryptoStore.encryptString(String(password))).commit()
        val helper = SdkDatabaseHelper(app, SdkDatabaseHelper.CipherHook())
        // The new database gets one settings row, so finding that row through the provider later
        // proves the file was opened.
        IcuDatabaseOpener.openDatabase(app, helper, password)
            .insert("sdkSettingsTable", null, ContentValues().apply { put("settingsKey", "host"); put("settingsValue", "console") })
        helper.close()

        val settings = Uri.parse("content://" + app.packageName + ".securepreferences/sdkSettingsTable")
        // The provider must open the old file to find the row, and the value console shows it did.
        app.contentResolver.query(settings, arrayOf("settingsValue"), "settingsKey = ?", arrayOf("host"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("console", it.getString(0))
        }
        // After that open, exactly one raw-key row has been stored in the Room database.
        room.query("SELECT count(*) FROM SQLCipherRawKey", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.getInt(0))
        }
    }
}
