/*
 * Connects the app to its local analytics service and uses it to report credential-token results.
 * ApteligentServiceClient binds the service once and blocks for up to two seconds until the
 * connection callback delivers the service interface. Helper resolves a client from Koin for each
 * operation and calls bindService before touching the service. The flag stored under
 * IS_APTELIGENT_TOKEN_FETCHED is written after a successful token fetch and gates the later
 * refresh and tenant-reset calls.
 */
package com.lanrilor.apteligent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.taskqueue.CoroutineLauncher
import com.lanrilor.net.AnalyticsCredentialTokenMessage
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.SDKStatusCode
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import com.vmware.awapteligentbridge.ApteligentServiceBinder
import com.vmware.awapteligentbridge.IApteligentService
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

open class ApteligentServiceClient : KoinComponent{
    private val context: Context by inject()
    /**
     * Single-use latch with a count of one: after the first connect or disconnect, every later
     * await returns at once.
     */
    private val connectedLatch = CountDownLatch(1)

    open var service: IApteligentService? = null

    private var bound : Boolean = false
    /**
     * Its callbacks set bound and service; bindService reads both to decide whether to bind again.
     */
    private val serviceConnection : ServiceConnection = object : ServiceConnection {
        /**
         * Stores the service interface from the connected binder and releases a waiting [bindService] call.
         *
         * @param name The concrete component name of the service that has been connected.
         * @param service The IBinder of the Service's communication channel
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // A binder that is not an ApteligentServiceBinder leaves service null while bound
            // still becomes true.
            var aidlBinder = service as? ApteligentServiceBinder
            this@ApteligentServiceClient.service = aidlBinder?.service
            bound = true
            connectedLatch.countDown()
        }

        /**
         * Clears the service interface when the connection is lost and releases a waiting [bindService] call.
         *
         * @param name The concrete component name of the service whose connection has been lost.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
            bound = false
            connectedLatch.countDown()

        }
    }

    /**
     * Fetches Apteligent credential token from device services.
     */
    open class Helper : KoinComponent {
        open val sdkContext: SDKContext by inject()

        /**
         * Fetches credential token from device services.
         */
        @Throws(LanriLorSDKException::class)
        open fun fetchCredentialToken() {
            // Fails synchronously when the SDK context is still IDLE; errors inside the launched
            // block never reach the caller.
            if( sdkContext.state == SDKContext.State.IDLE) {
                throw LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST)
            }
            // The binding wait and the network send run inside the launched block rather than in
            // the caller.
            CoroutineLauncher.launch {
                val authTokenMessage : AnalyticsCredentialTokenMessage = get<AnalyticsCredentialTokenMessage>()
                val apteligentServiceClient: ApteligentServiceClient = get<ApteligentServiceClient>()
                apteligentServiceClient.bindService()
                val remoteService = apteligentServiceClient.service
                if(remoteService != null) {
                    authTokenMessage.send()
                    // Success needs both HTTP 200 and a token that is neither null nor blank; any
                    // other response reports SERVER_ERROR with a null token.
                    if(authTokenMessage.responseStatusCode == HttpURLConnection.HTTP_OK//Success: Token received from device services.
                        && !authTokenMessage.token.isNullOrBlank()) {
                        // The boolean returned by reportStatus becomes the stored flag that
                        // notifyTokenRefresh and resetTenantMode check.
                        val refreshToken = remoteService.reportStatus(authTokenMessage.token, IApteligentService.StatusCode.SUCCESS)
                        // Only the token's hash code is logged, or 0 when it is null.
                        AppLogger.info(TAG, "Credential token fetched. Hash code: "+ (authTokenMessage.token?.hashCode() ?: 0))
                        sdkContext.preferences
                            .edit().putBoolean(IS_APTELIGENT_TOKEN_FETCHED, refreshToken)
                            .apply()
                    } else {//Failed: Not able to fetch token.
                        remoteService.reportStatus(null, IApteligentService.StatusCode.SERVER_ERROR)
                        AppLogger.error(TAG, "Error fetching lanrilor credentials token from device services. Response code: "+ authTokenMessage.responseStatusCode +
                                " and Refresh token: Not available")
                    }
                }
            }
        }

        /**
         * Resets the Apteligent service after a token was fetched, when the data model asks for it.
         */
        open fun notifyTokenRefresh(): Void? {
            val sharedPreferences = sdkContext.preferences
            val sdkDataModel = get<SDKDataModel>()
            val apteligentServiceClient: ApteligentServiceClient = get<ApteligentServiceClient>()
            // A reset needs both the stored flag and the data model's request; if binding yields
            // no service, nothing happens.
            if(sharedPreferences
                    .getBoolean(IS_APTELIGENT_TOKEN_FETCHED, false) &&
                sdkDataModel.shouldResetApteligent()) {
                apteligentServiceClient.bindService()
                apteligentServiceClient.service?.reset()
            }
            return null
        }


        /**
         * Reset APP to tenant mode.
         */
        open fun resetTenantMode(): Void? {
            val sharedPreferences = sdkContext.preferences
            val apteligentServiceClient: ApteligentServiceClient = get<ApteligentServiceClient>()
            if (sharedPreferences
                    .getBoolean(IS_APTELIGENT_TOKEN_FETCHED, false)) {
                apteligentServiceClient.bindService()
                apteligentServiceClient.service?.apply {
                    reportStatus(null, IApteligentService.StatusCode.RESET_PER_TENANT_MODE)
                    // commit writes the removal synchronously, so the flag is gone before this
                    // method returns.
                    SdkContextHolder.getSDKContext().preferences.edit().remove(IS_APTELIGENT_TOKEN_FETCHED).commit()
                }
            }
            return null
        }
    }

    open fun bindService() {
        // This check runs outside the lock, and bound is set before binding, so later calls skip
        // binding even while service is still null.
        if(service == null && !bound) {
            // Locks on the class object, which every client instance shares.
            synchronized(ApteligentServiceClient::class) {
                bound = true
                val intent = Intent("com.vmware.apteligentAwService")
                intent.setPackage(context.packageName)
                this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                // Returns after two seconds even without a connection, leaving service null for
                // the caller to check.
                connectedLatch.await(2L, TimeUnit.SECONDS)
            }
        }
    }

    private companion object {
        const val TAG = "ApteligentServiceClient"
        const val IS_APTELIGENT_TOKEN_FETCHED = "is_apteligent_token_fetched"
    }
}
