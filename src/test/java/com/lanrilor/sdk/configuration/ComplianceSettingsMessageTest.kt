/*
 * Runs the compliance-settings fetch end to end. Setup starts the SDK with the passcode policy and
 * gives the SDK data model and the console server the same HMAC key. It also turns on the
 * console's secure channel and serves SDK settings that name the console's compliance-policies
 * path as the delivery endpoint. It then schedules a settings fetch and waits until that endpoint
 * appears in the SDK settings. The fetch helper runs ComplianceHelper and pumps the main looper
 * until the callback answers. The tests check storage, evaluation and ETag revalidation, and that
 * a mismatched key is reported as a failure.
 */
package com.lanrilor.sdk.configuration

import android.os.Looper
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.core.compliance.ComplianceHelper
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.RecordingListener
import com.lanrilor.core.compliance.awaitOnMain
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.core.compliance.policyJson
import com.lanrilor.login.LoginApp
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.ComplianceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The compliance settings fetch from the delivery endpoint the console's SDK settings name, kept by its ETag. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class ComplianceSettingsMessageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        console = ConsoleServer.start()
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        ComplianceManager.initCompliance()
        val model = KoinJavaComponent.get(SDKDataModel::class.java)
        model.setHmacKey("device-key".toByteArray())
        // The same bytes as on the model above; the failure test later replaces only the console's
        // copy.
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "device-key".toByteArray()
        // The console's SDK settings name its delivery endpoint; the SDK fetches them over its secure channel.
        model.host = console.host()
        console.secureChannel = true
        console.channelSecurity = "NONE"
        // Writes the console channel's root certificate into the file OpenSSLCryptUtil keeps its
        // root in; teardown undoes this with clearAwRoot.
        OpenSSLCryptUtil.getRootCertificateFile().writeText(console.channelRootPem())
        // The replace splices an OnDeviceCompliancePolicies characteristic in just before the
        // closing tag and keeps the passcode policy's content. Its endpoint value is the console
        // host followed by the compliance-policies path.
        console.settingsDocuments["21"] = LoginApp.PASSCODE_POLICY.replace("</wap-provisioningdoc>",
            "<characteristic uuid=\"c1\" type=\"OnDeviceCompliancePolicies\"><parm name=\"SdkComplianceDeliveryEndpoint\" " +
                "value=\"${console.host()}${ConsoleServer.COMPLIANCE_POLICIES}\"/></characteristic></wap-provisioningdoc>")
        val sdk = SdkContextHolder.current()
        sdk.scheduleSdkSettingsFetch(60_000)
        // Idling the main looper for a minute of virtual time lets the scheduled fetch's delayed
        // work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // Polls up to 100 times, 50 ms apart (about 5 s), and returns as soon as the endpoint
        // shows up. If it never does, setup ends without an error and the tests fail later.
        repeat(100) {
            if (sdk.sdkSettings.getBundle("OnDeviceCompliancePolicies").containsKey("SdkComplianceDeliveryEndpoint")) return
            Thread.sleep(50)
        }
    }

    @After
    fun tearDown() {
        // what the settings change started ends against this console, not in the next test
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        console.stop()
        LoginApp.reset()
        // what the secure channel left, as the settings fetch test clears it
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
        // Removes the root certificate written in setUp.
        OpenSSLCryptUtil.clearAwRoot()
    }

    /**
     * Returns the boolean the fetch hands its callback. The callback puts it in a blocking queue.
     * Each of the 200 rounds idles the main looper so posted work runs, then waits up to 25 ms, so
     * error() throws after about 5 s with no answer.
     */
    private fun fetch(): Boolean {
        val done = LinkedBlockingQueue<Boolean>()
        ComplianceHelper().fetchComplianceSettingsAndExecute { done.add(it) }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            done.poll(25, TimeUnit.MILLISECONDS)?.let { return it }
        }
        error("no result")
    }

    @Test
    fun theDeliveredPoliciesAreStoredAndAskedForAgainByTheirTag() {
        val policies = policyJson("OsPolicy", "DeviceOsVersionSdk", "LessThan", mapOf("DeviceOperatingSystem" to "1"))
        console.compliancePolicies = policies
        val stored = SdkContextHolder.current().sdkSecurePreferences
        // Removed in the finally block, so a failed assertion does not leave the listener
        // registered for later tests.
        val listener = RecordingListener().also { com.lanrilor.core.compliance.ComplianceManager.addListener(it) }

        try {
            assertEquals(true, fetch())
            // and evaluated: this device's OS version is not below 1
            assertEquals(ComplianceStatus.COMPLIANT, awaitOnMain { listener.batches.flatten().firstOrNull { it.complianceTaskName == "OsPolicy" } }.status)
        } finally {
            com.lanrilor.core.compliance.ComplianceManager.removeListener(listener)
        }
        // The first fetch has no stored tag, so it sends no If-None-Match header, and the
        // delivered JSON is stored verbatim under complianceSettings.
        assertEquals(null, console.requests.last().headers.getFirst("If-None-Match"))
        assertEquals(policies, stored.getString("complianceSettings", null))

        // Unchanged at the console: the tag it gave is sent back, it answers "not modified" and
        // the stored policies stay.
        assertEquals(true, fetch())
        // Only the header's presence is checked, not that it equals the tag from the first reply.
        assertNotNull(console.requests.last().headers.getFirst("If-None-Match"))
        assertEquals(policies, stored.getString("complianceSettings", null))
    }

    @Test
    fun aFetchTheConsoleRefusesIsReportedAsFailed() {
        // Only the console's copy of the key changes, so its HMAC check of the SDK's request fails
        // and the callback receives false.
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "other-key".toByteArray()

        assertEquals(false, fetch())
    }
}
