package com.seldaro.storage.table

import com.seldaro.core.handler.SeldaroScope
import com.seldaro.core.network.AppJson
import com.seldaro.storage.database.storageDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json

/**
 * Each table instance gets its own scope. The SupervisorJob keeps one failed launch from
 * cancelling the others.
 */
open class DatabaseTable {
    val jsonDecoder: Json = AppJson.json

    // Failures in launched work are logged under the concrete table's class name.
    val scope = CoroutineScope(
        SupervisorJob() + storageDispatcher +
            SeldaroScope.loggingExceptionHandler(this::class.simpleName ?: "DatabaseTable"),
    )
}
