/*
 * Application base that forwards nearly every SdkAppContext member to one SdkApplicationDelegate
 * owned by the instance. Start-up runs in two steps: attachBaseContext hands the application to
 * the delegate's setupApplication through initDelegate, and the final onCreate then runs
 * setUpApplication (delegate.initialize) and onPostCreate in that order. Several interface members
 * (getUid, getContext, getKey, getCrypto, getLaunchIntent, getMainActivityIntent, onSDKException,
 * onPreferenceError) go through open app-level methods, so a subclass override of those methods
 * changes what the SDK sees. Every getSystemService result also passes through the delegate's
 * getCachedService.
 */
package com.lanrilor.app

import android.app.Application
import android.content.Context
import android.content.Intent
import com.lanrilor.bizlib.beacon.BeaconPayloadBuilder
import com.lanrilor.bizlib.command.CommandFactory
import com.lanrilor.bizlib.command.CommandSendThread
import com.lanrilor.bizlib.command.handler.DelegatingCommandHandler
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.crypto.CryptoStore
import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto
import com.lanrilor.keymanagement.unifiedpin.token.EscrowChannel
import com.lanrilor.keymanagement.unifiedpin.token.RetryCounter
import com.lanrilor.keymanagement.unifiedpin.token.TokenService
import com.lanrilor.login.branding.BrandingApplier
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.configuration.SettingsCallback
import com.lanrilor.sdk.context.awsdkcontext.SDKContextChecks
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler
import com.lanrilor.sdk.p2p.P2PChannel
import com.lanrilor.storage.PreferenceErrorListener
import com.vmware.chameleon.Configuration
import com.vmware.chameleon.function.FunctionFactory
import app.beacon.api.AppSettings
import app.clipboard.ServiceStatus
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Application base that forwards the SDK app context contract to [SdkApplicationDelegate].
 */
abstract class AWApplication : Application(), SdkAppContext {

    /**
     * Created in the constructor, before attachBaseContext runs, so the delegate already exists at
     * every later callback; all forwarding below goes to this one object.
     */
    private val delegate: SdkApplicationDelegate = SdkApplicationDelegate()

    /**
     * Every system service lookup on the application goes through wrapSystemService, so the
     * delegate's getCachedService decides what is returned for each name, given the platform's
     * object (possibly null) as the original.
     */
    override fun getSystemService(name: String): Any? {
        return wrapSystemService(name, super.getSystemService(name))
    }

    /**
     * Final, so the order cannot change: the platform's onCreate, then setUpApplication, then
     * onPostCreate; subclasses alter start-up only through those two open methods.
     */
    final override fun onCreate() {
        super.onCreate()
        setUpApplication(this)
        onPostCreate()
    }

    /**
     * Sets the application up: the SDK context, logging, compliance and the other start-up steps
     * of [SdkApplicationDelegate.initialize]. Subclasses that override it call super.
     */
    open fun setUpApplication(application: Application) {
        delegate.initialize(application)
    }

    /**
     * Runs once after [setUpApplication] in onCreate: the point where subclasses start their own services.
     */
    open fun onPostCreate() {
    }

    /**
     * The intent of the app's main (launcher) activity; the application class provides it.
     */
    open fun mainActivityIntent(): Intent {
        return delegate.mainActivityIntent
    }

    /**
     * The app's id towards the console ([getUid]).
     */
    open fun appUid(): String {
        return delegate.uid
    }

    /** [onSDKException] as subclasses override it. */
    open fun reportSdkException(errorCode: PreferenceErrorListener.PreferenceErrorCode, vararg messages: String) {
        delegate.onSDKException(errorCode, *messages)
    }

    /** [onPreferenceError] as subclasses override it. */
    open fun reportPreferenceError(errorCode: PreferenceErrorListener.PreferenceErrorCode, vararg messages: String) {
        delegate.onPreferenceError(errorCode, *messages)
    }

    /** [getContext] as subclasses override it. */
    open fun appContext(): Context {
        return delegate.awAppContext
    }

    /** [getKey] as subclasses override it. */
    open fun appKey(): ByteArray? {
        return delegate.getUniqueUid()
    }

    /** [getCrypto] as subclasses override it. */
    open fun cryptoStore(): CryptoStore? {
        return delegate.cryptoProvider
    }

    /**
     * attachBaseContext runs before onCreate, so the delegate's setupApplication always precedes
     * its initialize; super comes first so the base context is attached before the delegate
     * receives the application.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        initDelegate(this)
    }

    /**
     * An override that does not call super leaves setupApplication uncalled before onCreate's
     * initialize.
     */
    open fun initDelegate(application: Application) {
        delegate.setupApplication(application)
    }

