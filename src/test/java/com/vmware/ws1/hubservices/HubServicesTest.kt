package com.vmware.ws1.hubservices

import android.app.Application
import com.vmware.ws1.hubservices.authentication.DefaultAuthenticationService
import com.vmware.ws1.hubservices.messaging.DefaultHubServiceClient
import com.vmware.ws1.hubservices.messaging.HubMessage
import com.vmware.ws1.hubservices.messaging.MessageBuilder
import com.vmware.ws1.hubservices.model.ClientInfo
import com.vmware.ws1.hubservices.model.Credentials
import com.vmware.ws1.hubservices.model.DeviceType
import com.vmware.ws1.hubservices.model.EnvironmentInfo
import com.vmware.ws1.hubservices.model.HttpStatusCode
import com.vmware.ws1.hubservices.model.HubServiceConfig
import com.vmware.ws1.hubservices.model.HubServiceToken
import com.vmware.ws1.wha.workingstatus.Status
import com.vmware.ws1.wha.workingstatus.StatusCache
import com.vmware.ws1.wha.workingstatus.WorkingStatusResponse
import com.vmware.ws1.wha.workingstatus.WorkingStatusService
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The administrator, its client, the authentication service and the working-status service
 * against the hub-services stand-in server. The client's messages go over HttpURLConnection here,
 * in place of the SDK's HTTP messages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HubServicesTest {
    private val server = HubServicesServer()

    /**
     * Returns and stores copies so a caller changing a token it holds cannot change what is
     * stored.
     */
    private val tokens = object : TokenStore {
        var stored: HubServiceToken? = null
        override fun getToken() = stored?.copy()
        override fun persistToken(token: HubServiceToken) { stored = token.copy() }
        override fun clearToken() { stored = null }
    }

    /**
     * Holds a single response; the max-age checks of the first test run against what is persisted
     * here.
     */
    private val cache = object : StatusCache {
        var status: WorkingStatusResponse? = null
        override fun get() = status
        override fun persist(statusResponse: WorkingStatusResponse) { status = statusResponse }
        override fun clear() { status = null }
    }

    /**
     * Sends each request over HttpURLConnection to the server URL joined with the request path.
     */
    private val transport = object : MessageBuilder {
        override fun <O> prepareMessage(environmentInfo: EnvironmentInfo, request: Request<O>): HubMessage<O> = object : HubMessage<O> {
            private val outgoing = object : HubMessage.MessageRequest {
                override var headers: Set<Pair<String, String>> = emptySet()
            }
            private var response: HubMessage.MessageResponse? = null

            override fun getRequest() = outgoing

            override fun getResponse() = response

            override fun send() {
                // trimStart keeps one slash in the join: paths "/token" and "token" both give
                // "<server>/token".
                val conn = URL(environmentInfo.serverUrl + "/" + request.path().trimStart('/')).openConnection() as HttpURLConnection
                conn.requestMethod = request.method().name
                (request.headers() + outgoing.headers).forEach { conn.setRequestProperty(it.first, it.second) }
                request.contentType()?.let { conn.setRequestProperty("Content-Type", it) }
                // Only requests with a body write one; doOutput must be true before outputStream
                // is opened.
                request.body()?.let { body -> conn.doOutput = true; conn.outputStream.use { body.copyTo(it) } }
                val code = conn.responseCode
                // For codes of 400 and up the body is on errorStream, where inputStream would
                // throw; errorStream can be null, and then null is handed to processResponse.
                val data = request.processResponse((if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes() })
                // HttpURLConnection lists the status line under a null key; dropping it leaves
                // only named headers.
                val headers = conn.headerFields.filterKeys { it != null }.map { (name, values) -> name to values.toSet() }.toSet()
                response = object : HubMessage.MessageResponse {
                    override fun data() = data
                    override fun statusCode() = HttpStatusCode.fromStatusCode(code)
                    // Always null: failures reach the client only through the status code.
                    override fun error(): Throwable? = null
                    override fun getHeaders() = headers
                }
            }
        }
    }

    private fun administrator(oneTimeToken: String): HubServicesAdministrator {
        // Koin is started here and stopped in tearDown, so a test can call this at most once.
        startKoin { modules(module { single<Client> { DefaultHubServiceClient(transport) } }) }
        val config = object : ConfigProvider {
            override fun getConfig() = HubServiceConfig(true, EnvironmentInfo(server.url()), ClientInfo("device-1", DeviceType.ANDROID, "com.example.app"))
            override fun getCredentials(): Credentials = object : Credentials.TokenCredentials() {
                override fun getToken() = oneTimeToken.toByteArray()
            }
        }
        return HubServicesAdministrator(config, DefaultAuthenticationService(tokens))
    }

    /**
     * Polls up to 100 × 50 ms = 5 s for an access token other than previous; after that returns
     * whatever is stored, which may still be previous or null.
     */
    private fun awaitToken(previous: String?): String? {
        repeat(100) {
            tokens.stored?.accessToken?.takeIf { it != previous }?.let { return it }
            Thread.sleep(50)
        }
        return tokens.stored?.accessToken
    }

    @After
    fun tearDown() {
        stopKoin()
        server.close()
    }

    @Test
    fun oneTimeTokenIsExchangedAndRefreshedAndTheStatusIsCachedForItsMaxAge() {
        server.acceptOneTimeToken("ota-1")
        val administrator = administrator("ota-1")
        val service = WorkingStatusService(cache)
        administrator.registerService(service)
        val first = awaitToken(null)

        // Not forced: the first read goes to the server and fills the cache.
        assertEquals(Status.WORKING, service.getWorkingStatus(false).status)
        server.workingStatus = "NOT_WORKING"
        assertEquals("within max-age the cached status stands", Status.WORKING, service.getWorkingStatus(false).status)
        // Forced, so the cache is bypassed and the server's new status is read.
        assertEquals(Status.NOT_WORKING, service.getWorkingStatus(true).status)

        // a refused token makes the client re-authenticate, through the refresh token
        server.revokeAccessTokens()
        server.workingStatus = "WORKING"
        // The refused read yields the last status, not the server's new WORKING.
        assertEquals(Status.NOT_WORKING, service.getWorkingStatus(true).status)
        assertNotEquals(first, awaitToken(first))
        // With the refreshed token stored, the forced read reaches the server again.
        assertEquals(Status.WORKING, service.getWorkingStatus(true).status)
    }

    @Test
    fun anUnknownOneTimeTokenLeavesTheClientWithoutToken() {
        val administrator = administrator("not-issued")
        val service = WorkingStatusService(cache)
        administrator.registerService(service)
        // There is no token to poll for, so a fixed wait gives the failed exchange time to finish.
        Thread.sleep(500)

        assertNull(tokens.stored)
        // Without a token the status is UNKNOWN.
        assertEquals(Status.UNKNOWN, service.getWorkingStatus(true).status)
    }
}
