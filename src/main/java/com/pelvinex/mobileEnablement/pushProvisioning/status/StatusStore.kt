package com.pelvinex.mobileEnablement.pushProvisioning.status

/**
 * The store that queued SDK calls run against.
 */
interface StatusStore
