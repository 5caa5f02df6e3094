package com.lanrilor.app

import android.app.Application
import android.content.Context
import com.lanrilor.apteligent.ApteligentServiceClient
import com.lanrilor.bizlib.policysigning.PolicySigningCheckMessage
import com.lanrilor.bizlib.policysigning.PolicySigningHelper
import com.lanrilor.bizlib.policysigning.PolicySigningStateChecker
import com.lanrilor.certpinning.NetworkReachability
import com.lanrilor.certpinning.PinnedKeyAssets
import com.lanrilor.certpinning.PinningSettings
import com.lanrilor.certpinning.PinningState
import com.lanrilor.certpinning.PinningListener
import com.lanrilor.certpinning.PublicKeyPinValidator
import com.lanrilor.certpinning.SSLPinningContext
import com.lanrilor.certpinning.SslFailureReporter
import com.lanrilor.certpinning.SslPinningFailureRepository
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.certpinning.service.ADPinnedPublicKeyMessage
import com.lanrilor.certpinning.service.DSPinnedPublicKeyMessage
import com.lanrilor.certpinning.service.PinningTrustService
import com.lanrilor.certpinning.service.TSPinnedPublicKeyMessage
import com.lanrilor.certpinning.service.TrustServiceDSMessage
import com.lanrilor.conditionalaccess.FetchConfigurationMessage
import com.lanrilor.conditionalaccess.ReportDeviceInfoMessage
import com.lanrilor.core.KnoxInfo
import com.lanrilor.core.compliance.AppLifecycleDelegate
import com.lanrilor.core.compliance.ComplianceReportMessage
import com.lanrilor.core.compliance.ComplianceStatusHelper
import com.lanrilor.core.compliance.ComplianceWorkScheduler
import com.lanrilor.core.compliance.EncryptedStorage
import com.lanrilor.core.security.CompromiseChecker
import com.lanrilor.core.security.CompromiseDetector
import com.lanrilor.crypto.SDKAndroidKeystore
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
import com.lanrilor.login.WatermarkController
import com.lanrilor.login.biometric.BiometricHelper
import com.lanrilor.login.tasks.LoginCertificateFetcher
import com.lanrilor.login.tasks.LoginCredentials
import com.lanrilor.net.AnalyticsCredentialTokenMessage
import com.lanrilor.net.AppStatusMessage
import com.lanrilor.net.MDMStatusV1Message
import com.lanrilor.net.MDMStatusV2Message
import com.lanrilor.revocationcheck.RevocationCheckManager
import com.lanrilor.sdk.AppMetaDataHelper
import com.lanrilor.sdk.SynchronizedFlag
import com.lanrilor.sdk.certificate.CertificateManager
import com.lanrilor.sdk.certificate.CertificateProvider
import com.lanrilor.sdk.certificate.SCEPCertificateFetcher
import com.lanrilor.sdk.configuration.ComplianceSettingsMessage
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.configuration.SettingsFetchHelper
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkDataStore
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.chain.AppWipeHandler
import com.lanrilor.sdkprofile.ProfileDataProvider
import com.lanrilor.sdkprofile.ProfileDataSource
import com.lanrilor.sdkprofile.ProfileManager
import com.lanrilor.sdkprofile.internals.GetProfileMessage
import com.lanrilor.storage.CertificateMigrator
import com.lanrilor.storage.CertificateStore
import com.lanrilor.storage.DefaultSDKKeyStore
import com.lanrilor.storage.ScepEnrollmentStore
import com.lanrilor.storage.databases.SQLiteDatabaseWrapper
import com.lanrilor.storage.databases.UnSecureDB
import com.lanrilor.util.AppInteractionTracker
import com.lanrilor.util.CertificateUtils
import com.lanrilor.util.ClassLoaderHelper
import com.lanrilor.util.DeviceInfo
import com.lanrilor.vidm.VidmSettingsMessage
import com.vmware.ws1.hubservices.Client
import com.vmware.ws1.hubservices.ConfigProvider
import com.vmware.ws1.hubservices.HubServicesAdministrator
import com.vmware.ws1.hubservices.TokenStore
import com.vmware.ws1.hubservices.AuthenticationService
import com.vmware.ws1.hubservices.messaging.MessageBuilder
import com.vmware.ws1.wha.ActivityLifecycleDelegate
import com.vmware.ws1.wha.WorkHourAccess
import com.vmware.ws1.wha.storage.ConfigStorage
import com.vmware.ws1.wha.ui.UIProvider
import com.vmware.ws1.wha.worker.WorkHoursAccessProvider
import com.vmware.ws1.wha.workingstatus.StatusCache
import com.vmware.ws1.wha.workingstatus.WorkingStatusService
import app.taskqueue.HttpRequestHelper
import kotlin.jvm.internal.Lambda
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Koin module body: a one-argument function from Module to Unit, which is why Lambda gets arity 1.
 * It only declares definitions and creates none of them.
 */
