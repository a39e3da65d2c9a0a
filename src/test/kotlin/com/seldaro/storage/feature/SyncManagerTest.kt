/*
 * Drives SyncManager over a real SyncRepository. Handlers are registered per event type and return
 * a SyncResult, and each pass over the pending events moves their status. Success ends in SYNCED,
 * five rejects end in DEAD until the event is requeued, an unhandled type stays PENDING, and an
 * empty appId defers the whole pass.
 */
package com.seldaro.storage.feature

import com.seldaro.core.feature.sync.model.SyncEvent
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.feature.sync.handler.SyncHandler
import com.seldaro.storage.feature.sync.handler.SyncResult
import com.seldaro.storage.feature.sync.manager.SyncManager
import com.seldaro.storage.feature.sync.repository.SyncRepository
import com.seldaro.storage.support.openTestDatabase
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SyncManagerTest {
    private val repository = SyncRepository()
    private val manager = SyncManager(repository)
    /**
     * Counts handler calls across a test, showing which passes reached a handler.
     */
    private var calls = 0

    init {
        openTestDatabase()
        SeldaroClientConfig.appId = "sync-app"
    }

    private fun handler(result: SyncResult) = object : SyncHandler {
        override suspend fun handle(event: SyncEvent): SyncResult = result.also { calls++ }
    }

    /**
     * The repository has no lookup by id, so the event is searched for among the three statuses
     * these tests produce.
     */
    private suspend fun event(id: String): SyncEvent? =
        (repository.getEventsByStatus("PENDING") + repository.getEventsByStatus("SYNCED") + repository.getEventsByStatus("DEAD"))
            .singleOrNull { it.eventId == id }

    @Test
    fun `a handled event is marked SYNCED`() = runBlocking {
        manager.registerHandler("ok", handler(SyncResult.Success))
        repository.insertEvent("e-ok", "ok", "{}", System.currentTimeMillis())
        manager.syncPendingEvents()

        assertEquals("SYNCED", event("e-ok")?.status)
        assertEquals("sync-app", event("e-ok")?.appId)
    }

    @Test
    fun `five rejects leave an event DEAD and requeueDeadEvents makes it PENDING again`() = runBlocking {
        manager.registerHandler("bad", handler(SyncResult.Reject("refused")))
        repository.insertEvent("e-bad", "bad", "{}", System.currentTimeMillis())
        // Each reject burns one attempt, so four passes leave retryCount at 4 and the event still
        // PENDING.
        repeat(4) { manager.syncPendingEvents() }
        assertEquals("PENDING" to 4, event("e-bad")?.let { it.status to it.retryCount })

        manager.syncPendingEvents()
        assertEquals("DEAD" to "refused", event("e-bad")?.let { it.status to it.errorMessage })
        // A DEAD event is no longer pending, so this pass does not reach the handler and calls
        // stays at 5.
        manager.syncPendingEvents()
        assertEquals(5, calls)

        // Returns the number of events requeued, here the single DEAD one.
        assertEquals(1, manager.requeueDeadEvents())
        assertEquals("PENDING" to 0, event("e-bad")?.let { it.status to it.retryCount })
    }

    @Test
    fun `an event with no handler stays PENDING without burning an attempt`() = runBlocking {
        repository.insertEvent("e-none", "unhandled", "{}", System.currentTimeMillis())
        manager.syncPendingEvents()

        assertEquals("PENDING" to 0, event("e-none")?.let { it.status to it.retryCount })
    }

    @Test
    fun `with no active tenant the pass is deferred`() = runBlocking {
        manager.registerHandler("later", handler(SyncResult.Success))
        repository.insertEvent("e-later", "later", "{}", System.currentTimeMillis())
        // Cleared after the insert, so the event keeps sync-app as its tenant and only the pass
        // sees no tenant.
        SeldaroClientConfig.appId = ""
        manager.syncPendingEvents()
        assertEquals(0, calls)

        SeldaroClientConfig.appId = "sync-app"
        assertEquals("PENDING", event("e-later")?.status)
    }
}
