/*
 * Stores sync events in a tenant-stamped collection, lists pending ones oldest first, rewrites
 * their status and deletes them by id. Each operation is callback-based, and its suspend twin
 * wraps it with suspendCoroutine, resuming once when the callback fires. Inserts stamp each event
 * with an app id, and status lookups match the active app id, an empty string or null. Status
 * updates find the stored event, copy it with new fields and insert it again.
 */
package com.seldaro.storage.feature.sync.table

import com.seldaro.core.extension.preserveBaseExact
import com.seldaro.core.feature.sync.model.SyncEvent
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.database.TenantScope
import com.seldaro.storage.database.TenantStamp
import com.seldaro.storage.table.DatabaseTable
import kotlinx.serialization.KSerializer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Table implementation for managing [SyncEvent] records.
 * Provides methods to enqueue, retrieve, and update sync event statuses.
 */
class SyncTable : DatabaseTable() {

    /**
     * Built once with no app id supplier and used only when updateStatus writes an event back,
     * unlike insert, which stamps the caller's appId.
     */
    private val tenantSerializer: KSerializer<SyncEvent> =
        TenantStamp.stampingSerializer(SyncEvent.serializer())

    fun insert(
        event: SyncEvent,
        appId: String = TenantScope.activeAppId(),
        callback: (() -> Unit)? = null,
    ) {
        // Built on each call so the stamp carries this call's appId, which defaults to the app
        // that is active at call time.
        val stampingSerializer =
            TenantStamp.stampingSerializer(SyncEvent.serializer()) { appId }

        DatabaseCollection().insert(event, stampingSerializer)
        callback?.invoke()
    }

    suspend fun insertSuspend(
        event: SyncEvent,
        appId: String = TenantScope.activeAppId()
    ) {

        val stampingSerializer =
            TenantStamp.stampingSerializer(SyncEvent.serializer()) { appId }

        DatabaseCollection().insertSuspend(event, stampingSerializer)
    }



    fun retrievePending(
        limit: Int = 50,
        callback: (List<SyncEvent>) -> Unit
    ) {

        val pending = retrieveByStatus("PENDING")

        // Sorts by ascending timestamp, so with 120 pending events and a limit of 50 the 50
        // earliest are passed on; a negative limit makes take throw.
        val limited =
            pending
                .sortedBy { it.timestamp }
                .take(limit)

        callback(limited)
    }

    suspend fun retrievePendingSuspend(limit: Int = 50): List<SyncEvent> {
        // Resumes with the list handed to the callback, which retrievePending invokes once before
        // it returns.
        return suspendCoroutine { continuation ->
            retrievePending(limit) { continuation.resume(it) }
        }
    }



    internal fun retrieveByStatus(status: String): List<SyncEvent> {

        // Matches events of the active app as well as events stored without an app id.
        val query = mapOf(
            "status" to status,
            "appId" to listOf(
                TenantScope.activeAppId(),
                "",
                null
            ).distinct()
        )

        // Holds whatever findAll's callback assigns before findAll returns; if the callback has
        // not run by then, the empty list is returned.
        var result: List<SyncEvent> = emptyList()

        DatabaseCollection().findAll(query, SyncEvent.serializer()) {
            result = it
        }

        return result
    }



    fun updateStatus(
        eventId: String,
        status: String,
        errorMessage: String?,
        retryCount: Int? = null,
        callback: (() -> Unit)? = null
    ) {

        DatabaseCollection().findOne(eventId, SyncEvent.serializer()) { event ->

            if (event != null) {

                // A null retryCount keeps the stored count, but errorMessage is always replaced,
                // so passing null clears it.
                val updated = preserveBaseExact(
                    event.copy(
                        status = status,
                        retryCount = retryCount ?: event.retryCount,
                        errorMessage = errorMessage
                    ),
                    event
                )

                DatabaseCollection().insert(updated, tenantSerializer)

                callback?.invoke()
            } else {
                // The callback also runs when no event has this id, so updateStatusSuspend resumes
                // in both cases.
                callback?.invoke()
            }
        }
    }

    suspend fun updateStatusSuspend(
        eventId: String,
        status: String,
        errorMessage: String?,
        retryCount: Int? = null
    ) {
        return suspendCoroutine { continuation ->
            updateStatus(eventId, status, errorMessage, retryCount) { continuation.resume(Unit) }
        }
    }



    fun delete(eventId: String, callback: (() -> Unit)? = null) {

        // The callback runs as soon as the delete call returns and receives no result.
        DatabaseCollection().delete(eventId, SyncEvent.serializer())

        callback?.invoke()
    }

    suspend fun deleteSuspend(eventId: String) {
        return suspendCoroutine { continuation ->
            delete(eventId) { continuation.resume(Unit) }
        }
    }
}
