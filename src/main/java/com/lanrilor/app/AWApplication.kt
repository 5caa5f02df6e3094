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
import sdk.core.service.ServiceStatus
import sdk.core.settings.store.AppSettings
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Application base that forwards the SDK app context contract to [SdkApplicationDelegate].
 */
abstract class AWApplication : Application(), SdkAppContext {

    private val delegate: SdkApplicationDelegate = SdkApplicationDelegate()

    override fun getSystemService(name: String): Any? {
        return wrapSystemService(name, super.getSystemService(name))
    }

    final override fun onCreate() {
        super.onCreate()
        setApplication(this)
    }

    open fun setApplication(application: Application) {
        delegate.initialize(application)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        initDelegate(this)
    }

    open fun initDelegate(application: Application) {
        delegate.setupApplication(application)
    }

    open fun wrapSystemService(name: String, original: Any?): Any? {
        return delegate.getCachedService(name, original)
    }

    override fun getDeviceToken(): String {
        return delegate.getDefaultTag()
    }

    override fun isEnrollmentComplete(): Boolean {
        return delegate.isEnrollmentComplete()
    }

    override fun clearSession() {
        delegate.clearSession()
    }

    override fun isSdkEnabled(): Boolean {
        return SDKContextChecks.isValid(this)
    }

    override fun onSettingsChanged(changes: Set<String>?) {
        delegate.onSettingsChanged(changes)
    }

    override fun isEnabled(): Boolean {
        return delegate.isEnabled()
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

    override fun getCallback(): SettingsCallback {
        return delegate.getCallback()
    }

    override fun getCallbacks(): AppSettings {
        return delegate.getCallbacks()
    }

    override fun getUid(): String {
        return delegate.getUid()
    }

    override fun getChannel(channelIdentifer: String): P2PChannel? {
        return delegate.getChannel(channelIdentifer)
    }

    override fun getRequestor(): String {
        return delegate.getRequestor()
    }

    override fun getContext(): Context {
        return delegate.getAppContext()
    }

    override fun unregisterChannel(channelIdentifier: String) {
        delegate.unregisterChannel(channelIdentifier)
    }

    override fun getUnlockIntent(): Intent {
        return delegate.getUnlockIntent()
    }

    override fun getLaunchIntent(): Intent {
        return delegate.getSettingsIntent()
    }

    override fun getServerUrl(): String {
        return delegate.getServerUrl()
    }

    override fun removeChannel(channelIdentifier: String?) {
        delegate.removeChannel(channelIdentifier)
    }

    override fun getCommandHandler(): DelegatingCommandHandler {
        return delegate.getCommandHandler()
    }

    override fun isRegistered(): Boolean {
        return delegate.isSecureEnabled()
    }

    override fun getBeaconManager(): ServiceStatus {
        return delegate.getClipboardHelper()
    }

    override fun getProfileCount(): Int {
        return delegate.getPlatformType()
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

    override fun getSdkVersion(): Int {
        return delegate.getSdkVersionCode()
    }

    override fun getAppHmac(): ByteArray? {
        return delegate.getAppHmac()
    }

    override fun onSDKException(errorCode: PreferenceErrorListener.PreferenceErrorCode, vararg messages: String) {
        delegate.onSDKException(errorCode, *messages)
    }

    override fun getPolicyVersion(): Int {
        return delegate.getCheckInInterval()
    }

    override fun getCommandFactory(): CommandFactory {
        return delegate.getCommandFactory()
    }

    override fun getStatus(): Int {
        return delegate.getHeartbeatInterval()
    }

    override fun getBrandingApplier(): BrandingApplier {
        return delegate.getBrandingApplier()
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

    override fun getUniqueUid(): ByteArray? {
        return delegate.getUniqueUid()
    }

    override fun registerChannel(channelIdentifier: String, channel: P2PChannel?) {
        delegate.registerChannel(channelIdentifier, channel)
    }

    override fun logMessage(message: String) {
        delegate.showAdminNotification(message)
    }

    override fun getRetryCount(): Int {
        return delegate.getMaxIdleTime()
    }

    override fun initializeServices() {
        delegate.initializeServices()
    }

    override fun setStoragePathMapping(prefix: String, path: String): Future<Boolean> {
        return delegate.setStoragePathMapping(prefix, path)
    }

    override fun evaluateScript(script: String): Future<Boolean> {
        return delegate.evaluateScript(script)
    }

    override fun getDeviceServiceUri(): ServerAddress? {
        return delegate.getDeviceServiceUri()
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
        delegate.startService()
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
        return delegate.getSendThread()
    }

    override fun getCrypto(): CryptoStore {
        return delegate.getCryptoProvider()
    }

    override fun getEventHandlers(callback: SdkContextController.ResultCallback?): List<SDKDataModelHandler> {
        return delegate.getSdkPolicies(callback)
    }

    override fun getRepository(): CertPinRepository {
        return delegate.getRepository()
    }

    override fun onPreferenceError(errorCode: PreferenceErrorListener.PreferenceErrorCode, vararg messages: String) {
        delegate.onPreferenceError(errorCode, *messages)
    }

    override fun isConfigured(): Boolean {
        return delegate.isConfigured()
    }

}
