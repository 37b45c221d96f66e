package com.pelvinex.mobileEnablement.pushProvisioning.status

/**
 * The controller's store for the calls it runs.
 */
class StatusRepository : StatusStore
