/*
 * Holds HubService instances keyed by id and looks them up by id. It rejects a second service with
 * an id that is already registered unless override is allowed.
 */
package com.vmware.ws1.hubservices

import java.security.InvalidParameterException

class ServiceRegistry {

    private val services = mutableMapOf<String, HubService>()

    fun getService(id: String): HubService? {
        return services[id]
    }

    @Throws(InvalidParameterException::class)
    fun register(service: HubService, allowOverride: Boolean = false) {
        // With allowOverride true, a second service under the same id replaces the first.
        if(services.containsKey(service.id) && !allowOverride)
            throw InvalidParameterException("Service under id ${service.id} already registered. Change service id or use override flag to resolve conflict")

        services[service.id] = service
    }
}
