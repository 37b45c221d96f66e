package com.pelvinex.mobileEnablement.displayCard.risk

/** The device-profiling engines that [ProfilingFactory] can create. */
enum class ProfilingType {
    THM
}
