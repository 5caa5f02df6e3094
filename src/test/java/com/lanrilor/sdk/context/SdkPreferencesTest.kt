package com.lanrilor.sdk.context

import android.app.Application
import android.content.Context
import android.net.Uri
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.SecureKeyStore
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.crypto.provider.AWSecurityProvider
import com.lanrilor.sdk.SynchronizedFlag
import com.lanrilor.storage.PreferencesProvider
import com.lanrilor.storage.databases.ComplianceLogger
import com.lanrilor.storage.databases.DatabaseFactory
import com.lanrilor.storage.databases.SQLiteDatabaseWrapper
import com.lanrilor.storage.databases.UnSecureDB
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.security.Security

/** The SDK context's preferences, kept in the secure preferences provider's tables. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkPreferencesTest {
    private lateinit var context: Context
    private lateinit var sdk: TestSdkContext

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        OpenSSLCryptUtil.initialize(context)
        CryptoStore.wipe(context)
        // Signs the app and lists its package in the settings, so the preferences provider accepts
        // this process as its caller.
        sdk = TestSdkContext(context, SecureKeyStore(context, "1234".toByteArray()), TestSdkContext.allowOwnPackage(context))
        // The holder hands out this test context, so the preferences see its state and settings.
        SdkContextHolder.setFactory { sdk }
        startKoin {
            modules(module {
                single<SQLiteDatabaseWrapper> { ComplianceLogger(context) }
                single { UnSecureDB.getOrCreate(context) }
                single { SynchronizedFlag() }
            })
        }
        // Closes any database handle an earlier case left open, so this case opens its databases
        // afresh.
        DatabaseFactory.getInstance().closeAll()
        // Registered under the same authority that the query below uses.
        Robolectric.setupContentProvider(PreferencesProvider::class.java, context.packageName + ".securepreferences")
        // Position 1 puts the provider first in lookup order. tearDown removes it by the name
        // "AWSecurityProvider".
        Security.insertProviderAt(AWSecurityProvider(context), 1)
    }

    @After
    fun tearDown() {
        Security.removeProvider("AWSecurityProvider")
        stopKoin()
        // Drops the UnSecureDB singleton, so the next case's Koin builds one around its own
        // context.
        UnSecureDB.resetInstance()
    }

    @Test
    fun defaultPreferencesLiveInTheSdkTableAndComeBackInANewInstance() {
        assertTrue(DefaultPreferences(context).edit().putString("host", "console.example").putBoolean("ready", true).commit())

        val again = DefaultPreferences(context)
        assertEquals("console.example", again.getString("host", ""))
        assertTrue(again.getBoolean("ready", false))
        val table = Uri.parse("content://" + context.packageName + ".securepreferences/sdkSettingsTable")
        // The raw row holds the value as written, under settingsKey "host".
        context.contentResolver.query(table, arrayOf("settingsValue"), "settingsKey = ?", arrayOf("host"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("console.example", it.getString(0))
        }
    }

    @Test
    fun namedPreferencesKeepTheirNamesApart() {
        assertTrue(NamedPreferences(context, "first").edit().putInt("count", 3).commit())

        // The same key under another name reads the default, 0.
        assertEquals(0, NamedPreferences(context, "second").getInt("count", 0))
        assertEquals(3, NamedPreferences(context, "first").getInt("count", 0))
    }

    @Test
    fun goingIdleEmptiesMemoryButKeepsTheRows() {
        val preferences = DefaultPreferences(context)
        assertTrue(preferences.edit().putString("host", "console.example").commit())

        // Going IDLE empties this instance's memory: it then reads the default. A new instance
        // reloads the value from the rows.
        sdk.getStateManager().updateSdkState(SDKContext.State.IDLE)
        assertEquals("", preferences.getString("host", ""))

        assertEquals("console.example", DefaultPreferences(context).getString("host", ""))
    }
}
