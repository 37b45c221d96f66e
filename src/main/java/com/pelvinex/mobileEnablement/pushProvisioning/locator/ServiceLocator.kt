package com.pelvinex.mobileEnablement.pushProvisioning.locator

import com.pelvinex.mobileEnablement.pushProvisioning.registry.ServiceRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.service.ServiceBase

/**
 * Service Lookup Helpers
 * Convenience provisions to service lookup operations
 */
object ServiceLocator {
    /**
     * @param serviceId The name/id associated with the service
     * @return The requested ServiceBase instance of request.  Null otherwise.
     * @param <T>       The ServiceBase specialization
     */
    fun <T : ServiceBase> getService(serviceId: String): T? {
        // The result type T is the one the caller names.
        return ServiceRegistry.findService(
            serviceId
        )
    }

    /**
     * Registers the supplied service under its service id.
     */
    fun <T : ServiceBase> registerService(service: T) {
        // Registering another service with the same id replaces the earlier one.
        ServiceRegistry.register(service)
    }
}
