/*
 * Records ledger entries for a business and keeps a running balance chain across them.
 * recordTransaction locks a per-business mutex, reads all of that business's entries, takes the
 * chain tail, derives the new balance and hands the values to addEntry, which builds the
 * LedgerEntry and inserts it. The read methods each wrap one table query in a flow on
 * storageDispatcher. The mutex registry lives in the companion object, so every repository
 * instance shares it.
 */
package com.seldaro.storage.feature.ledger.repository

import com.seldaro.core.feature.ledger.model.LedgerEntry
import com.seldaro.storage.database.storageDispatcher
import com.seldaro.storage.feature.ledger.table.LedgerTable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Instant

class LedgerRepository {

    private val table = LedgerTable()

    suspend fun addEntry(
        id: String,
        sourceType: String,
        sourceId: String,
        businessId: String,
        userId: String,
        customerId: String?,
        amount: String,
        currency: String,
        direction: String,
        balanceBefore: String,
        balanceAfter: String,
        deviceId: String,
        status: String
    ) {
        val entry = LedgerEntry(
            sourceType = sourceType,
            sourceId = sourceId,
            businessId = businessId,
            userId = userId,
            customerId = customerId,
            amount = amount,
            currency = currency,
            direction = direction,
            balanceBefore = balanceBefore,
            balanceAfter = balanceAfter,
            deviceId = deviceId,
            status = status
        )
        // The caller's id is assigned as a property after the entry is built.
        entry.id = id
        table.insertSuspend(entry)
    }

    suspend fun recordTransaction(
        id: String,
        sourceType: String,
        sourceId: String,
        businessId: String,
        userId: String,
        customerId: String?,
        amount: Double,
        currency: String,
        direction: String,
        deviceId: String,
        status: String = "COMPLETED"
    ) {
        // Serialize balance computation per business so concurrent writes don't fork the chain.
        balanceMutexFor(businessId).withLock {
            val entries = table.retrieveByBusinessSuspend(businessId)
            val lastEntry = chainTailOf(entries)
            // With no prior entries, or a balanceAfter that is not numeric, the chain restarts
            // from 0.0.
            val previousBalance = lastEntry?.balanceAfter?.toDoubleOrNull() ?: 0.0

            // For example, a previous balance of 100.0 with amount 25.0 gives 125.0 for CREDIT and
            // 75.0 for DEBIT; any other direction still writes an entry, with equal before and
            // after balances.
            val newBalance = when (direction) {
                "CREDIT" -> previousBalance + amount
                "DEBIT"  -> previousBalance - amount
                else     -> previousBalance
            }

            addEntry(
                id = id,
                sourceType = sourceType,
                sourceId = sourceId,
                businessId = businessId,
                userId = userId,
                customerId = customerId,
                amount = amount.toString(),
                currency = currency,
                direction = direction,
                balanceBefore = previousBalance.toString(),
                balanceAfter = newBalance.toString(),
                deviceId = deviceId,
                status = status
            )
        }
    }

    /**
     * Each collection queries the table again, emits a single list and completes.
     */
    fun getEntriesByBusiness(businessId: String): Flow<List<LedgerEntry>> = flow {
        emit(table.retrieveByBusinessSuspend(businessId))
    }.flowOn(storageDispatcher)

    fun getEntryBySource(sourceId: String): Flow<LedgerEntry?> = flow {
        emit(table.retrieveBySourceIdSuspend(sourceId))
    }.flowOn(storageDispatcher)

    companion object {

        private val mutexRegistryLock = Mutex()
        // A plain map that only mutexRegistryLock guards; entries are never removed, so it holds
        // one Mutex per business id seen.
        private val balanceMutexes = mutableMapOf<String, Mutex>()

        internal suspend fun balanceMutexFor(businessId: String): Mutex =
            mutexRegistryLock.withLock {
                balanceMutexes.getOrPut(businessId) { Mutex() }
            }

        // Latest entry by creation time, ties broken by id.
        internal fun chainTailOf(entries: List<LedgerEntry>): LedgerEntry? =
            entries.maxWithOrNull(BALANCE_CHAIN_ORDER)

        // An entry whose createdAt fails to parse sorts as the earliest, so it becomes the tail
        // only if every other entry also fails to parse, and then the larger id wins.
        internal val BALANCE_CHAIN_ORDER: Comparator<LedgerEntry> =
            compareBy(::createdInstantOrDistantPast, LedgerEntry::id)

        private fun createdInstantOrDistantPast(entry: LedgerEntry): Instant =
            try {
                Instant.parse(entry.createdAt)
            } catch (_: IllegalArgumentException) {
                Instant.DISTANT_PAST
            }
    }
}
