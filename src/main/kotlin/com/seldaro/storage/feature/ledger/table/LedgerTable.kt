/*
 * Stores and reads ledger entries through a new DatabaseCollection on each call, encoding and
 * decoding with LedgerEntry's serializer. The table keeps no state of its own.
 */
package com.seldaro.storage.feature.ledger.table

import com.seldaro.core.feature.ledger.model.LedgerEntry
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class LedgerTable : DatabaseTable() {
    suspend fun insertSuspend(entry: LedgerEntry): String =
        DatabaseCollection().insertSuspend(entry, LedgerEntry.serializer())

    suspend fun retrieveByBusinessSuspend(businessId: String): List<LedgerEntry> =
        DatabaseCollection().findAllByBusinessIdSuspend(businessId, LedgerEntry.serializer())

    /**
     * Matches on the single field sourceId, and the result is nullable, so a source with no entry
     * comes back as null.
     */
    suspend fun retrieveBySourceIdSuspend(sourceId: String): LedgerEntry? =
        DatabaseCollection().findOneSuspend(mapOf("sourceId" to sourceId), LedgerEntry.serializer())
}
