/*
 * Maps a ProfilingType to a ProfilingRunner, defaulting to THM, which gives a new DalsaLioProfiler
 * on each call.
 */
package com.pelvinex.mobileEnablement.displayCard.risk

class ProfilingFactory {
    companion object {

        @JvmOverloads
        fun create(profilingType: ProfilingType = ProfilingType.THM): ProfilingRunner {
            return when (profilingType) {
                ProfilingType.THM -> DalsaLioProfiler()
            }
        }


    }
}
