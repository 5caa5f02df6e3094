package com.lanrilor.sdkprofile

import android.app.Application
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.login.LoginApp
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import com.lanrilor.crypto.util.SecureWiper
import com.lanrilor.crypto.CryptoStore

/** The modular SDK profiles, fetched from the console's profiles endpoint into the SDK's storage. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class ProfileServiceTest {
    /**
     * Read on each use, so it is always the application of the case that is running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        console = ConsoleServer.start()
    }

    @After
    fun tearDown() {
        console.stop()
        // Each case leaves no SDK, key store or stored secrets behind for the next case, which
        // starts the SDK again.
        LoginApp.reset()
        CryptoStore.wipe(app)
        SecureWiper.wipe(101, 100)
    }

    @Test
    fun fetchedProfilesReplaceTheStoredOnes() {
        val sdk = LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        val model = KoinJavaComponent.get(SDKDataModel::class.java)
        model.host = console.host()
        // Both sides hold the same HMAC key for this device, so the console accepts what the model
        // signs.
        model.setHmacKey("device-key".toByteArray())
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "device-key".toByteArray()
        sdk.sharedPreferences.edit().putString("console_version", "22.1.0.0").commit()
        console.appProfiles[app.packageName] = listOf(JSONObject().put("name", "Hours").put("uuid", "u1").put("unique_key", "k1")
            .put("version", 3).put("configuration_type", "MODULAR_SDK_PROFILES").put("category", "TIME_AWARENESS")
            .put("payloads", JSONObject().put("start", "09:00")))
        val profiles = KoinJavaComponent.get(ProfileManager::class.java)

        profiles.fetchProfiles(Profile.Type.MODULAR_SDK_PROFILES, Profile.Component.TIME_AWARENESS)
        // With the console's list empty, the second fetch below shows that an empty answer
        // replaces the stored profiles instead of merging with them.
        console.appProfiles.clear()

        // The payloads object comes back as compact JSON text, with no spaces.
        val expected = Profile("Hours", "u1", "k1", 3, Profile.Type.MODULAR_SDK_PROFILES, Profile.Component.TIME_AWARENESS, "{\"start\":\"09:00\"}")
        assertEquals(listOf(expected), profiles.getProfiles(Profile.Type.MODULAR_SDK_PROFILES, Profile.Component.TIME_AWARENESS))
        // A console that has none left empties the store.
        profiles.fetchProfiles(Profile.Type.MODULAR_SDK_PROFILES, Profile.Component.TIME_AWARENESS)
        assertEquals(listOf<Profile>(), profiles.getProfiles(Profile.Type.MODULAR_SDK_PROFILES, Profile.Component.TIME_AWARENESS))
    }
}
