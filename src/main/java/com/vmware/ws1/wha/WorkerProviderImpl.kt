/*
 * Builds a work-hour access profile and the worker's current status for WorkHoursAccessProvider
 * callers. For the profile, it reads the "fwpolicy" SDK setting, turns it into JSON with Gson,
 * flattens its TimeWindowSchedule key/value array and parses the result with Moshi. It also reads
 * the first time-awareness SDK profile, whose payload supplies the configuration when present. For
 * the status, it gets a WorkingStatusService from the hub services administrator, registering one
 * if none is registered, and maps the result to WorkerStatus. Reads run on the injected
 * dispatcher.
 */
package com.vmware.ws1.wha

import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdkprofile.Profile
import com.lanrilor.sdkprofile.ProfileManager
import com.lanrilor.util.AppLogger
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.vmware.ws1.hubservices.HubServicesAdministrator
import com.vmware.ws1.wha.json.WorkHourAccessProfileJson
import com.vmware.ws1.wha.json.adapters.TimeScheduleDayAdapter
import com.vmware.ws1.wha.json.adapters.TimeZoneAdapter
import com.vmware.ws1.wha.json.adapters.WorkHourAccessActionAdapter
import com.vmware.ws1.wha.json.adapters.WorkHourPolicyTypeAdapter
import com.vmware.ws1.wha.model.Configuration
import com.vmware.ws1.wha.model.TimeScheduleMetadata
import com.vmware.ws1.wha.model.WorkHourAccessAction
import com.vmware.ws1.wha.model.WorkHourAccessActionSet
import com.vmware.ws1.wha.model.WorkHourAccessProfile
import com.vmware.ws1.wha.worker.DataSynchronization
import com.vmware.ws1.wha.worker.WorkHourPolicyType
import com.vmware.ws1.wha.worker.WorkHoursAccessProvider
import com.vmware.ws1.wha.worker.WorkerStatus
import com.vmware.ws1.wha.workingstatus.Status
import com.vmware.ws1.wha.workingstatus.WorkingStatusService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

private const val TAG = "WorkerProviderImpl"

