/*
 * Defines a coroutine dispatcher that runs storage work one task at a time.
 */
package com.seldaro.storage.database

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * limitedParallelism(1) runs at most one task at a time on IO threads.
 */
val storageDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
