/*
 * Routes every call on a callback through a dynamic proxy that logs the method, unregisters the
 * crash handler stored under the given key, and then forwards the call to the real callback.
 */
package com.pelvinex.mobileEnablement.module.inAppCore.exceptionhandle.helper

import com.pelvinex.mobileEnablement.displayCard.dispatch.UncaughtExceptionManager
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class CallbackWrapper<T>(private val callback: T, private val key: String) : InvocationHandler {

    override fun invoke(proxy: Any?,  method: Method, args: Array<out Any?>?): Any? {

        Logger.log("UEH callback proxy $method")

        // Unregister the crash handler kept under this key once the callback is invoked
        UncaughtExceptionManager.unregister(key)

        return method.invoke(callback, *(args ?: arrayOf()))
    }

}

fun <T : Any> T.createProxyInstance(handler: InvocationHandler): T {
    val classLoader = this::class.java.classLoader
    // Only the interfaces that the concrete class declares directly are proxied, so interfaces it
    // inherits from superclasses are not included.
    val interfaces = this::class.java.interfaces
    return Proxy.newProxyInstance(classLoader, interfaces, handler) as T
}