internal class ServicesModule : Lambda<Unit>(1), Function1<Module, Unit> {
    /**
     * Definitions are only registered here. Koin builds each one lazily when it is first
     * requested, so the order of these lines does not matter, and a missing dependency fails at
     * lookup time rather than at registration. Each type is registered once; a second definition
     * with the same type and qualifier would be treated by Koin as an override.
     */
    fun defineModule(receiver: Module) {
        // single means one instance per Koin container, created on first request and reused
        // afterwards. factory, used for the message and helper types below, builds a new instance
        // on every request, so no two callers share one.
        receiver.single<Application>(definition = ApplicationDefinition.INSTANCE)
        receiver.single<Context>(definition = ApplicationContextDefinition.INSTANCE)
        receiver.single<SDKDataModel>(definition = SdkDataModelFactory.INSTANCE)
        receiver.single<SdkContextController>(definition = AwSdkContextDefinition.INSTANCE)
        // This String can only be looked up with the "udid" qualifier; an unqualified request for
        // String does not match it. As a factory, the value is computed again on every request
        // instead of being cached.
        receiver.factory<String>(named("udid"), definition = DeviceUidFactory.INSTANCE)
        // Message types are registered as factories, so no message object is shared between two
        // requests.
        receiver.factory<AnalyticsCredentialTokenMessage>(definition = AnalyticsCredentialTokenDefinition.INSTANCE)
        receiver.single<ApteligentServiceClient>(definition = ApteligentClientDefinition.INSTANCE)
        receiver.factory<ApteligentServiceClient.Helper>(definition = ApteligentHelperDefinition.INSTANCE)
        receiver.factory<SDKContext>(definition = SDKContextDefinition.INSTANCE)
        receiver.factory<ComplianceSettingsMessage>(definition = ComplianceSettingsMessageFactory.INSTANCE)
        receiver.factory<ComplianceSettingsMessage.ComplianceFetcher>(definition = ComplianceSettingsBuilderFactory.INSTANCE)
        receiver.single<ComplianceWorkScheduler>(definition = ComplianceServiceFactory.INSTANCE)
        receiver.factory<CompromiseChecker>(definition = SecurityServiceFactory.INSTANCE)
        receiver.factory<CompromiseDetector>(definition = CompromiseDetectorFactory.INSTANCE)
        receiver.factory<ComplianceReportMessage>(definition = ComplianceReportMessageFactory.INSTANCE)
        receiver.factory<SQLiteDatabaseWrapper>(definition = DatabaseFactory.INSTANCE)
        receiver.factory<CertificateUtils>(definition = UtilHelperDefinition.INSTANCE)
        receiver.factory<OpenSSLCryptUtil>(definition = OpenSslCryptoDefinition.INSTANCE)
        receiver.single<RevocationCheckManager>(definition = RevocationCheckDefinition.INSTANCE)
        receiver.factory<AppWipeHandler>(definition = HubWipeCallbackDefinition.INSTANCE)
        receiver.factory<EncryptedStorage>(definition = ComplianceReportingConfigDefinition.INSTANCE)
        receiver.single<CertificateMigrator>(definition = StorageDefinition.INSTANCE)
        receiver.factory<CertificateStore>(definition = StorageManagerDefinition.INSTANCE)
        receiver.single<CertificateManager>(definition = CertificateManagerDefinition.INSTANCE)
        receiver.single<DefaultSDKKeyStore>(definition = StorageWrapperDefinition.INSTANCE)
        receiver.factory<SDKAndroidKeystore>(definition = CryptoDefinition.INSTANCE)
        receiver.factory<ScepEnrollmentStore>(definition = StorageDataDefinition.INSTANCE)
        receiver.single<SCEPCertificateFetcher>(definition = CertificateConfigDefinition.INSTANCE)
        receiver.factory<CertificateProvider>(definition = CertificateProviderDefinition.INSTANCE)
        receiver.factory<LoginCredentials>(definition = LoginCredentialsDefinition.INSTANCE)
        receiver.factory<LoginCertificateFetcher>(definition = LoginCertificateFetcherDefinition.INSTANCE)
        receiver.single<HttpRequestHelper>(definition = SecurityProviderDefinition.INSTANCE)
        receiver.single<SdkDataStore>(definition = SDKDataModelDefinition.INSTANCE)
        receiver.factory<BiometricHelper>(definition = LoginComponentFactory.INSTANCE)
        receiver.factory<SettingsFetchHelper>(definition = ConfigurationFactory.INSTANCE)
        receiver.factory<AppInteractionTracker>(definition = UtilSingletonFactory.INSTANCE)
        receiver.factory<UnSecureDB>(definition = UnSecureDbFactory.INSTANCE)
        receiver.factory<AppLifecycleDelegate>(definition = ComplianceCheckerFactory.INSTANCE)
        receiver.factory<ComplianceStatusHelper>(definition = ComplianceContextFactory.INSTANCE)
        receiver.factory<NetworkReachability>(definition = NetworkReachabilityDefinition.INSTANCE)
        // The pinning repository, context, state, settings and listener are singles, so every user
        // works against the same instances. The failure reporter and the key pin validator are
        // factories and are built fresh for each request.
        receiver.single<CertPinRepository>(definition = CertPinningServiceDefinition.INSTANCE)
        receiver.single<SSLPinningContext>(definition = SslPinningContextDefinition.INSTANCE)
        receiver.single<PinningState>(definition = PinningHandlerDefinition.INSTANCE)
        receiver.factory<SslFailureReporter>(definition = ReachabilityMonitorDefinition.INSTANCE)
        receiver.single<PinningSettings>(definition = CertPinningHandlerDefinition.INSTANCE)
        receiver.single<PinningTrustService>(definition = PinningTrustServiceDefinition.INSTANCE)
        receiver.single<PinningListener>(definition = SSLPinningManagerDefinition.INSTANCE)
        receiver.factory<FetchConfigurationMessage>(definition = FetchConfigurationMessageDefinition.INSTANCE)
        receiver.factory<ReportDeviceInfoMessage>(definition = ReportDeviceInfoMessageDefinition.INSTANCE)
        receiver.single<KnoxInfo>(definition = CoreServiceDefinition.INSTANCE)
        receiver.single<DeviceInfo>(definition = UtilityHelperDefinition.INSTANCE)
        receiver.single<ClassLoaderHelper>(definition = UtilityBufferDefinition.INSTANCE)
        receiver.factory<MDMStatusV2Message>(definition = MDMStatusMessageDefinition.INSTANCE)
        receiver.single<SslPinningFailureRepository>(definition = PinningDefaultsDefinition.INSTANCE)
        receiver.factory<ADPinnedPublicKeyMessage>(definition = PinnedKeyMessageDefinition.INSTANCE)
        receiver.factory<DSPinnedPublicKeyMessage>(definition = DSPinnedMessageDefinition.INSTANCE)
        receiver.factory<TSPinnedPublicKeyMessage>(definition = TSPinnedMessageDefinition.INSTANCE)
        receiver.factory<TrustServiceDSMessage>(definition = TrustServiceDSMessageFactory.INSTANCE)
        receiver.factory<WatermarkController>(definition = LoginFactory.INSTANCE)
        receiver.factory<VidmSettingsMessage>(definition = VidmSettingsMessageFactory.INSTANCE)
        receiver.factory<VidmSettingsMessage.VidmSettingsFetcher>(definition = VidmSettingsBuilderFactory.INSTANCE)
        receiver.factory<ConfigFlags>(definition = SettingsFactory.INSTANCE)
        // The feature module manager is a single shared by all callers. The registrar, matcher,
        // validator and gate below are factories and are rebuilt on each request.
        receiver.single<FeatureModuleManager>(definition = FeatureModuleManagerDefinition.INSTANCE)
        receiver.factory<CoreFeatureRegistrar>(definition = CoreFeatureRegistrarDefinition.INSTANCE)
        receiver.factory<DescriptorMatcher>(definition = DescriptorMatcherDefinition.INSTANCE)
        receiver.factory<ConfigValidator>(definition = ConfigValidatorDefinition.INSTANCE)
        receiver.factory<FeatureModuleGate>(definition = FeatureModuleGateDefinition.INSTANCE)
        receiver.single<ConfigProvider>(definition = UemConfigProviderDefinition.INSTANCE)
        // The status cache and working status service are singles, so every consumer reads the
        // same cached status. The lifecycle delegate, access provider, config storage and UI
        // provider are factories.
        receiver.single<StatusCache>(definition = SecuredStatusCacheDefinition.INSTANCE)
        receiver.single<WorkingStatusService>(definition = WorkingStatusServiceDefinition.INSTANCE)
        receiver.factory<ActivityLifecycleDelegate>(definition = ActivityLifecycleDefinition.INSTANCE)
        receiver.factory<WorkHoursAccessProvider>(definition = WorkHoursAccessProviderDefinition.INSTANCE)
        receiver.factory<ConfigStorage>(definition = ConfigStorageDefinition.INSTANCE)
        receiver.factory<UIProvider>(definition = UIProviderDefinition.INSTANCE)
        receiver.single<WorkHourAccess>(definition = WorkHourAccessDefinition.INSTANCE)
        // The token store, authentication service, message builder, client and administrator are
        // singles, so every consumer shares the same instance of each.
        receiver.single<TokenStore>(definition = TokenStorageProviderDefinition.INSTANCE)
        receiver.single<AuthenticationService>(definition = AuthenticationServiceDefinition.INSTANCE)
        receiver.single<MessageBuilder>(definition = HubMessageBuilderDefinition.INSTANCE)
        receiver.single<Client>(definition = HubClientDefinition.INSTANCE)
        receiver.single<HubServicesAdministrator>(definition = HubServiceDefinition.INSTANCE)
        receiver.factory<AppMetaDataHelper>(definition = SdkComponentFactory.INSTANCE)
        receiver.single<PolicySigningHelper>(definition = PolicySigningServiceFactory.INSTANCE)
        receiver.factory<PolicySigningStateChecker>(definition = PolicySigningCheckerFactory.INSTANCE)
        receiver.factory<PolicySigningCheckMessage>(definition = PolicySigningCheckMessageFactory.INSTANCE)
        receiver.factory<MDMStatusV1Message>(definition = MdmStatusMessageFactory.INSTANCE)
        receiver.factory<AppStatusMessage>(definition = AppStatusMessageFactory.INSTANCE)
        receiver.factory<androidx.biometric.b>(definition = BiometricManagerDefinition.INSTANCE)
        receiver.factory<PostEscrowKeyMessage>(definition = PostEscrowKeyMessageDefinition.INSTANCE)
        receiver.factory<FetchEscrowedKeyMessage>(definition = FetchEscrowedKeyMessageDefinition.INSTANCE)
        receiver.single<ListenerHub>(definition = LoginSessionDefinition.INSTANCE)
        receiver.factory<LegacyLoginController>(definition = LoginManagerDefinition.INSTANCE)
        // As a single, every holder receives the same SynchronizedFlag, so a change made through
        // one holder is visible to all of them.
        receiver.single<SynchronizedFlag>(definition = SynchronizedFlagDefinition.INSTANCE)
        // Registered under the "bg_dispatcher" qualifier, so injection sites must ask with that
        // same name. As a single, every such site gets the one shared instance.
        receiver.single<kotlinx.coroutines.h0>(named("bg_dispatcher"), definition = BackgroundDispatcherDefinition.INSTANCE)
        receiver.factory<GetProfileMessage>(definition = GetProfileMessageDefinition.INSTANCE)
        receiver.factory<ProfileDataProvider>(definition = ProfileDataProviderDefinition.INSTANCE)
        receiver.factory<ProfileDataSource>(definition = UemProfileDataSourceDefinition.INSTANCE)
        receiver.factory<ProfileManager>(definition = ProfileManagerDefinition.INSTANCE)
        receiver.single<PinnedKeyAssets>(definition = PinningStoreDefinition.INSTANCE)
        receiver.factory<PublicKeyPinValidator>(definition = PinningManagerDefinition.INSTANCE)
    }

    /**
     * Entry point used when the module is passed around as a Function1; all the work is done in
     * defineModule.
     */
    override fun invoke(module: Module) {
        defineModule(module)
    }

    companion object {
        @JvmField
        val INSTANCE = ServicesModule()
    }
}
