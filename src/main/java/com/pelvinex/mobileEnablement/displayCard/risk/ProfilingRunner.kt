package com.pelvinex.mobileEnablement.displayCard.risk

import com.pelvinex.mobileEnablement.displayCard.profiling.CardConfig
import com.pelvinex.mobileEnablement.displayCard.profiling.CardProfile

/** A device-profiling engine: configured once, then run to get the profiling session. */
interface ProfilingRunner {
    fun configure(config: CardConfig)

    suspend fun runProfiling(): CardProfile
}