    /**
     * Overriding this changes the result of every getSystemService call on the application,
     * because that method returns whatever this one returns.
     */
    open fun wrapSystemService(name: String, original: Any?): Any? {
        return delegate.getCachedService(name, original)
    }

    override fun getPackageId(): String {
        return delegate.defaultTag
    }

    override fun isEnrollmentComplete(): Boolean {
        return delegate.isEnrollmentComplete
    }

    override fun clearSession() {
        delegate.clearSession()
    }

    /**
     * Validity is checked by SDKContextChecks against this application, not asked of the delegate.
     */
    override fun isValid(): Boolean {
        return SDKContextChecks.isValid(this)
    }

    override fun onSettingsChanged(changes: Set<String>?) {
        delegate.onSettingsChanged(changes)
    }

    override fun isSsoEnabled(): Boolean {
        return delegate.isEnabled
    }

    override fun getFlags(): ConfigFlags {
        return delegate.getFlags()
    }

    override fun getEscrowKeyManager(): EscrowKeyManager {
        return delegate.getEscrowKeyManager()
    }

    override fun isEmpty(): Boolean {
        return delegate.isEmpty()
    }

    override fun getCallback(): SettingsCallback? {
        return delegate.settingsCallback
    }

    override fun getCallbacks(): AppSettings {
        return delegate.settings
    }

    /**
     * Goes through appUid, so a subclass override of appUid is the id the SDK receives.
     */
    override fun getUid(): String {
        return appUid()
    }

    override fun getChannel(channelIdentifer: String): P2PChannel? {
        return delegate.getChannel(channelIdentifer)
    }

    override fun getRequestor(): String {
        return delegate.requestor
    }

    /**
     * Goes through appContext, so an override there replaces the delegate's awAppContext for SDK
     * callers.
     */
    override fun getContext(): Context {
        return appContext()
    }

    override fun unregisterChannel(channelIdentifier: String) {
        delegate.unregisterChannel(channelIdentifier)
    }

    override fun getUnlockIntent(): Intent {
        return delegate.getUnlockIntent()
    }

    /**
     * The launch intent and getMainActivityIntent both come from mainActivityIntent, while
     * getUnlockIntent and getSetupIntent go straight to the delegate.
     */
    override fun getLaunchIntent(): Intent {
        return mainActivityIntent()
    }

    override fun getSetupIntent(): Intent? {
        return delegate.getSettingsIntent()
    }

    override fun getServerUrl(): String? {
        return delegate.serverUrl
    }

    override fun removeChannel(channelIdentifier: String?) {
        delegate.removeChannel(channelIdentifier)
    }

    override fun getCommandHandler(): DelegatingCommandHandler {
        return delegate.commandHandler
    }

    /**
     * Answers with the delegate's isLockedDown state.
     */
    override fun isRequired(): Boolean {
        return delegate.isLockedDown()
    }

    override fun getServiceStatus(): ServiceStatus {
        return delegate.clipboardDelegate
    }

    /**
     * Returns the delegate's platformType value.
     */
    override fun getAppGroup(): Int {
        return delegate.platformType
    }

    override fun createPayloadBuilder(srings: Map<String, String>?): BeaconPayloadBuilder {
        return delegate.createPayloadBuilder(srings)
    }

    override fun getChannel(): EscrowChannel {
        return delegate.getChannel()
    }

    override fun getGroupId(): String {
        return delegate.getGroupId()
    }

    /**
     * Returns the delegate's defaultResourceId; like getPackageId returning defaultTag, the
     * delegate field behind it has a different name from the interface member.
     */
    override fun getVersion(): Int {
        return delegate.defaultResourceId
    }

    override fun getAppHmac(): ByteArray? {
        return delegate.appHmac
    }

    /**
     * The interface callback goes through the open reportSdkException, so an override there sees
     * SDK exceptions before the delegate's onSDKException does; the spread operator passes the
     * messages on as separate varargs.
     */
    override fun onSDKException(errorCode: PreferenceErrorListener.PreferenceErrorCode, vararg messages: String) {
        reportSdkException(errorCode, *messages)
    }

    /**
     * Returns the delegate's checkInInterval.
     */
    override fun getFeatureConfigFetchInterval(): Int {
        return delegate.checkInInterval
    }

    override fun getCommandFactory(): CommandFactory {
        return delegate.commandFactory
    }

    /**
     * Returns the delegate's heartbeatInterval, not a separate error code field.
     */
    override fun getErrorCode(): Int {
        return delegate.heartbeatInterval
    }

    override fun getBrandingApplier(): BrandingApplier {
        return delegate.brandingPlugin
    }

