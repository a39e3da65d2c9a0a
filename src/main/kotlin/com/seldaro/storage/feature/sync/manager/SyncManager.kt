package com.seldaro.storage.feature.sync.manager

import com.seldaro.core.feature.sync.model.SyncEvent
import com.seldaro.core.handler.SeldaroScope
import com.seldaro.core.log.SeldaroLogger
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.database.TenantStamp
import com.seldaro.storage.feature.sync.handler.SyncHandler
import com.seldaro.storage.feature.sync.handler.SyncResult
import com.seldaro.storage.feature.sync.repository.SyncRepository
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncManager(private val repository: SyncRepository) {
    private val handlers = mutableMapOf<String, SyncHandler>()
    private val mutex = Mutex()
    private var isSyncing = false
    /**
     * The SupervisorJob keeps one failed child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + SeldaroScope.loggingExceptionHandler("SyncManager"))

    // Number of consecutive passes in which at least one event came back
    // transiently ([SyncResult.Retry]) and nothing succeeded. Drives the
    // backoff in [nextDelayMs].
    private var transientStreak = 0

    companion object {
        // Reject attempts before an event is parked as DEAD (skipped thereafter).
        private const val MAX_RETRIES = 5

        private const val STATUS_PENDING = "PENDING"
        private const val STATUS_SYNCED = "SYNCED"
        private const val STATUS_DEAD = "DEAD"

        // Transient-failure backoff: interval << streak, doubling per
        // all-transient round, capped at this ceiling.
        private const val MAX_BACKOFF_MS = 5 * 60_000L
        private const val MAX_BACKOFF_SHIFT = 5  // 15s << 5 = 8min → clamped to the cap
        private const val JITTER_FRACTION = 0.2

        // Ledger retention: SYNCED rows are pruned after this window, and only
        // the newest MAX_DEAD_RETAINED DEAD rows are kept.
        private const val SYNCED_RETENTION_MS = 7L * 24 * 60 * 60 * 1000 // 7 days
        private const val MAX_DEAD_RETAINED = 200
    }

    fun registerHandler(eventType: String, handler: SyncHandler) {
        // A later registration for the same eventType replaces the earlier handler.
        handlers[eventType] = handler
    }

    fun startSyncLoop(intervalMs: Long = 15_000) {
        scope.launch {
            // Each call launches another loop in the same scope, and the isSyncing guard keeps
            // their passes from overlapping.
            while (isActive) {
                syncPendingEvents()
                delay(nextDelayMs(intervalMs))
            }
        }
    }

    /**
     * Delay until the next loop iteration. While transient failures keep coming
     * the delay grows exponentially so a dead backend isn't hammered every tick;
     * jitter de-synchronizes peers. Resets to the base interval once a pass has
     * a success, no transient failures, or finds an idle queue.
     */
    internal fun nextDelayMs(intervalMs: Long): Long {
        if (transientStreak <= 0) return intervalMs
        val shift = minOf(transientStreak, MAX_BACKOFF_SHIFT)
        // With the default 15000 ms: streak 1 gives 30000, streak 4 gives 240000, and streak 5 or
        // more gives 480000, which is clamped to 300000.
        val backoff = minOf(intervalMs shl shift, MAX_BACKOFF_MS)
        // Jitter is added after the clamp, so the delay can reach 300000 + up to 20% (just under
        // 360000 ms).
        val jitter = (backoff * Random.nextDouble(0.0, JITTER_FRACTION)).toLong()
        return backoff + jitter
    }

    suspend fun syncPendingEvents() {
        // Defer when no tenant is configured yet, so pending events are not
        // replayed with an empty appId.
        if (SeldaroClientConfig.appId.isEmpty()) {
            SeldaroLogger.d("SyncManager", "Sync deferred — no appId configured yet")
            return
        }

        // Lock-free read is only a fast exit; the check is repeated under the mutex so two callers
        // can't both set the flag. A second overlapping call returns at once rather than waiting.
        if (isSyncing) return
        mutex.withLock {
            if (isSyncing) return
            isSyncing = true
        }

        try {
            // At most 10 events per pass, so a larger backlog drains over several loop iterations.
            val pendingEvents = repository.getPendingEvents(limit = 10)
            if (pendingEvents.isEmpty()) {
                // Idle queue → nothing to be transiently-failing; drop back to base.
                transientStreak = 0
                return
            }

            // Parked (null) events are counted nowhere, so a pass that only parks events resets
            // the streak and skips pruning.
            val (successes, transients, terminalish) = replayAll(pendingEvents)

            // A pass with transient failures and no success backs off; any other
            // pass resets to the base cadence. The ledger is pruned only when
            // something succeeded or was rejected.
            transientStreak = if (transients > 0 && successes == 0) transientStreak + 1 else 0
            if (successes > 0 || terminalish > 0) pruneLedger()
        } catch (e: Exception) {
            // CancellationException extends IllegalStateException, so this catch
            // would otherwise swallow every coroutine cancellation. Only real
            // errors get logged.
            if (e is CancellationException) throw e
            SeldaroLogger.e("SyncManager", "Error in sync loop", e)
        } finally {
            // Also runs on the early return for an empty queue, so the flag is always cleared
            // before the next pass.
            isSyncing = false
        }
    }

    /**
     * Process every pending event and classify the round. A handler *throw* is
     * folded into [SyncResult.Reject] by [processEvent] so one poison event
     * can never abort the whole pass; cancellation is rethrown so structured
     * concurrency still works.
     */
    private suspend fun replayAll(pendingEvents: List<SyncEvent>): Triple<Int, Int, Int> {
        var successes = 0
        var transients = 0
        var terminalish = 0
        for (event in pendingEvents) {
            when (processEvent(event)) {
                is SyncResult.Success -> successes++
                is SyncResult.Retry -> transients++
                is SyncResult.Reject -> terminalish++
                null -> Unit // parked for another tenant's sync
            }
        }
        return Triple(successes, transients, terminalish)
    }

    /**
     * Returns null when the event was *parked* without a replay attempt (it
     * belongs to a different tenant) — no status change, no retry burn.
     */
    private suspend fun processEvent(event: SyncEvent): SyncResult? {
        // Tenant isolation: never replay another tenant's event under the
        // active appId.
        val activeAppId = SeldaroClientConfig.appId
        val eventAppId = TenantStamp.appIdOf(
            event, SyncEvent.serializer()
        )
        // An event with no stamped appId is not parked and is replayed under whichever tenant is
        // active.
        if (eventAppId.isNotEmpty() && activeAppId.isNotEmpty() && eventAppId != activeAppId) {
            SeldaroLogger.d(
                "SyncManager",
                "Parking event ${event.eventId} (appId=$eventAppId) — active tenant is $activeAppId"
            )
            return null
        }

        val handler = handlers[event.eventType]
        val result: SyncResult = if (handler == null) {
            // No handler registered yet: treated as transient so a handler
            // registered after the loop starts still gets the event.
            SyncResult.Retry("No handler registered for type ${event.eventType}")
        } else {
            try {
                handler.handle(event)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // A throw burns an attempt like an explicit reject, unlike a missing handler,
                // which never does.
                SyncResult.Reject(e.message ?: "Handler threw ${e::class.simpleName}")
            }
        }

        when (result) {
            is SyncResult.Success -> {
                // The attempt count is kept as is, so a SYNCED row still shows how many rejects
                // preceded success.
                repository.updateEventStatus(event.eventId, STATUS_SYNCED, null, event.retryCount)
            }
            is SyncResult.Retry -> {
                // Leave PENDING and do NOT burn a retry attempt.
                SeldaroLogger.w(
                    "SyncManager",
                    "Event ${event.eventId} (${event.eventType}) transient failure — will retry: ${result.reason}"
                )
            }
            is SyncResult.Reject -> {
                val nextRetry = event.retryCount + 1
                // With MAX_RETRIES = 5, an event arriving with retryCount 4 becomes DEAD on this
                // reject, so the fifth reject parks it.
                if (nextRetry >= MAX_RETRIES) {
                    repository.updateEventStatus(event.eventId, STATUS_DEAD, result.reason, nextRetry)
                    SeldaroLogger.e(
                        "SyncManager",
                        "Event ${event.eventId} (${event.eventType}) → DEAD after $nextRetry attempts: ${result.reason}"
                    )
                } else {
                    repository.updateEventStatus(event.eventId, STATUS_PENDING, result.reason, nextRetry)
                    SeldaroLogger.w(
                        "SyncManager",
                        "Event ${event.eventId} (${event.eventType}) attempt $nextRetry/$MAX_RETRIES rejected: ${result.reason}"
                    )
                }
            }
        }
        return result
    }

    /**
     * Re-queue every DEAD event for replay (resets its attempt counter), so a
     * consumer can re-drain the dead-letter set.
     * Returns how many events were re-queued.
     */
    suspend fun requeueDeadEvents(): Int {
        val dead = repository.getEventsByStatus(STATUS_DEAD)
        // The attempt count goes back to 0, giving a full MAX_RETRIES again, while the last error
        // message is kept.
        dead.forEach { repository.updateEventStatus(it.eventId, STATUS_PENDING, it.errorMessage, 0) }
        if (dead.isNotEmpty()) {
            SeldaroLogger.i("SyncManager", "Re-queued ${dead.size} DEAD event(s) for replay")
        }
        return dead.size
    }

    /**
     * Retention GC. Drops SYNCED rows older than [SYNCED_RETENTION_MS] and caps
     * DEAD-letter accumulation at [MAX_DEAD_RETAINED] newest entries. PENDING
     * rows are never touched. Called only when the last pass had a success or
     * a reject (see [syncPendingEvents]).
     */
    private suspend fun pruneLedger() {
        try {
            val now = Clock.System.now().toEpochMilliseconds()
            val cutoff = now - SYNCED_RETENTION_MS
            repository.getEventsByStatus(STATUS_SYNCED)
                .filter { it.timestamp in 1 until cutoff }
                .forEach { repository.deleteEvent(it.eventId) }
            repository.getEventsByStatus(STATUS_DEAD)
                .sortedByDescending { it.timestamp }
                .drop(MAX_DEAD_RETAINED)
                .forEach { repository.deleteEvent(it.eventId) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            SeldaroLogger.e("SyncManager", "Ledger prune failed", e)
        }
    }
}
