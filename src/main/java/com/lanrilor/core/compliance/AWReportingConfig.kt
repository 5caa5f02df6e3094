/*
 * Sends compliance reports to an endpoint from the SDK configuration, and encrypts or decrypts
 * payloads kept in its own SharedPreferences file. Dependencies come from Koin.
 * sendComplianceReport needs both an endpoint and report credentials; it then sends the message,
 * stores the send time and decides on a retry from the response code. retryCount lives only in
 * this instance and is cleared by a 201 response. Encryption and decryption return Base64 text and
 * work only while the SDK state is not IDLE.
 */
package com.lanrilor.core.compliance

import android.content.Context
import android.content.SharedPreferences
import com.lanrilor.util.Base64Decoder
import com.lanrilor.util.Base64Encoder
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

/**
 * Manager class to handle sending compliance report to console.
 *
 */
class AWReportingConfig : EncryptedStorage, KoinComponent {
    private val appContext by inject<Context>()
    private val sdkContext by inject<SDKContext>()
    private val reportScheduler by inject<ComplianceWorkScheduler>()
    private val sdkDataModel by inject<SDKDataModel>()
    /**
     * Read when the object is built, so appContext is resolved at construction; preferenceInstance
     * exposes this file to EncryptedStorage.
     */
    private val preferences: SharedPreferences = appContext.getSharedPreferences(
        "AWSDKComplianceResults", Context.MODE_PRIVATE
    )
    /**
     * Counts 400, 412 and 500 responses since the last 201.
     */
    private var retryCount = 0

    override val preferenceInstance: SharedPreferences
        get() = preferences

    override fun sendComplianceReport(payload: String): Boolean {
        // If the endpoint or the credentials are null, nothing is sent, retryCount is unchanged
        // and the method returns false.
        sdkContext.getConfiguration().getBundle("OnDeviceCompliancePolicies").getString(
            "SdkComplianceReportingEndpoint",
            null
        )?.let { endpoint ->
            sdkDataModel.getReportCredentials()?.let { credentials ->
                val reportMessage =
                    get<ComplianceReportMessage> { parametersOf(endpoint, credentials, payload) }
                reportMessage.send()
                AppLogger.w(
                    "AWReportingConfig",
                    "Compliance reporting response: ${reportMessage.responseStatusCode}"
                )
                // Stored after every send, whatever the response code.
                sdkContext.getPreferences().edit()
                    .putLong("compliance_report_time", System.currentTimeMillis())
                    .apply()
                when (reportMessage.responseStatusCode) {
                    201 -> this.retryCount = 0
                    // The count is raised before the check, so failures one, two and three
                    // schedule new work and the fourth only logs; other codes leave the count
                    // unchanged.
                    400, 412, 500 -> if (++retryCount <= 3) {
                        reportScheduler.scheduleWork()
                    } else {
                        AppLogger.e("AWReportingConfig", "Outdated policy status received from console but max retry attempts has been reached. Kill and relaunch the app")
                    }
                    // Do Nothing
                }
                // Only 201 counts as success; every other code gives false.
                return (reportMessage.responseStatusCode == 201)
            }
        }

        return false
    }

    override fun decryptPayload(encryptedPayload: String): String? =
        if (isActive && !encryptedPayload.isBlank()) {
            // Decodes Base64 first, decrypts the bytes, then builds a UTF-8 String.
            sdkContext.getDataCrypto()
                ?.decrypt(Base64Decoder.decodeBase64(encryptedPayload))
                ?.let { decryptedBytes ->
                    String(decryptedBytes)
                }
        } else {
            null
        }

    /**
     * The reverse of decryptPayload: UTF-8 bytes are encrypted, then Base64 encoded.
     */
    override fun encryptPayload(payload: String): String? = if (isActive && !payload.isBlank()) {
        sdkContext.getDataCrypto()
            ?.encrypt(payload.toByteArray())
            ?.let { encryptedBytes ->
                Base64Encoder.encodeBase64(encryptedBytes)
            }
    } else {
        null
    }

    /**
     * True in every SDK state except IDLE.
     */
    override val isActive: Boolean
        get() = (sdkContext.getState() == SDKContext.State.IDLE).not()
}
