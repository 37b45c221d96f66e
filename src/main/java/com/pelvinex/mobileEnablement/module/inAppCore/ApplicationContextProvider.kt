/*
 * Holds one shared Context; call provideContext before reading context, or lateinit throws.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.content.Context

object ApplicationContextProvider {
    lateinit var context: Context

    fun provideContext (context: Context) {
        this.context = context
    }
}
