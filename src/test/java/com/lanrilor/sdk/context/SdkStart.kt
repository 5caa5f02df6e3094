package com.lanrilor.sdk.context

import android.app.Application
import android.content.pm.Signature
import app.debug.AppEnvironment
import org.robolectric.Shadows
import org.robolectric.util.ReflectionHelpers
import java.security.KeyStore
import com.lanrilor.app.KoinBootstrap
import com.lanrilor.keymanagement.keychain.KeyChainSDKContext
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.storage.PreferencesProvider
import com.lanrilor.storage.databases.DatabaseFactory
import com.lanrilor.storage.databases.UnSecureDB
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Starts the SDK as the application delegate does: the app's Koin modules and the key-chain context
 * factory. The app is signed with the test certificate and runs as the SDK's own test build, whose
 * secure preferences provider trusts a signed caller.
 */
object SdkStart {
    fun start(app: Application) {
        val pkcs12 = KeyStore.getInstance("PKCS12")
        SdkStart::class.java.getResourceAsStream("/bradaria/authentication.p12").use { pkcs12.load(it, "derived-pass".toCharArray()) }
        Shadows.shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(pkcs12.getCertificate("derived").encoded))
        ReflectionHelpers.setStaticField(AppEnvironment::class.java, "testBuild", true)
        com.lanrilor.crypto.openssl.OpenSSLCryptUtil.initialize(app)
        com.lanrilor.crypto.CryptoStore.wipe(app)
        KoinBootstrap.startKoin(app)
        SdkContextHolder.setFactory(KeyChainSDKContext.KeyChainSDKContextFactory())
        DatabaseFactory.getInstance().closeAll()
        Robolectric.setupContentProvider(PreferencesProvider::class.java, app.packageName + ".securepreferences")
    }

    fun stop() {
        ReflectionHelpers.setStaticField(AppEnvironment::class.java, "testBuild", false)
        stopKoin()
        UnSecureDB.resetInstance()
        SdkContextHolder.reset()
    }
}

/** A ResultCallback that queues what it hears: a code and data, or the error. */
class Results : SdkContextController.ResultCallback {
    private val queue = LinkedBlockingQueue<Any>()
    override fun onResult(requestType: Int, data: Any?) { queue.add(Pair(requestType, data)) }
    override fun onError(e: LanriLorSDKException) { queue.add(e) }
    fun next(): Any = queue.poll(20, TimeUnit.SECONDS) ?: error("no result")
}
