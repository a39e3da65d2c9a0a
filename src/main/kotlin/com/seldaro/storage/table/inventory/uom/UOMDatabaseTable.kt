/*
 * Saves and loads UOM records, pairing UOM.serializer() with a fresh DatabaseCollection on every
 * call, so no state carries over between calls. Each read and write is offered both as a callback
 * and as a suspend function.
 */
package com.seldaro.storage.table.inventory.uom

import com.seldaro.core.feature.inventory.uom.model.UOM
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class UOMDatabaseTable : DatabaseTable() {

    fun insert(item: UOM?) {
        // A null item is skipped silently and never reaches the collection.
        item?.let { DatabaseCollection().insert(it, UOM.serializer()) }
    }

    /**
     * Inserts the items, if any, and then invokes the callback.
     */
    fun insert(items: List<UOM>?, callback: () -> Unit) {
        items?.let { DatabaseCollection().insertAll(it, UOM.serializer()) }
        // The callback runs after the insertAll call whether or not items was null, so the caller
        // is always notified.
        callback()
    }

    /**
     * Suspend-friendly version of insert
     */
    suspend fun insertSuspend(item: UOM): String? {
        return DatabaseCollection().insertSuspend(item, UOM.serializer())
    }

    suspend fun insertAllSuspend(items: List<UOM>) {
        DatabaseCollection().insertAllSuspend(items, UOM.serializer())
    }

    fun retrieve(id: String, callback: (List<UOM>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(id, UOM.serializer()) { results ->
            callback(results)
        }
    }

    /**
     * Suspend-friendly version of retrieve
     */
    suspend fun retrieveSuspend(id: String): List<UOM>? {
        // Records are selected by business id, and the collection's nullable result is returned as
        // is.
        return DatabaseCollection().findAllByBusinessIdSuspend(id, UOM.serializer())
    }

    fun find(id: String, callback: (UOM?) -> Unit) {
        DatabaseCollection().findOne(id, UOM.serializer()) { result -> callback(result) }
    }

    suspend fun findSuspend(id: String): UOM? {
        return DatabaseCollection().findOneSuspend(id, UOM.serializer())
    }

}
