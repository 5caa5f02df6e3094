package com.lanrilor.keymanagement.unifiedpin

import android.os.Looper
import com.lanrilor.keymanagement.KeysApp
import com.lanrilor.keymanagement.unifiedpin.storage.BundleToken
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.SDKStatusCode
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Moving the app onto the unified token, as the login chain's UnifiedPinHandler asks for it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeysApp::class)
class TokenRotatorTest {
    private val app get() = RuntimeEnvironment.getApplication() as KeysApp
    private val results = mutableListOf<Any?>()
    private val callback = object : SdkContextController.ResultCallback {
        override fun onResult(requestType: Int, data: Any?) { results += requestType }
        override fun onError(e: LanriLorSDKException) { results += e.statusCode }
    }

    @After
    fun tearDown() = KeysApp.endProcess(app)

    private fun rotate(model: SDKDataModel = KoinJavaComponent.get(SDKDataModel::class.java)): Any? {
        TokenRotator(app, model, callback).requestRotation()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty()) return results.removeAt(0)
            Thread.sleep(50)
        }
        throw AssertionError("no result")
    }

    private fun token(rs1: Byte) = BundleToken(byteArrayOf(rs1), 5L, "ep1", "ep2", byteArrayOf(1), byteArrayOf(2), null, "", "", 1)

    @Test
    fun withNoTokenTheAppStaysOnItsOwnKeyAndATokenNeedsAnInitialisedSource() {
        assertEquals(10, rotate())

        // a token whose source app has not been initialised yet (rs1 zero) cannot be applied
        app.notifier.storeToken(token(0))
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, rotate())
        // so too while this app's passcode-based key is gone (the SDK idle)
        val model = KoinJavaComponent.get(SDKDataModel::class.java)
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, rotate(object : SDKDataModel by model { override fun isPbeBased() = true }))

        // one that does not open this app's key store fails the rotation
        app.notifier.storeToken(token(3))
        assertEquals(SDKStatusCode.SDK_INIT_ROTATION_FAILURE, rotate())
    }
}
