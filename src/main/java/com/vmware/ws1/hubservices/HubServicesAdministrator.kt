package com.vmware.ws1.hubservices

import com.lanrilor.util.AppLogger
import com.vmware.ws1.hubservices.model.HubServiceConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import java.security.InvalidParameterException

private const val LOG_MODULE_NAME = "HUBServicesAdministrator"

/**
 * This class is responsible to handle SDK lifecycle.
 * Then SDK initialized with the information to connect and authenticate to Hub Services,
 * it would try to create an client instance in order to communicate with Hub Services.
 * When the token is expired it would call a method from the authentication service to refresh the token
 * Basically It act as a connector between Client and Authentication Service
 */
internal open class HubServicesAdministrator(
        private var essentialDataProvider: ConfigProvider,
        private var authenticationService: HubService.AuthenticationService
) {

    /**
     * Holds each service id once; a second registration under the same id throws.
     */
    private val serviceRegistry = ServiceRegistry()
    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private var client: Client = DisconnectedClient

    private val initializeLock = Mutex()

    /**
     * Services read the current client through this lambda, so they see replacements without
     * re-registration.
     */
    private val clientDelegate: () -> Client = { client }

    private var config = essentialDataProvider.getConfig()
    /**
     * Going UNAUTHORIZED starts a new authentication in the background.
     */
    private val clientStateListener: (Client.State) -> Unit = { newState ->
        AppLogger.logWithTag(LOG_MODULE_NAME, "client New State() called $newState" )
        if (newState == Client.State.UNAUTHORIZED) {
            scope.launch {
                doAuthenticate()
            }
        }
    }

    /**
     * Initialization runs asynchronously, so the client stays disconnected until it completes.
     */
    init {
        scope.launch {
            initialize(config)
        }
    }

    open fun getService(serviceId: String): HubService? {
        return serviceRegistry.getService(serviceId)
    }

    /**
     * Serializes initialization so overlapping config refreshes cannot create clients
     * concurrently.
     */
    open suspend fun initialize(config: HubServiceConfig) = initializeLock.withLock {
        AppLogger.logWithTag(LOG_MODULE_NAME, "initialize() called with $config" )

       // Lock acquired. no other coroutine can run in this sync block.
        this.config = config
        createClient()

        // Authenticates at once when the new client needs a token.
        if(client.state == Client.State.UNAUTHORIZED) {
            doAuthenticate()
        }
    }

    private suspend fun doAuthenticate() {
        AppLogger.logWithTag(LOG_MODULE_NAME, "authenticateClient() called" )
        // Gives the authentication service access to the current client before it authenticates.
        authenticationService.clientDelegate = clientDelegate

        //Invoke authenticate
        authenticationService.authenticateClient(essentialDataProvider.getCredentials())
    }

    private fun createClient(): Client {
        // A disabled config tears down the current client, otherwise a new one is resolved through Koin
        client = if (!this.config.isEnabled) {
            // The old listener is removed first so disconnecting it does not fire a
            // re-authentication.
            client.removeStateListener(clientStateListener)
            client.disconnect()
            DisconnectedClient
        } else KoinJavaComponent.get<Client>(Client::class.java, parameters = {
            parametersOf(this.config.clientInfo)
        })

        // The listener is attached after connect, so the state returned by connect is not reported
        // through it.
        client.connect(this.config.environmentInfo, this.config.clientInfo)
        client.addStateListener(clientStateListener)
        return client
    }

    open fun refreshConfig() {
        AppLogger.logWithTag(LOG_MODULE_NAME, "refreshConfig() called" )
        // Config is reloaded off the caller's thread and then reinitialized under the lock.
        scope.launch {
            val newConfig = essentialDataProvider.getConfig()
            initialize(newConfig)
        }
    }

    @Throws(InvalidParameterException::class)
    open fun registerService(service: HubService) {
        //assign client delegate
        service.clientDelegate = clientDelegate

        serviceRegistry.register(service)
    }
}