    override fun getPinStore(): TokenCrypto {
        return delegate.getPinStore()
    }

    override fun onRotationRequired(host: String, port: Int, timeoutSeconds: Long) {
        delegate.onRotationRequired(host, port, timeoutSeconds)
    }

    override fun getRetryCounter(): RetryCounter {
        return delegate.getRetryCounter()
    }

    /**
     * Goes through appKey, which returns the delegate's getUniqueUid result; it may be null.
     */
    override fun getKey(): ByteArray? {
        return appKey()
    }

    override fun addChannel(channelIdentifier: String, channel: P2PChannel?) {
        delegate.addChannel(channelIdentifier, channel)
    }

    /**
     * Push messages are shown through the delegate's admin notification.
     */
    override fun onPushMessage(message: String) {
        delegate.showAdminNotification(message)
    }

    /**
     * Returns the delegate's maxIdleTime.
     */
    override fun getRetryCount(): Int {
        return delegate.maxIdleTime
    }

    /**
     * Maps to the delegate's initFeatureModule; startService and stopService below map to
     * initLoginSession and the delegate's stopService.
     */
    override fun initializeServices() {
        delegate.initFeatureModule()
    }

    /**
     * This method and the other Future-returning members (scripts, events, path mappings, context
     * start) return the delegate's Future directly, so callers wait on it or poll it themselves.
     */
    override fun setStoragePathMapping(prefix: String, path: String): Future<Boolean> {
        return delegate.setStoragePathMapping(prefix, path)
    }

    override fun evaluateScript(script: String): Future<Boolean> {
        return delegate.evaluateScript(script)
    }

    override fun getDeviceServiceUri(): ServerAddress? {
        return delegate.deviceServiceUri
    }

    override fun registerFunction(name: String, factory: FunctionFactory) {
        delegate.registerFunction(name, factory)
    }

    override fun startChameleonContext(config: Configuration): Future<Boolean> {
        return delegate.startChameleonContext(config)
    }

    override fun hasEvent(eventId: String): Future<Boolean> {
        return delegate.hasEvent(eventId)
    }

    override fun getTokenService(): TokenService {
        return delegate.getTokenService()
    }

    override fun startService() {
        delegate.initLoginSession()
    }

    override fun emitEvent(eventId: String, eventData: String, isJSON: Boolean): Future<Boolean> {
        return delegate.emitEvent(eventId, eventData, isJSON)
    }

    override fun chameleonContextCreate(app: Context) {
        delegate.chameleonContextCreate(app)
    }

    override fun setResourcePathMapping(prefix: String, path: String): Future<Boolean> {
        return delegate.setResourcePathMapping(prefix, path)
    }

    override fun stopService() {
        delegate.stopService()
    }

    override fun getNotifier(): TokenCache {
        return delegate.getNotifier()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun stopChameleonContext() {
        delegate.stopChameleonContext()
    }

    override fun getSendThread(): CommandSendThread {
        return delegate.commandSendThread
    }

    /**
     * Goes through cryptoStore, so an override there replaces the delegate's cryptoProvider; the
     * result may be null.
     */
    override fun getCrypto(): CryptoStore? {
        return cryptoStore()
    }

    /**
     * The handler list is what the delegate's getSdkPolicies returns for the callback, which may
     * be null.
     */
    override fun getEventHandlers(callback: SdkContextController.ResultCallback?): List<SDKDataModelHandler> {
        return delegate.getSdkPolicies(callback)
    }

    /** No policy flags of its own: the SDK context keeps the flags the login sets. */
    override fun getPolicyFlag(): Int {
        return 0
    }

    /**
     * Like getPolicyFlag, the initial policy flag is a fixed 0 unless a subclass overrides it.
     */
    override fun getInitialPolicyFlag(): Int {
        return 0
    }

    override fun getMainActivityIntent(): Intent {
        return mainActivityIntent()
    }

    /** The store check itself runs only where the console's InAppUpdate setting enables it. */
    override fun isAppUpdateCheckEnabled(): Boolean {
        return true
    }

    override fun getRepository(): CertPinRepository? {
        return delegate.repository
    }

    /**
     * Goes through the open reportPreferenceError, which by default forwards to the delegate's
     * onPreferenceError.
     */
    override fun onPreferenceError(errorCode: PreferenceErrorListener.PreferenceErrorCode, vararg messages: String) {
        reportPreferenceError(errorCode, *messages)
    }

    /**
     * Reports the delegate's isUniqueDevice flag.
     */
    override fun getAnchorConfig(): Boolean {
        return delegate.isUniqueDevice
    }

}
