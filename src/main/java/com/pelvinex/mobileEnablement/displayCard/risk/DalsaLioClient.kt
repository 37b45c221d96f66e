/*
 * Wraps the TMXProfiling singleton. initialize must configure it from a CardConfig before profile
 * is called. Each profile call creates its own CompletableDeferred, which the library's completion
 * callback fills, so the callback becomes a suspending call.
 */
package com.pelvinex.mobileEnablement.displayCard.risk

import com.dalsalio.TrustDefender.RL.TMXConfig
import com.dalsalio.TrustDefender.RL.TMXProfiling
import com.dalsalio.TrustDefender.RL.TMXProfilingConnections.TMXProfilingConnections
import com.dalsalio.TrustDefender.RL.TMXProfilingHandle
import com.dalsalio.TrustDefender.RL.TMXProfilingOptions
import com.pelvinex.mobileEnablement.displayCard.profiling.CardConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred

class DalsaLioClient {
    private val profiling: TMXProfiling = TMXProfiling.getInstance()

    suspend fun profile(sessionID: String): TMXProfilingHandle.Result {
        // await below suspends until onProfileComplete completes this deferred; if the callback
        // never fires, the caller stays suspended.
        val deferred = CompletableDeferred<TMXProfilingHandle.Result>()

        val profileOptions: TMXProfilingOptions = TMXProfilingOptions()
            .setCustomAttributes(null)
            .setSessionID(sessionID)

        profiling.profile(profileOptions) { result: TMXProfilingHandle.Result ->
            onProfileComplete(deferred, result)
        }

        return deferred.await()
    }

    private fun onProfileComplete(deferred: CompletableDeferred<TMXProfilingHandle.Result>, result: TMXProfilingHandle.Result) {
        result.sessionID
        result.status.desc

        deferred.complete(result)
    }

    fun initialize(config: CardConfig) {
        // A connection timeout is set only when config.timeout is non-null, and it is read as
        // whole seconds after toInt. Otherwise the connections keep the library defaults, with
        // only nonfatal logs turned off.
        val connection: TMXProfilingConnections = config.timeout?.let {
            TMXProfilingConnections()
                .setConnectionTimeout(it.toInt(), TimeUnit.SECONDS)
                .disableNonfatalLogs()
        } ?: TMXProfilingConnections()
            .disableNonfatalLogs()

        val tmxConfig: TMXConfig = TMXConfig()
            .setOrgId(config.name)
            .setContext(config.context)
            .setFPServer(config.label)
            .setProfilingConnections(connection)
            .disableOption(4L)
            .disableNonfatalLogs()
        profiling.init(tmxConfig)
    }

    companion object
}
