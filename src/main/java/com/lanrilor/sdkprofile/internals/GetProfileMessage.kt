package com.lanrilor.sdkprofile.internals

import com.lanrilor.util.AppLogger
import androidx.annotation.Keep
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdkprofile.Profile
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named
import java.net.MalformedURLException

/**
 * This internal class is responsible for sending Get Profile request to the gateway
 * Upon response it parses all profiles and set it into [profiles] field
 */
internal open class GetProfileMessage(
    private val serverUrl: String,
    private val hmacHeaderBuilder: HMACHeader.Builder,
    private val applicationId: String,
    private val type: Profile.Type,
    private val component: Profile.Component?,
) : HttpGetMessage(""), KoinComponent {

    /**
     * Profiles are built only from the parsed response; a null or malformed body leaves an empty
     * list instead of throwing.
     */
    private val gson = Gson()

    /**
     * Empty until onResponse runs, so reading it before send() or after a failed request gives no
     * profiles.
     */
    open var profiles: List<Profile> = listOf()
        protected set

    /**
     * Built once during construction, so the udid is read from Koin when the message is created,
     * not each time it is sent.
     */
    private val path = buildPath()

    /**
     * Builds the request path from the device udid, the application id, the type and the optional component
     */
    private fun buildPath(): String {
        // Resolved lazily from Koin under the "udid" qualifier; a missing binding fails here
        // during construction.
        val udid: String by inject(named("udid"))
        val builder = StringBuilder(
            String.format(
                "/devicesgateway/devices/%s/apps/%s/profiles?",
                udid,
                applicationId
            )
        ).apply {
            // The type is written through its toString(), so the query value follows the enum's
            // string form.
            append("configuration=$type")
            // Without a component the request is filtered by configuration only, e.g.
            // "...profiles?configuration=X".
            if (component != null) {
                append("&category=$component")
            }
        }
        AppLogger.warnWithTag("GetProfileMessage", "With path: $builder")
        return builder.toString()
    }

    /**
     * This method converts string json response into Profile List
     */
    private fun parseProfiles(response: String): List<Profile> =
        gson.fromJson(response, Array<Response>::class.java)?.map { it.toProfile() } ?: listOf()

    /**
     * This overrides parent method to return the server address with the path of the request
     */
    override fun getServerAddress(): ServerAddress =
        ServerAddress.create(serverUrl, false).apply {
            // The base constructor gets an empty URL; the real address comes from serverUrl plus
            // the prebuilt path.
            path = this@GetProfileMessage.path
        }

    /**
     * This overrides parent method to handle Http get response from the server
     * It calls [parseProfiles] and then sets the result to [profiles].
     */
    override fun onResponse(response: ByteArray?) {
        val list = try {
            // A null body or JSON null yields an empty list, so the caller always sees a non-null
            // list.
            response?.toString(Charsets.UTF_8)?.let { parseProfiles(it) } ?: listOf()
        } catch (e: JsonParseException) {
            AppLogger.errorWithTagAndThrowable("GetProfileMessage", "Json exception while response", e)
            listOf()
        } catch (e: NullPointerException) {
            AppLogger.errorWithTagAndThrowable("GetProfileMessage", "Missing field in response", e)
            listOf()
        }

        profiles = list
    }

    /**
     * This method is overridden to add HMAC header into request before sending it
     */
    @Throws(MalformedURLException::class)
    override fun send() {
        // The header is rebuilt on every send, so changes made to the builder before sending are
        // picked up.
        setHMACHeader(hmacHeaderBuilder.build())
        super.send()
    }

    /**
     * Kept so Gson can still match its fields by name after shrinking.
     */
    @Keep
    private class Response(
        val name: String,
        val uuid: String,
        @SerializedName("unique_key") val uniqueKey: String,
        val version: Int,
        @SerializedName("configuration_type") val type: Profile.Type,
        @SerializedName("category") val component: Profile.Component,
        val payloads: JsonElement
    ) {
        /**
         * Payloads are stored as their JSON text so they can be saved in a single text column.
         */
        fun toProfile() =
            Profile(
                name,
                uuid,
                uniqueKey,
                version,
                type,
                component,
                payloads.toString()
            )
    }
}
