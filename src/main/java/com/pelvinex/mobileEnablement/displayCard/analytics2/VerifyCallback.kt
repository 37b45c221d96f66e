/*
 * Bridges the listener to a coroutine: onResult resumes the waiting caller with true when result
 * differs from code.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics2

import com.pelvinex.mobileEnablement.displayCard.api.VerifyApi
import kotlin.coroutines.Continuation

internal class VerifyCallback(
    private val continuation: Continuation<Result<Boolean>>
) : VerifyApi.ResultListener {

    override fun onResult(result: Int, code: Int) {
        continuation.resumeWith(Result.success(Result.success(result != code)))
    }
}
