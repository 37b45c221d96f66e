package com.pelvinex.mobileEnablement.module.inAppCore.exceptionhandle.helper

import com.pelvinex.mobileEnablement.displayCard.dispatch.UncaughtExceptionManager

/**
 * Generic handler that forwards uncaught exceptions to [handleException]
 */
abstract class VDEUncaughtExceptionHandler<T> {

    private var payload: T? = null
    private var contextName: String? = null

    /**
     * Forwards an uncaught exception to the abstract function with the registered payload and context name
     */
    private val uncaughtHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
        handleException(payload, contextName, thread, throwable)
    }

    /**
     * return the key under which the handler is registered.
     */
    protected abstract fun getKey(): String

    /**
     * method-stub for handling an uncaught exception.
     */
    protected abstract fun handleException(payload: T?, contextName: String?, thread: Thread, throwable: Throwable)

    /**
     * Store the payload and context name and register the exception handler under [getKey]
     */
    open fun registerCrashHandler(payload: T, contextName: String) {
        this.contextName = contextName
        this.payload = payload
        UncaughtExceptionManager.register(uncaughtHandler, getKey())
    }

}
