/*
 * Declares Koin dependency definitions for the app's services, including compliance and compromise
 * checks, certificates and key pinning, feature modules, hub services, work-hour access and login.
 * Each type is mapped to a definition object that builds it. ServicesModule.INSTANCE is a
 * one-argument function: invoking it with a Koin Module forwards that module to defineModule,
 * which registers the definitions on it. Types declared with single are created once per Koin
 * container and then shared by every consumer, while factory types yield a new instance on each
 * lookup.
 */
package com.lanrilor.app

import android.app.Application
import android.content.Context
import androidx.biometric.BiometricManager
import com.lanrilor.apteligent.ApteligentServiceClient
import com.lanrilor.certpinning.NetworkReachability
import com.lanrilor.certpinning.PinnedKeyAssets
import com.lanrilor.certpinning.PinningSettings
import com.lanrilor.certpinning.PinningState
import com.lanrilor.certpinning.PublicKeyPinValidator
import com.lanrilor.certpinning.SSLPinningContext
import com.lanrilor.certpinning.SslFailureReporter
import com.lanrilor.certpinning.SslPinningFailureRepository
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.certpinning.service.ADPinnedPublicKeyMessage
import com.lanrilor.certpinning.service.DSPinnedPublicKeyMessage
import com.lanrilor.certpinning.service.TSPinnedPublicKeyMessage
import com.lanrilor.core.KnoxInfo
import com.lanrilor.core.UnSecureDbFactory
import com.lanrilor.core.compliance.AppLifecycleDelegate
import com.lanrilor.core.compliance.ComplianceCheckerFactory
import com.lanrilor.core.compliance.ComplianceReportMessage
import com.lanrilor.core.compliance.ComplianceReportMessageFactory
import com.lanrilor.core.compliance.ComplianceServiceFactory
import com.lanrilor.core.compliance.ComplianceWorkScheduler
import com.lanrilor.core.compliance.EncryptedStorage
import com.lanrilor.core.security.CompromiseChecker
import com.lanrilor.core.security.CompromiseDetector
import com.lanrilor.core.security.CompromiseDetectorFactory
import com.lanrilor.core.security.SecurityServiceFactory
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.feature.CoreFeatureRegistrar
import com.lanrilor.feature.FeatureModuleGate
import com.lanrilor.feature.FeatureModuleManager
import com.lanrilor.feature.validation2.ConfigValidator
import com.lanrilor.feature.validation.DescriptorMatcher
import com.lanrilor.keymanagement.unifiedpin.escrow.FetchEscrowedKeyMessage
import com.lanrilor.keymanagement.unifiedpin.escrow.PostEscrowKeyMessage
import com.lanrilor.login.LegacyLoginController
import com.lanrilor.login.ListenerHub
import com.lanrilor.login.tasks.LoginCertificateFetcher
import com.lanrilor.login.tasks.LoginCredentials
import com.lanrilor.net.MDMStatusV2Message
import com.lanrilor.revocationcheck.RevocationCheckManager
import com.lanrilor.sdk.certificate.CertificateManager2
import com.lanrilor.sdk.certificate.SCEPCertificateFetcher
import com.lanrilor.sdk.context.BaseDataModel
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkDataStore
import com.lanrilor.sdk.context.awsdkcontext.chain.AppWipeHandler
import com.lanrilor.storage.databases.UnSecureDB
import com.lanrilor.util.CertificateUtils
import com.lanrilor.util.ClassLoaderHelper
import com.lanrilor.util.DeviceInfo
import com.vmware.ws1.hubservices.Client
import com.vmware.ws1.hubservices.ConfigProvider
import com.vmware.ws1.hubservices.HubServicesAdministrator
import com.vmware.ws1.hubservices.TokenStore
import com.vmware.ws1.hubservices.HubService.AuthenticationService
import com.vmware.ws1.hubservices.messaging.MessageBuilder
import com.vmware.ws1.wha.WorkHourAccess
import com.vmware.ws1.wha.ui.UIProvider
import com.vmware.ws1.wha.workingstatus.StatusCache
import app.taskqueue.HttpRequestHelper
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind

