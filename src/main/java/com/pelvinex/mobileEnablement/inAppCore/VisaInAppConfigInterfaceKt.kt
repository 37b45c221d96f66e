@file:JvmName("VisaInAppConfigInterfaceKt")

package com.pelvinex.mobileEnablement.inAppCore

import kotlin.Unit

/**
 * Shared by all config instances; the receiver is not used.
 */
var VisaInAppConfigInterface.reportUserInteraction: (() -> Unit)?
    get() = innerReportUserInteraction
    set(value) {
        innerReportUserInteraction = value
    }

private var innerReportUserInteraction: (() -> Unit)? = null
