package com.pelvinex.mobileEnablement.pushProvisioning.concurrency

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine scope that runs on the given context.
 */
internal class ProvisioningScope(
    private val context: CoroutineContext
) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = context
}
