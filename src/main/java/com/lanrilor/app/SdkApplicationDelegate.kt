/*
 * Implements the SDK application and script-context contracts for a host Application by routing
 * calls to lazily built helpers: script-engine calls go to contextDelegate, peer channel calls to
 * p2pManager, unified PIN lookups to unifiedPinContextDelegate, and policy values to a data model
 * resolved from Koin. initialize must run before the other members, because it stores the
 * Application that awAppContext returns and most members read. When the host reports enrollment
 * complete and the user is unlocked, initialize sets up logging, interaction tracking, compliance,
 * root monitoring, settings listening, a network receiver and a security provider, in that order.
 * Otherwise it only adjusts the log level, and several remaining members return fixed values or
 * empty results.
 */
package com.lanrilor.app

import android.app.Application
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.UserManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanrilor.bizlib.beacon.BeaconPayloadBuilder
import com.lanrilor.bizlib.beacon.CustomBeaconPayloadBuilder
import com.lanrilor.bizlib.beacon.SdkBeaconCallbacks
import com.lanrilor.bizlib.command.CommandConfig
import com.lanrilor.bizlib.command.CommandFactory
import com.lanrilor.bizlib.command.CommandSendThread
import com.lanrilor.bizlib.command.DefaultCommandFactory
import com.lanrilor.bizlib.command.SdkCommandSendThread
import com.lanrilor.bizlib.command.handler.DelegatingCommandHandler
import com.lanrilor.bizlib.command.handler.SdkCommandProcessor
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.core.CoreConstants
import com.lanrilor.core.R
import com.lanrilor.core.compliance.ComplianceWorkScheduler
import com.lanrilor.core.security.RootDirectoryMonitor
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.crypto.provider.AWSecurityProvider
import com.lanrilor.feature.FeatureModuleGate
import com.lanrilor.feature.FeatureModuleManager
import com.lanrilor.keymanagement.KeyUtils
import com.lanrilor.keymanagement.keychain.KeyChainSDKContext
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinDependencies
import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto
import com.lanrilor.keymanagement.unifiedpin.token.EscrowChannel
import com.lanrilor.keymanagement.unifiedpin.token.RetryCounter
import com.lanrilor.keymanagement.unifiedpin.token.TokenService
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents
import com.lanrilor.log.KoinLogInfoProvider
import com.lanrilor.log.LogFilter
import com.lanrilor.log.LogInfoProviderHolder
import com.lanrilor.log.LogSchema
import com.lanrilor.log.SDKLogManager
import com.lanrilor.log.TimestampLogFormatter
import com.lanrilor.log.rolling.RollingFileAggregator
import com.lanrilor.login.OperationalDataInitializer
import com.lanrilor.login.branding.BrandingApplier
import com.lanrilor.login.branding.BrandingController
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdk.NotificationChannelHelper
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.sdk.configuration.DefaultSettingsResolver
import com.lanrilor.sdk.configuration.SettingsCallback
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.SDKContextChecks
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler
import com.lanrilor.sdk.context.state.handler.RunningStateHandler
import com.lanrilor.sdk.p2p.ChannelRegistry
import com.lanrilor.sdk.p2p.P2PChannel
import com.lanrilor.sdk.p2p.SDKP2PContext
import com.lanrilor.signaturevalidation.PackageSignatureCheckUtility
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppInteractionTracker
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ComplianceManager
import com.lanrilor.util.NetworkAccessNotifier
import com.lanrilor.util.NetworkChangeReceiver
import com.lanrilor.util.NotificationUtils
import com.lanrilor.util.ProcessUtils
import com.vmware.chameleon.ChameleonContext
import com.vmware.chameleon.Configuration
import com.vmware.chameleon.ContextDelegate
import com.vmware.chameleon.function.FunctionFactory
import dataprotection.clipboard.ClipboardCache
import app.beacon.api.AppSettings
import app.clipboard.ClipboardTextHandler
import app.clipboard.ServiceStatus
import app.taskqueue.BackgroundTasks
import app.debug.AppEnvironment
import java.io.File
import java.security.Security
import java.security.cert.X509Certificate
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class SdkApplicationDelegate : SdkApplication, ChameleonContext {
    private lateinit var application: Application
    /**
     * Holds the script-context state; every script-context method in this class forwards its
     * arguments here unchanged and returns the delegate's result.
     */
    private val contextDelegate = ContextDelegate()
    /**
     * Built on first use by SecurityFactory; initialize touches it only in the enrollment-complete
     * branch, so outside that branch no monitor is created here.
     */
    private val security: RootDirectoryMonitor by lazy(SecurityFactory)
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls from the channel methods
     * still create one registry; it captures awAppContext, so it must not be read before
     * initialize.
     */
    private val p2pManager: ChannelRegistry by lazy {
        SDKP2PContext(awAppContext)
    }

    /**
     * Single source for the escrow key manager, retry counter, token service, channel, unlock
     * intent, notifier and pin store getters below, built once from the application context.
     */
    private val unifiedPinContextDelegate: UnifiedPinComponents by lazy {
        UnifiedPinDependencies(
            awAppContext
        )
    }
    /**
     * Resolved from Koin on first access, so Koin must already be started (see setupApplication)
     * before initialize, branding, appHmac or initLoginSession read it.
     */
    private val dataModel: SDKDataModel by lazy(DataModelFactory)
    private val brandingDelegate: BrandingApplier by lazy {
        // The enabled flag comes from the host Application cast to SdkAppContext, not from this
        // delegate's own isEnabled, which is always false.
        BrandingController(SdkContextHolder.current().settings, dataModel, awAppContext, (application as SdkAppContext).isSsoEnabled)
    }

    /**
     * Goes through getCachedService, so the handler gets the shared ClipboardCache object cast to
     * ClipboardManager rather than the raw system service.
     */
    override val clipboardDelegate: ServiceStatus by lazy {
        val sdkContext = SdkContextHolder.current()
        ClipboardTextHandler(awAppContext, sdkContext.appPreferences, sdkContext.settings,
            getCachedService(Context.CLIPBOARD_SERVICE, awAppContext.getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager)
    }

    override val brandingPlugin: BrandingApplier
        get() = brandingDelegate

    /**
     * Enqueues the check only when settings hold a CompromisedPoliciesV2 bundle whose
     * CompromisedProtection string parses as true; parseBoolean ignores case, so "TRUE" passes,
     * while "yes", a missing key or a missing bundle skip the check.
     */
    private fun startCompromisedCheck() {
        val settingsBundledCompromisedPolicies = SdkContextHolder.current().settings
                ?.getBundle("CompromisedPoliciesV2")
        var doCheck: String?
        if (settingsBundledCompromisedPolicies != null) {
            doCheck = settingsBundledCompromisedPolicies.getString("CompromisedProtection")

            if (doCheck != null && java.lang.Boolean.parseBoolean(doCheck)) {
                val arxanIntent = Intent().setClass(awAppContext, ArxanIntentService::class.java)
                // The job id is the service class name's hash, the same value on every call, so
                // repeated settings changes enqueue work under one job id rather than new ones.
                JobIntentService.enqueueWork(awAppContext, ArxanIntentService::class.java, ArxanIntentService::class.java.name.hashCode(), arxanIntent)
            }
        }
    }

    /**
     * True only outside an isolated process while the session process is not running; an isolated
     * process or a running session process both give false.
     */
    override val isEnrollmentComplete: Boolean
        get() {
            var startVal = true
            if (!ProcessUtils.isIsolatedProcess()) {
                if (awAppContext.isSessionProcessRunning()) {
                    startVal = false
                }
            } else {
                startVal = false
            }
            return startVal
        }

    override fun getSettingsIntent(): Intent? {
        return null
    }

    override fun evaluateScript(script: String): Future<Boolean> {
        return contextDelegate.evaluateScript(script)
    }

    override fun startChameleonContext(config: Configuration): Future<Boolean> {
        return contextDelegate.startChameleonContext(config)
    }

    override fun setStoragePathMapping(prefix: String, path: String): Future<Boolean> {
        return contextDelegate.setStoragePathMapping(prefix, path)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun stopChameleonContext() {
        contextDelegate.stopChameleonContext()
    }

    override fun hasEvent(eventId: String): Future<Boolean> {
        return contextDelegate.hasEvent(eventId)
    }

    override fun setResourcePathMapping(prefix: String, path: String): Future<Boolean> {
        return contextDelegate.setResourcePathMapping(prefix, path)
    }

    override fun registerFunction(name: String, factory: FunctionFactory) {
        contextDelegate.registerFunction(name, factory)
    }

    override fun emitEvent(eventId: String, eventData: String, isJSON: Boolean): Future<Boolean> {
        return contextDelegate.emitEvent(eventId, eventData, isJSON)
    }

    override fun chameleonContextCreate(app: Context) {
        contextDelegate.chameleonContextCreate(app)
    }

    override fun removeChannel(channelIdentifier: String?) {
        p2pManager.removeChannel(channelIdentifier)
    }

    override fun isEmpty(): Boolean {
        return p2pManager.isEmpty()
    }

    override fun getEscrowKeyManager(): EscrowKeyManager = unifiedPinContextDelegate.escrowKeyManager

    override fun getRetryCounter(): RetryCounter = unifiedPinContextDelegate.retryCounter

    override fun getTokenService(): TokenService = unifiedPinContextDelegate.tokenService

    override fun getChannel(): EscrowChannel = unifiedPinContextDelegate.channel

    override fun unregisterChannel(channelIdentifier: String?) {
        p2pManager.unregisterChannel(channelIdentifier)
    }

    /**
     * A new send thread is built on every read, and the cast throws ClassCastException if the host
     * Application does not implement CommandConfig.
     */
    override val commandSendThread: CommandSendThread
        get() = SdkCommandSendThread(awAppContext, application as CommandConfig)

    override fun isLockedDown(): Boolean {
        return false
    }

    override fun addChannel(channelIdentifier: String, channel: P2PChannel?) {
        p2pManager.addChannel(channelIdentifier, channel)
    }

    /**
     * Configures file logging: verbose level, the Koin log-info provider, a filter built with 4, a
     * timestamp formatter, and a rolling aggregator writing under the app's files directory.
     */
    override fun stopService() {
        AppLogger.setLogLevel(android.util.Log.VERBOSE)
        LogInfoProviderHolder.setProvider(KoinLogInfoProvider)
        val filter = LogFilter(4)
        val formatter = TimestampLogFormatter()
        // For example, a filesDir of /data/user/0/pkg/files gives the log root
        // /data/user/0/pkg/files/sdk_logs.
        val basePath = application.filesDir.path + File.separator + "sdk_logs"
        val schema = LogSchema(basePath)
        SDKLogManager.initializeLogger(application, filter, formatter, RollingFileAggregator(schema))
    }

    override fun getUniqueUid(): ByteArray {
        return KeyUtils.getAwUniqueUidV3Byte(awAppContext)
    }

    fun setupApplication(application: Application) {
        KoinBootstrap.startKoin(application)
    }

    /**
     * Falls back to an empty array when the data model has no HMAC secret, so callers never
     * receive null.
     */
    override val appHmac: ByteArray
        get() = dataModel.hmacSecret ?: ByteArray(0)

    override val checkInInterval: Int
        get() = 14400000

    override fun getChannel(channelIdentifier: String): P2PChannel? {
        return p2pManager.getChannel(channelIdentifier)
    }

    /**
     * Returns null for a missing, empty or whitespace-only host such as "  "; any other value
     * becomes a ServerAddress created with false as its second argument.
     */
    override val deviceServiceUri: ServerAddress?
        get() {
            val sdkContext = SdkContextHolder.current()
            val host = sdkContext.preferences.getString("host", "")
            return if (host == null || host.isBlank()) {
                null
            } else ServerAddress.create(host, false)
        }

    /**
     * The cast throws ClassCastException if the host Application does not implement SdkAppContext.
     */
    override val isSdkContextReady: Boolean
        get() = SDKContextChecks.isValid(application as SdkAppContext)

    override val isEnabled: Boolean
        get() = false

    override fun getUnlockIntent(): Intent = unifiedPinContextDelegate.unlockIntent

    override fun getNotifier(): TokenCache = unifiedPinContextDelegate.notifier

    override fun getPinStore(): TokenCrypto = unifiedPinContextDelegate.pinStore

    override val awAppContext: Context
        get() = application

    /**
     * Both preference callbacks only log the error code name; the vararg messages are not used.
     */
    override fun onPreferenceError(code: PreferenceErrorListener.PreferenceErrorCode, vararg errorMessage: String) {
        AppLogger.error("onPreferenceError: Report from secure preference. code = " + code.name)
    }

    override fun onSDKException(code: PreferenceErrorListener.PreferenceErrorCode, vararg errorMessage: String) {
        AppLogger.error("onSDKException: Report from secure preference. code = " + code.name)
    }

    /**
     * Position 1 places the provider ahead of every installed provider; insertProviderAt returns
     * -1 and adds nothing when a provider with the same name is already installed.
     */
    private fun registerSecurityProvider(): Int {
        return Security.insertProviderAt(AWSecurityProvider(awAppContext), 1)
    }

    /**
     * Order matters: application is stored first because awAppContext reads it, and the context
     * factory is set before SdkContextHolder.current() is first used to initialize the context.
     */
    fun initialize(application: Application) {
        this.application = application
        SdkContextHolder.setFactory(KeyChainSDKContext.KeyChainSDKContextFactory())
        SdkContextHolder.current().initialize(application.applicationContext)
        AppEnvironment.init(awAppContext)
        val sdkApplication = application as SdkAppContext
        // Everything in this branch runs only for enrolled apps; the else branch only changes the
        // log level.
        if (sdkApplication.isEnrollmentComplete()) {
            // In a locked Direct Boot state the method returns before any service starts, leaving
            // logging at level 4 and every later step skipped.
            if (isUserLocked()) {
                AppLogger.setLogLevel(4)
                AppLogger.warnWithTagAndThrowable("AWSDKApplicationDelegate", "Device state is locked Direct Boot not supported.")
                return
            }
            sdkApplication.stopService()
            sdkApplication.initializeServices()
            AppLogger.infoWithTagAndThrowable("AWSDKApplicationDelegate", "Application started")
            val tracker: AppInteractionTracker = org.koin.java.KoinJavaComponent.get(
                AppInteractionTracker::class.java
            )
            tracker.registerLifecycleCallbacks(application)
            ComplianceManager.initCompliance()
            ComplianceManager.registerListener()
            // Compliance work is scheduled only when the data model enables it; the compliance
            // listener above is registered either way.
            if (dataModel.isComplianceEnabled) {
                org.koin.java.KoinJavaComponent.get<ComplianceWorkScheduler>(ComplianceWorkScheduler::class.java).scheduleWork()
            }
            security.startWatching()
            // Constructed only for its side effects; the instance is not kept by this class.
            RunningStateHandler(awAppContext, SdkContextHolder.current().stateManager, dataModel)
            // Registers this delegate so onSettingsChanged runs for later policy changes.
            SdkContextHolder.current().settings.addSettingsListener(this)
            awAppContext.registerReceiver(NetworkChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            registerSecurityProvider()
            // The host's app-group value is passed straight through as the night-mode constant.
            AppCompatDelegate.setDefaultNightMode(sdkApplication.getAppGroup())
            sdkApplication.startService()
            sdkApplication.clearSession()
        } else {
            // Debuggable builds keep the current log level; other builds drop to 4.
            if (!AppEnvironment.isDebuggable()) {
                AppLogger.setLogLevel(4)
            }
        }
    }

    /**
     * Returns with a warning unless the Koin-provided gate reports the module enabled; only then
     * is the manager resolved and initialized.
     */
    override fun initFeatureModule() {
        val moduleGate: FeatureModuleGate = org.koin.java.KoinJavaComponent.get(FeatureModuleGate::class.java)
        if (!moduleGate.isModuleEnabled()) {
            AppLogger.warnWithTagAndThrowable("AWSDKApplicationDelegate", "Feature Module is not enabled, skip initializing feature module")
            return
        }
        val manager: FeatureModuleManager = org.koin.java.KoinJavaComponent.get(FeatureModuleManager::class.java)
        manager.initializeFeatureModule()
    }

    /**
     * On API 24 and above a missing UserManager counts as locked; below API 24 the user is always
     * treated as unlocked, since Direct Boot does not exist there.
     */
    private fun isUserLocked(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val userManager: UserManager? = awAppContext.getSystemService(Context.USER_SERVICE) as? UserManager
            userManager == null || !userManager.isUserUnlocked
        } else {
            false
        }
    }

    /**
     * Every read throws, so the host Application has to supply this intent itself.
     */
    override val mainActivityIntent: Intent
        get() = throw RuntimeException("getMainActivityIntent() method has to be implemented in the application class")

    /**
     * The compromised check is queued in the background on every call, whatever keys changed;
     * network validity is refreshed once per key whose name contains NetworkAccessV2,
     * case-sensitively, so two matching keys refresh it twice.
     */
    override fun onSettingsChanged(changedKeys: Set<String>?) {
        BackgroundTasks.execute { startCompromisedCheck() }
        changedKeys?. forEach { key ->
            if (key.contains("NetworkAccessV2", ignoreCase = false)) {
                NetworkAccessNotifier.updateValidity(awAppContext)
            }
        }
    }

    override fun onRotationRequired(alias: String, rotationSchedule: Int, requestTime: Long) {}

    /**
     * Builds a max-priority big-text notification with the message as expanded text, and on API 26
     * and above creates the sdk_framework_admin channel before posting, because a notification on
     * a channel that does not exist is not shown there.
     */
    override fun showAdminNotification(message: String) {
        val builder = NotificationCompat.Builder(awAppContext, "sdk_framework_admin")
        builder.setContentTitle(awAppContext.getString(R.string.admin_notification_title))
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        builder.setStyle(bigTextStyle)
        builder.setContentText(awAppContext.getString(R.string.admin_notification_text))
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        with(NotificationUtils) { builder.applyNotificationStyle(awAppContext) }
        val notification = builder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannelHelper = NotificationChannelHelper(awAppContext)
            val channelName = awAppContext.getString(R.string.notification_channel_name)
            val channelDescription = awAppContext.getString(R.string.notification_channel_des)
            notificationChannelHelper.createChannel("sdk_framework_admin", channelName, channelDescription, NotificationManager.IMPORTANCE_DEFAULT)
        }
        val manager = NotificationManagerCompat.from(awAppContext)
        // The remainder keeps the id inside Int range: 5000000000 ms gives 5000000000 % 2147483647
        // = 705032706; a time-based id means separate messages usually do not replace one another.
        val notificationId : Int = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        manager.notify(notificationId, notification)
    }

    override fun getGroupId(): String {
        return "1"
    }

    override val defaultTag: String
        get() {
            return ""
        }

    override val serverUrl: String?
        get() {
            return null
        }

    override val uid: String
        get() = "21"

    override val maxIdleTime: Int
        get() = 28800000

    override val cryptoProvider: CryptoStore?
        get() = null
    /**
     * Each read returns a fresh DefaultCommandFactory; settings and settingsCallback below
     * likewise build a new object per read.
     */
    override val commandFactory: CommandFactory
        get() = DefaultCommandFactory()

    /**
     * Returns no policy handlers and never uses the callback.
     */
    override fun getSdkPolicies(callback: SdkContextController.ResultCallback?): List<SDKDataModelHandler> {
        return emptyList()
    }

    override val platformType: Int
        get() = 1

    override val defaultResourceId: Int
        get() = CoreConstants.DEFAULT_RESOURCE_ID

    override val isUniqueDevice: Boolean
        get() = true


    /**
     * Both pinning callbacks always throw, so the host Application must handle these failures
     * itself.
     */
    override fun onSSLPinningRequestFailure(host: String, serverCACert: X509Certificate?) {
        throw RuntimeException("onSSLPinningRequestFailure(host, serverCACert) method has to be implemented in the application class")
    }

    override fun onSSLPinningValidationFailure(host: String, serverCACert: X509Certificate?) {
        throw RuntimeException("onSSLPinningValidationFailure(host, serverCACert) method has to be implemented in the application class")
    }

    override val settings: AppSettings
        get() = SdkBeaconCallbacks()

    override val settingsCallback: SettingsCallback?
        get() = DefaultSettingsResolver()

    override val commandHandler: DelegatingCommandHandler
        get() = SdkCommandProcessor.getInstance(awAppContext)

    override fun createPayloadBuilder(beaconValueMap: Map<String, String>?): BeaconPayloadBuilder {
        return CustomBeaconPayloadBuilder(awAppContext, beaconValueMap)
    }

    override val heartbeatInterval: Int
        get() = 1800000

    /**
     * Flags come from Koin; apps failing the package signature check get operationalData set to
     * true, others get the flags unchanged.
     */
    override fun getFlags(): ConfigFlags {
        val flags: ConfigFlags = org.koin.java.KoinJavaComponent.get(ConfigFlags::class.java)
        if (!PackageSignatureCheckUtility.isLanriLorApp(application.packageName, application.packageManager)) {
            flags.put("operationalData", true)
        }
        return flags
    }

    override val repository: CertPinRepository?
        get() = org.koin.java.KoinJavaComponent.get(CertPinRepository::class.java)

    override val requestor: String
        get() = awAppContext.packageName

    /**
     * For the clipboard service name the first call initializes ClipboardCache with the given
     * manager and settings, and later calls return that same cached object, ignoring the passed
     * service; any other name returns service unchanged.
     */
    fun getCachedService(serviceName: String, service: Any?) : Any? {
        return if (serviceName == "clipboard") {
            if (ClipboardCache.get() == null) {
                ClipboardCache.init(awAppContext, service as ClipboardManager?,
                    SdkContextHolder.current().settings)
            }
            ClipboardCache.get()
        } else {
            service
        }
    }

    override fun clearSession() { }

    /**
     * The Koin Application must implement ConfigSource or the cast throws. Since && binds tighter
     * than ||, operational data starts when the app fails the signature check, or when flags exist
     * and have operationalData true; null flags with a matching signature skip it.
     */
    override fun initLoginSession() {
        val moduleConfig = (org.koin.java.KoinJavaComponent
            .get(Application::class.java) as ConfigSource)
            .getFlags()
        val appName = org.koin.java.KoinJavaComponent
            .get<Application>(Application::class.java)
            .packageName
        val pm = org.koin.java.KoinJavaComponent
            .get<Application>(Application::class.java)
            .packageManager
        if (!PackageSignatureCheckUtility.isLanriLorApp(appName, pm) || moduleConfig != null && moduleConfig.getBoolean("operationalData")) {
            OperationalDataInitializer.initialiseOperationalData(org.koin.java.KoinJavaComponent.get<Application>(Application::class.java), dataModel)
        }
    }

}
