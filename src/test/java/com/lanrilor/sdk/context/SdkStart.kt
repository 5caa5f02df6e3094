package com.lanrilor.sdk.context

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.Signature
import android.os.Looper
import app.debug.AppEnvironment
import com.lanrilor.app.AWApplication
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.storage.PreferencesProvider
import com.lanrilor.storage.databases.DatabaseFactory
import com.lanrilor.storage.databases.UnSecureDB
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows
import org.robolectric.util.ReflectionHelpers
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The host app of the SDK framework tests: the program's own start-up (its Koin modules, the
 * key-chain SDK context factory), as a process not yet enrolled.
 */
class SdkApp : AWApplication() {
    override fun isEnrollmentComplete() = false
    override fun onSSLPinningRequestFailure(host: String?, certificate: X509Certificate?) {}
    override fun onSSLPinningValidationFailure(host: String?, certificate: X509Certificate?) {}
}

object SdkStart {
    /**
     * Read once, when SdkStart is first used. stop puts it back.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Signs the app with the test certificate and marks it the SDK's test build, whose secure
     * preferences provider lets a signed caller in (on a device the maker's signature does).
     */
    fun start(app: Context) {
        signAsTestBuild(app)
        // Wipe the key store first, then close the open database handles, and only then register a
        // fresh provider over them.
        CryptoStore.wipe(app)
        DatabaseFactory.getInstance().closeAll()
        Robolectric.setupContentProvider(PreferencesProvider::class.java, app.packageName + ".securepreferences")
    }

    /** The signing and test-build marking of start, for hosts that set up the rest themselves. */
    fun signAsTestBuild(app: Context) {
        val pkcs12 = KeyStore.getInstance("PKCS12")
        SdkStart::class.java.getResourceAsStream("/bradaria/authentication.p12").use { pkcs12.load(it, "derived-pass".toCharArray()) }
        // Robolectric's package info for the app gets this certificate as its only signature.
        Shadows.shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(pkcs12.getCertificate("derived").encoded))
        // Only the package name is overridden. Every other call goes to app.
        AppEnvironment.init(object : ContextWrapper(app) {
            override fun getPackageName() = "com.lanrilor.core.test"
        })
    }

    fun stop() {
        stopKoin()
        UnSecureDB.resetInstance()
        SdkContextHolder.reset()
        // The console tokens the data model caches for the process
        ReflectionHelpers.setStaticField(SDKDataModelImpl::class.java, "applicationHmacToken", null)
        ReflectionHelpers.setStaticField(SDKDataModelImpl::class.java, "masterHmacToken", null)
        // The process ends: the crash handler its file logging installed goes (a later case's
        // crash in work an earlier case left running closed the log for the rest of the JVM)
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
    }
}

/** A ResultCallback that queues what it hears: a code and data, or the error. */
class Results : SdkContextController.ResultCallback {
    private val queue = LinkedBlockingQueue<Any>()
    /**
     * Results are kept in arrival order: a kotlin Pair of the request type and its data, or the
     * exception.
     */
    override fun onResult(requestType: Int, data: Any?) { queue.add(Pair(requestType, data)) }
    override fun onError(e: LanriLorSDKException) { queue.add(e) }

    /** Waits for the next, running what the chain posts to the main thread meanwhile. */
    fun next(): Any {
        // Waits up to 150 × 100 ms = 15 s. Each round first drains the main looper, so callbacks
        // the chain posts there can run.
        repeat(150) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            queue.poll(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        error("no result")
    }
}