open class WorkerProviderImpl(
    private val profileManager: ProfileManager,
    private val coroutineDispatcher: CoroutineDispatcher
) : WorkHoursAccessProvider {

    /**
     * Shared by getFrontLineWorkerPolicy for serializing settings and by getProfile for parsing
     * payloads.
     */
    private val gson: Gson = Gson()

    override suspend fun fetchWorkHourAccessProfile(): WorkHourAccessProfile? = try {
        var workerPolicy: WorkHourAccessProfile? = null
        var profile: TimeAwarenessProfile? = null
        // Both reads happen on the injected dispatcher, and their results are handed out through
        // the captured vars declared above.
        withContext(coroutineDispatcher) {
            val policy = getFrontLineWorkerPolicy()
            profile = getProfile()
            workerPolicy = flattenJSON(policy)
        }

        AppLogger.debugWithTag(TAG, "Policy: ${workerPolicy?.configuration}")
        AppLogger.debugWithTag(TAG, "Profile: $profile")

        // A time-awareness profile takes over the configuration, while policies and timeWindows
        // still come from the flattened policy and are null when it is null. With no profile, the
        // flattened policy, which may be null, is returned unchanged.
        profile?.let {
            WorkHourAccessProfile(
                configuration = getConfiguration(it),
                policies = workerPolicy?.policies,
                timeWindows = workerPolicy?.timeWindows
            )
        } ?: workerPolicy
    } catch (e: Exception) {
        // Any exception from settings access, JSON parsing or profile lookup ends here, so callers
        // get null instead of an exception.
        AppLogger.errorWithTagAndThrowable(TAG, "Error parsing json FLW configuration ${e.message}", e)
        null
    }

    override suspend fun fetchWorkerCurrentStatus(force: Boolean): WorkerStatus {
        AppLogger.debugWithTag(TAG, "fetchWorkerCurrentStatus() called with [$force]")
        return withContext(coroutineDispatcher) {
            getWorkStatusService().getWorkingStatus(force)
        }.also {
            AppLogger.debugWithTag(TAG, "WorkingStatus: $it")
        }.let { workingStatus ->
            val dataSynchronization = if (workingStatus.processing) {
                DataSynchronization.PENDING
            } else {
                DataSynchronization.COMPLETED
            }
            // Any status other than WORKING or NOT_WORKING becomes UNKNOWN, and expiration is
            // passed through in every case.
            when (workingStatus.status) {
                Status.WORKING -> WorkerStatus(
                    WorkerStatus.Status.WORKING,
                    dataSynchronization,
                    workingStatus.expiration
                )

                Status.NOT_WORKING -> WorkerStatus(
                    WorkerStatus.Status.NOT_WORKING,
                    dataSynchronization,
                    workingStatus.expiration
                )

                else -> WorkerStatus(
                    WorkerStatus.Status.UNKNOWN,
                    dataSynchronization,
                    workingStatus.expiration
                )
            }
        }
    }

    // Flattens the key/value entries of "TimeWindowSchedule" into one object keyed by CustomKeys
    private fun flattenJSON(json: String): WorkHourAccessProfile? {
        // getFrontLineWorkerPolicy produces exactly "{}" when no "fwpolicy" setting exists, so
        // there is nothing to parse.
        if (json == "{}")
            return null

        val jsonObject = JSONObject(json)
        val flwJsonArray = jsonObject.getJSONArray("TimeWindowSchedule")
        val jsonLength = flwJsonArray.length()
        val flattenedMap: MutableMap<String, Any> = HashMap()
        for (i in 0 until jsonLength) {
            val jsonItem: JSONObject = flwJsonArray.getJSONObject(i)
            val key = jsonItem.getString("key")
            // Keys that CustomKeys does not know give null and are dropped. Two entries that map
            // to the same key overwrite each other, last wins: "timeWindows" then
            // "scheduled_timewindows" keep only the second value under "timeWindows".
            val customKey = CustomKeys.from(key)
            val value = jsonItem.get("value")
            customKey?.let {
                flattenedMap[it.toString()] = value
            }

        }
        // The flattened map is serialized again so that Moshi, with the custom adapters, can parse
        // it into WorkHourAccessProfileJson.
        val flwJSONObject = JSONObject(flattenedMap)
        val moshi = Moshi.Builder()
            .add(TimeZoneAdapter())
            .add(WorkHourPolicyTypeAdapter())
            .add(WorkHourAccessActionAdapter())
            .add(TimeScheduleDayAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()

        val adapater = moshi.adapter(WorkHourAccessProfileJson::class.java)
        return adapater.fromJson(flwJSONObject.toString())
    }

    /**
     * WORKING_STATUS criteria selects CLOCK_IN and every other criteria selects SCHEDULE. The
     * action set always holds only BLOCK.
     */
    private fun getConfiguration(profile: TimeAwarenessProfile) = Configuration(
        profile.payload.enabled,
        WorkHourAccessActionSet(WorkHourAccessAction.BLOCK),
        if (profile.payload.criteria == TimeAwarenessPayload.Criteria.WORKING_STATUS) WorkHourPolicyType.CLOCK_IN else WorkHourPolicyType.SCHEDULE,
        TimeScheduleMetadata("", "")
    )


    private fun getFrontLineWorkerPolicy(): String {
        val sdkContext = KoinJavaComponent.get<SDKContext>(SDKContext::class.java)
        val settings = sdkContext.getTypedSettingsAccess()
        // A missing setting falls back to an empty LinkedTreeMap, which Gson writes as "{}" for
        // flattenJSON to reject.
        val policy = settings.getOrDefault("fwpolicy", LinkedTreeMap<String, Any>())
        return gson.toJson(policy)
    }

    private fun getProfile(): TimeAwarenessProfile? {
        AppLogger.debugWithTag(TAG, "getProfile() called")
        return profileManager.getProfiles(
            Profile.Type.MODULAR_SDK_PROFILES,
            Profile.Component.TIME_AWARENESS
        ).firstOrNull().asTimeAwarenessProfile {
            // The payload is parsed as an array and its first element is used. When this lambda
            // runs on an empty array, first() throws, and the caller's catch turns that into null.
            gson.fromJson(it, Array<TimeAwarenessPayload>::class.java).first()
        }
    }

    enum class CustomKeys(var s: String) {
        timeWindows("timeWindows"), policies("policies"), configuration("configuration");

        override fun toString(): String {
            return s
        }

        companion object {
            /**
             * Maps several source key spellings to one key, e.g. "com.wmx.uem.config" gives
             * configuration, whose toString is "configuration".
             */
            fun from(value: String) = when (value) {
                "scheduled_timewindows", "com.wmx.uem.uem_custom_schedules", "timeWindows" -> timeWindows
                "com.wmx.uem.config.policies", "policies" -> policies
                "com.wmx.uem.config", "configuration" -> configuration
                else -> null
            }
        }
    }

    // Reuses the registered working status service, otherwise registers a new one
    @Synchronized
    private fun getWorkStatusService(): WorkingStatusService {
        // @Synchronized keeps concurrent callers on this instance from both finding no service and
        // each registering one.
        val serviceAdministrator =
            KoinJavaComponent.get<HubServicesAdministrator>(HubServicesAdministrator::class.java)
        val service = serviceAdministrator.getService("working_status_service")

        var workingStatusService: WorkingStatusService? = null
        // A service registered under "working_status_service" is reused only if it actually is a
        // WorkingStatusService.
        if (service is WorkingStatusService) {
            workingStatusService = service
        }
        val newService = KoinJavaComponent.get<WorkingStatusService>(WorkingStatusService::class.java)
        if (workingStatusService == null) {
            serviceAdministrator.registerService(newService)
            workingStatusService = newService
        }
        return workingStatusService
    }
}
