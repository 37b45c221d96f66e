package com.pelvinex.mobileEnablement.pushProvisioning.registry

import com.pelvinex.mobileEnablement.pushProvisioning.service.ServiceBase

object ServiceRegistry {

    /**
     * LinkedHashMap keeps services in registration order.
     */
    private val services = LinkedHashMap<String, ServiceBase>()

    /**
     * Returns the service registered under the id, or null if there is none
     */
    fun <T : ServiceBase> findService(serviceId: String): T? {
        return if (services.containsKey(serviceId)) services[serviceId]!! as T else null
    }

    /**
     * Registers the supplied service
     */
    fun <T : ServiceBase> register(service: T) {
        // Services are keyed by their own getServiceId(). A repeated id overwrites the value but
        // keeps its original position.
        services[service.getServiceId()] = service
    }

}