/**
 * The arity of 1 passed to Lambda matches the single Module parameter of invoke, so the object
 * behaves as a Module-taking function wherever one is expected.
 */
internal class ServicesModule : Lambda<Unit>(1), Function1<Module, Unit> {
    /**
     * Definitions are only registered here. Koin builds each one lazily when it is first
     * requested, so the order of these lines does not matter, and a missing dependency fails at
     * lookup time rather than at registration. Each type is registered once; a second definition
     * with the same type and qualifier would be treated by Koin as an override. The types bound in
     * KoinBootstrap's own module and in the module files (BootstrapProvider) are not bound here.
     */
    fun defineModule(receiver: Module) {
        // Application and Context are declared as separate types, so a lookup of Context resolves
        // through ApplicationContextDefinition, not through the Application definition above.
        receiver.single<Application>(definition = ApplicationDefinition)
        receiver.single<Context>(definition = ApplicationContextDefinition)
        // The client is shared as a single, but its Helper is a factory, so each consumer gets its
        // own Helper.
        receiver.single<ApteligentServiceClient>(definition = ApteligentClientDefinition)
        receiver.factory<ApteligentServiceClient.Helper>(definition = ApteligentHelperDefinition)
        // SDKContext is a factory, so every injection runs SDKContextDefinition again instead of
        // reusing one context object.
        receiver.factory<SDKContext>(definition = SDKContextDefinition)
        // As a single, one scheduler instance is shared by all consumers in the container, so any
        // scheduling state it keeps is common to them.
        receiver.single<ComplianceWorkScheduler>(definition = ComplianceServiceFactory)
        receiver.factory<CompromiseChecker>(definition = SecurityServiceFactory)
        receiver.factory<CompromiseDetector>(definition = CompromiseDetectorFactory)
        receiver.factory<ComplianceReportMessage>(definition = ComplianceReportMessageFactory)
        receiver.factory<CertificateUtils>(definition = UtilHelperDefinition)
        receiver.factory<OpenSSLCryptUtil>(definition = OpenSslCryptoDefinition)
        receiver.single<RevocationCheckManager>(definition = RevocationCheckDefinition)
        receiver.factory<AppWipeHandler>(definition = HubWipeCallbackDefinition)
        receiver.factory<EncryptedStorage>(definition = ComplianceReportingConfigDefinition)
        receiver.single<SCEPCertificateFetcher>(definition = CertificateConfigDefinition)
        receiver.single<CertificateManager2>(definition = CertificateManagerDefinition2)
        receiver.factory<LoginCredentials>(definition = LoginCredentialsDefinition)
        receiver.factory<LoginCertificateFetcher>(definition = LoginCertificateFetcherDefinition)
        receiver.single<HttpRequestHelper>(definition = SecurityProviderDefinition)
        // The bind adds SdkDataStore as a secondary type, so lookups of SdkDataStore return this
        // same cached BaseDataModel instance rather than a second object.
        receiver.single<BaseDataModel>(definition = SDKDataModelDefinition) bind SdkDataStore::class
        receiver.factory<UnSecureDB>(definition = UnSecureDbFactory)
        receiver.factory<AppLifecycleDelegate>(definition = ComplianceCheckerFactory)
        receiver.factory<NetworkReachability>(definition = NetworkReachabilityDefinition)
        // The certificate-pinning singles below (repository, SSL context, pinning state, settings)
        // share one instance each across the container. SslFailureReporter and NetworkReachability
        // are factories and are rebuilt per lookup.
        receiver.single<CertPinRepository>(definition = CertPinningServiceDefinition)
        receiver.single<SSLPinningContext>(definition = SslPinningContextDefinition)
        receiver.single<PinningState>(definition = PinningHandlerDefinition)
        receiver.factory<SslFailureReporter>(definition = ReachabilityMonitorDefinition)
        receiver.single<PinningSettings>(definition = CertPinningHandlerDefinition)
        receiver.single<KnoxInfo>(definition = CoreServiceDefinition)
        receiver.single<DeviceInfo>(definition = UtilityHelperDefinition)
        receiver.single<ClassLoaderHelper>(definition = UtilityBufferDefinition)
        // Message types here and below are factories, so each request gets a fresh message object
        // and no state carries over from one request to the next.
        receiver.factory<MDMStatusV2Message>(definition = MDMStatusMessageDefinition)
        receiver.single<SslPinningFailureRepository>(definition = PinningDefaultsDefinition)
        receiver.factory<ADPinnedPublicKeyMessage>(definition = PinnedKeyMessageDefinition)
        receiver.factory<DSPinnedPublicKeyMessage>(definition = DSPinnedMessageDefinition)
        receiver.factory<TSPinnedPublicKeyMessage>(definition = TSPinnedMessageDefinition)
        // The manager is a single, while the registrar, matcher, validator and gate are factories
        // and get a new instance on every resolution.
        receiver.single<FeatureModuleManager>(definition = FeatureModuleManagerDefinition)
        receiver.factory<CoreFeatureRegistrar>(definition = CoreFeatureRegistrarDefinition)
        receiver.factory<DescriptorMatcher>(definition = DescriptorMatcherDefinition)
        receiver.factory<ConfigValidator>(definition = ConfigValidatorDefinition)
        receiver.factory<FeatureModuleGate>(definition = FeatureModuleGateDefinition)
        // The hub-service pieces from here through HubServicesAdministrator are singles, so the
        // token store, authentication service, message builder and client are each shared by
        // everything that injects them.
        receiver.single<ConfigProvider>(definition = UemConfigProviderDefinition)
        receiver.single<StatusCache>(definition = SecuredStatusCacheDefinition)
        receiver.factory<UIProvider>(definition = UIProviderDefinition)
        receiver.single<WorkHourAccess>(definition = WorkHourAccessDefinition)
        receiver.single<TokenStore>(definition = TokenStorageProviderDefinition)
        receiver.single<AuthenticationService>(definition = AuthenticationServiceDefinition)
        receiver.single<MessageBuilder>(definition = HubMessageBuilderDefinition)
        receiver.single<Client>(definition = HubClientDefinition)
        receiver.single<HubServicesAdministrator>(definition = HubServiceDefinition)
        // A new BiometricManager is produced on each lookup, since it is declared as a factory.
        receiver.factory<BiometricManager>(definition = BiometricManagerDefinition)
        receiver.factory<PostEscrowKeyMessage>(definition = PostEscrowKeyMessageDefinition)
        receiver.factory<FetchEscrowedKeyMessage>(definition = FetchEscrowedKeyMessageDefinition)
        receiver.single<ListenerHub>(definition = LoginSessionDefinition)
        receiver.factory<LegacyLoginController>(definition = LoginManagerDefinition)
        // The qualifier means a plain lookup of CoroutineDispatcher will not find this definition;
        // callers must pass named("bg_dispatcher") with exactly that string.
        receiver.single<CoroutineDispatcher>(named("bg_dispatcher"), definition = BackgroundDispatcherDefinition)
        receiver.single<PinnedKeyAssets>(definition = PinningStoreDefinition)
        // A new validator is built per lookup, whereas the PinnedKeyAssets it may depend on is a
        // shared single.
        receiver.factory<PublicKeyPinValidator>(definition = PinningManagerDefinition)
    }

    /**
     * Koin calls this with the module being declared, and all registration is delegated to
     * defineModule.
     */
    override fun invoke(module: Module) {
        defineModule(module)
    }

    /**
     * A single shared instance is enough because the object holds no state and only forwards to
     * defineModule.
     */
    companion object {
        @JvmField
        val INSTANCE = ServicesModule()
    }
}
