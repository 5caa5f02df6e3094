package com.lanrilor.app

import android.content.Context
import android.content.Intent
import app.beacon.api.AppSettings
import app.clipboard.ServiceStatus
import com.lanrilor.bizlib.beacon.BeaconPayloadBuilder
import com.lanrilor.bizlib.command.CommandFactory
import com.lanrilor.bizlib.command.CommandSendThread
import com.lanrilor.bizlib.command.handler.DelegatingCommandHandler
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents
import com.lanrilor.login.branding.BrandingApplier
import com.lanrilor.mutualtls.CertificateRotationListener
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.configuration.SettingsCallback
import com.lanrilor.sdk.configuration.SettingsChangeListener
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler
import com.lanrilor.sdk.p2p.ChannelRegistry
import com.lanrilor.storage.PreferenceErrorListener
import java.security.cert.X509Certificate

/**
 * What the SDK application delegate answers for the host Application (AWApplication forwards its
 * SdkAppContext members here): the SDK defaults of the app contract.
 */
interface SdkApplication : ChannelRegistry, UnifiedPinComponents, SettingsChangeListener,
    CertificateRotationListener, PreferenceErrorListener {

    val awAppContext: Context
    val isEnrollmentComplete: Boolean
    val isEnabled: Boolean
    val isSdkContextReady: Boolean
    val isUniqueDevice: Boolean
    val defaultTag: String
    val serverUrl: String?
    val uid: String
    val requestor: String
    val platformType: Int
    val defaultResourceId: Int
    val checkInInterval: Int
    val heartbeatInterval: Int
    val maxIdleTime: Int
    val appHmac: ByteArray
    /**
     * Nullable, like serverUrl, repository, cryptoProvider and settingsCallback, so callers must
     * check these before use.
     */
    val deviceServiceUri: ServerAddress?
    val repository: CertPinRepository?
    val cryptoProvider: CryptoStore?
    val mainActivityIntent: Intent
    val settings: AppSettings
    val settingsCallback: SettingsCallback?
    val commandFactory: CommandFactory
    val commandHandler: DelegatingCommandHandler
    val commandSendThread: CommandSendThread
    val clipboardDelegate: ServiceStatus
    val brandingPlugin: BrandingApplier

    fun getSettingsIntent(): Intent?

    fun getGroupId(): String

    fun getFlags(): ConfigFlags

    fun getUniqueUid(): ByteArray

    fun isLockedDown(): Boolean

    /**
     * The callback is nullable, so the policies can be requested without one.
     */
    fun getSdkPolicies(callback: SdkContextController.ResultCallback?): List<SDKDataModelHandler>

    fun createPayloadBuilder(beaconValueMap: Map<String, String>?): BeaconPayloadBuilder

    fun showAdminNotification(message: String)

    /**
     * host is never null by its type, but serverCACert may be. The same holds for the validation
     * failure below.
     */
    fun onSSLPinningRequestFailure(host: String, serverCACert: X509Certificate?)

    fun onSSLPinningValidationFailure(host: String, serverCACert: X509Certificate?)

    fun stopService()

    fun initFeatureModule()

    fun initLoginSession()

    fun clearSession()
}
