/*
 * Runs one profiling pass: a fresh ProfilingFactory is configured with the CardConfig before
 * runProfiling returns its CardProfile.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling

import com.pelvinex.mobileEnablement.displayCard.risk.ProfilingFactory

class CardRequestRunner {
    suspend fun execute(cardConfig: CardConfig): CardProfile {
        val factory = ProfilingFactory.create()
        factory.configure(cardConfig)
        return factory.runProfiling()
    }
}
