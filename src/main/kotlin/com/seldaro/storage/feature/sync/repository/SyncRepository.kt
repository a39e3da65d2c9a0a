/*
 * Each insert, query, status update and delete is delegated to one SyncTable held by the
 * repository. Each call runs inside withContext on storageDispatcher, so callers suspend until the
 * table call returns.
 */
package com.seldaro.storage.feature.sync.repository

import com.seldaro.core.feature.sync.model.SyncEvent
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.database.storageDispatcher
import com.seldaro.storage.feature.sync.table.SyncTable
import kotlinx.coroutines.withContext

/**
 * SyncRepository runs the sync event table operations on the storage dispatcher.
 */
class SyncRepository {
    private val table = SyncTable()

    /**
     * Status defaults to PENDING. The appId default is read from SeldaroClientConfig on each call,
     * not when the repository is created.
     */
    suspend fun insertEvent(
        eventId: String,
        eventType: String,
        payload: String,
        timestamp: Long,
        status: String = "PENDING",
        appId: String = SeldaroClientConfig.appId
    ): Unit = withContext(storageDispatcher) {
        val event = SyncEvent(
            eventId = eventId,
            eventType = eventType,
            payload = payload,
            createdAt = timestamp,
            status = status,
        )
        // The event is built without an id, so id is assigned afterwards and equals eventId.
        event.id = eventId
        table.insertSuspend(event, appId)
    }

    suspend fun getPendingEvents(limit: Long = 50): List<SyncEvent> = withContext(storageDispatcher) {
        // The Long limit is narrowed with toInt, so the default 50 passes as 50, while values
        // beyond Int range keep only their low 32 bits.
        table.retrievePendingSuspend(limit.toInt())
    }

    suspend fun getEventsByStatus(status: String): List<SyncEvent> = withContext(storageDispatcher) {
        table.retrieveByStatus(status)
    }

    suspend fun updateEventStatus(
        eventId: String,
        status: String,
        errorMessage: String? = null,
        retryCount: Int? = null
    ): Unit = withContext(storageDispatcher) {
        // Null errorMessage and retryCount are handed to the table unchanged.
        table.updateStatusSuspend(eventId, status, errorMessage, retryCount)
    }

    suspend fun deleteEvent(eventId: String): Unit = withContext(storageDispatcher) {
        table.deleteSuspend(eventId)
    }
}
