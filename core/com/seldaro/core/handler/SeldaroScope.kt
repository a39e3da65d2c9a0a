package com.seldaro.core.handler

import com.seldaro.core.log.SeldaroLogger
import kotlinx.coroutines.CoroutineExceptionHandler

object SeldaroScope {
    /** Logs a failure that escapes a launched coroutine under [tag]. */
    fun loggingExceptionHandler(tag: String): CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            SeldaroLogger.e(tag, "Uncaught coroutine failure: ${throwable.message}", throwable)
        }
}
