/*
 * Resumes the waiting coroutine with the found item, or null, when invoked as a callback.
 */
package com.seldaro.storage.collection

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FindOneByAndOrQueryResume<T>(
    private val continuation: Continuation<T?>
) : (T?) -> Unit {
    override fun invoke(result: T?) {
        continuation.resume(result)
    }
}
