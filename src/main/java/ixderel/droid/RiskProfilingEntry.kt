package ixderel.droid

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.storage.TokenProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The start menu's entry to the device risk profiling, reached the way the in-app card core reaches it
 * (TokenProvider.fetchToken): it hands [show] the profiling session that comes back, or what stopped the fetch.
 */
object RiskProfilingEntry {

    fun open(context: Context, show: (String) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            show(
                try {
                    "profiling session: " + TokenProvider.fetchToken(context.applicationContext)
                } catch (e: Throwable) {
                    "profiling stopped: $e"
                }
            )
        }
    }
}
