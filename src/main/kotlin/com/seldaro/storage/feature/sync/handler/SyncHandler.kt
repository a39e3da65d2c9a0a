package com.seldaro.storage.feature.sync.handler

import com.seldaro.core.feature.sync.model.SyncEvent

/**
 * Handles a single sync event and reports the outcome.
 */
interface SyncHandler {
    /**
     * Suspending, so a handler may await I/O before reporting its SyncResult.
     */
    suspend fun handle(event: SyncEvent): SyncResult
}
