package com.pelvinex.mobileEnablement.dms.model

/** Where a [Ueba] entry comes from: the device-profiling session. */
enum class UebaSource {
    THREAT_METRIX
}
