/*
 * Runs device profiling through DalsaLioClient. configure hands the CardConfig to the client.
 * runProfiling makes a random session id, profiles with it and maps the library's status to a
 * CardProfile. Session ids are 128 secure random bytes, Base64 encoded, passed through
 * sanitizeSessionId and capped at 100 chars.
 */
package com.pelvinex.mobileEnablement.displayCard.risk

import android.util.Base64
import com.dalsalio.TrustDefender.RL.TMXProfilingHandle
import com.dalsalio.TrustDefender.RL.TMXStatusCode
import com.pelvinex.mobileEnablement.displayCard.profiling.CardConfig
import com.pelvinex.mobileEnablement.displayCard.profiling.CardKey
import com.pelvinex.mobileEnablement.displayCard.profiling.CardProfile
import com.pelvinex.mobileEnablement.displayCard.profiling.CardType
import app.strings.StringUtil2
import java.security.SecureRandom

class DalsaLioProfiler : ProfilingRunner {

    @JvmField
    var client: DalsaLioClient

    init {
        this.client = DalsaLioClient()
    }

    override fun configure(config: CardConfig) {
        client.initialize(config)
    }

    override suspend fun runProfiling(): CardProfile {
        val sessionID = generateSessionId()
        val result = client.profile(sessionID)
        return toSessionResult(result)
    }

    private fun toSessionResult(result: TMXProfilingHandle.Result): CardProfile {
        // When the result carries no session id, a newly generated one is used, so the CardProfile
        // never gets a null id.
        val sessionId = result.sessionID ?: generateSessionId()
        // Both timeout codes map to CardType.Timeout, and every other non-OK status maps to
        // CardType.Failure. Both kinds carry the status description, which may be null.
        return when (result.status) {
            TMXStatusCode.TMX_OK -> CardProfile(sessionId, profilingStatus = CardKey(CardType.Success))
            TMXStatusCode.TMX_NetworkTimeout_Error,
            TMXStatusCode.TMX_ProfileTimeout_Error -> {
                CardProfile(sessionId, profilingStatus = CardKey(CardType.Timeout, result.status?.desc))
            }
            else -> CardProfile(
                sessionId,
                profilingStatus = CardKey(CardType.Failure,
                    result.status?.desc
                )
            )
        }
    }


    fun generateSessionId(): String {
        val secureRandom = SecureRandom()
        // 128 bytes encode to 172 Base64 chars, plus the line breaks Base64.DEFAULT inserts, which
        // is well above the 100-char cap applied later.
        val bytes = ByteArray(128).apply { secureRandom.nextBytes(this) }
        val bytesEncoded = Base64.encode(bytes, Base64.DEFAULT)
        val sessionId = String(bytesEncoded)
        return sanitizeSessionId(sessionId)
    }

    fun sanitizeSessionId(sessionId: String): String {
        return sessionId.replace(Regex(""), StringUtil2.lookup("17851")).let {
            // Longer ids keep only their first 100 chars; shorter ones are returned whole.
            if (it.length > 100) it.substring(0, 100) else it
        }
    }

    companion object
}
