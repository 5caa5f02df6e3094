/*
 * Implements UnifiedPinComponents by returning lazily created objects, each built on first request
 * and then reused for the life of this instance. All of them share the constructor's Context, and
 * the token channel, change channel and key store also receive the main Looper. The token service
 * is built with the same TokenCache that getNotifier returns, so the first call to getTokenService
 * also creates that cache. getUnlockIntent is the only getter that builds a new object on every
 * call.
 */
package com.lanrilor.keymanagement.unifiedpin

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.lanrilor.keymanagement.KeyUtils
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowKeyManager
import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager
import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto
import com.lanrilor.keymanagement.unifiedpin.token.EscrowChannel
import com.lanrilor.keymanagement.unifiedpin.token.RetryCounter
import com.lanrilor.keymanagement.unifiedpin.token.TokenService
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents
import com.lanrilor.login.ui.activity.SDKSplashActivity
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController

class UnifiedPinDependencies(
    private val context: Context,
) : UnifiedPinComponents {

    override fun getEscrowKeyManager(): EscrowKeyManager = escrowKeyManager

    /**
     * One PinNotificationManager instance serves as the retry counter.
     */
    override fun getRetryCounter(): RetryCounter = sessionStore

    override fun getTokenService(): TokenService = pinController

    // Uses the host's own intent when it provides one, else the SDK splash screen
    override fun getUnlockIntent(): Intent {
        // A Context that is a LaunchConfig but has a null setupIntent also gets the new splash
        // intent.
        val activity = context as? SdkContextController.LaunchConfig
        return activity?.setupIntent ?: Intent(context, SDKSplashActivity::class.java)
    }

    override fun getNotifier(): TokenCache = tokenStorage

    override fun getPinStore(): TokenCrypto = pinVerifier

    override fun getChannel(): EscrowChannel = stateManager

    /**
     * Captured once at construction and passed to each of the three components below that take a
     * Looper.
     */
    private val serviceLooper: Looper = Looper.getMainLooper()

    private val sessionStore by lazy { PinNotificationManager(context) }

    private val pinVerifier by lazy { PbeKeyStore(context) }

    /**
     * getNotifier() reads tokenStorage, so creating this channel forces the key store to be
     * created first.
     */
    private val pinController by lazy { DefaultTokenChannel(context, serviceLooper, getNotifier()) }

    private val stateManager by lazy { UnifiedPinChangeChannel(context, serviceLooper) }

    private val tokenStorage: TokenCache by lazy { KeyUtils.getKeyStore(context, serviceLooper) }

    private val escrowKeyManager by lazy {
        DefaultEscrowKeyManager(context)
    }
}
