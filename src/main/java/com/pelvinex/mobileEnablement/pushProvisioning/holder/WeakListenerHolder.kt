/*
 * Holds one process-wide provision callback through a weak reference.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.holder

import java.lang.ref.WeakReference

object WeakListenerHolder {
    /**
     * Reading before setListener throws, and get() returns null once the callback is collected.
     */
    lateinit var listenerRef: WeakReference<ProvisionCallback>
        private set

    fun setListener(callback: ProvisionCallback) {
        listenerRef = WeakReference(callback)
    }
}
