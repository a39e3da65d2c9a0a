/*
 * Resumes the waiting coroutine with the list of found items when invoked as a callback.
 */
package com.seldaro.storage.collection

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FindAllByAndOrQueryResume<T>(
    private val continuation: Continuation<List<T>>
) : (List<T>) -> Unit {
    override fun invoke(result: List<T>) {
        continuation.resume(result)
    }
}
