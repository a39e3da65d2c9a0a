/*
 * Saves and loads Size records by handing each one to a new DatabaseCollection together with
 * Size.serializer(), so the class keeps no state between calls. Each operation comes in a callback
 * form and a suspend form.
 */
package com.seldaro.storage.table.inventory.size

import com.seldaro.core.feature.inventory.size.model.Size
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class SizeDatabaseTable : DatabaseTable() {
    fun insert(item: Size?) {
        // A null item is dropped without any signal, so the caller cannot tell that nothing was
        // written.
        item?.let { DatabaseCollection().insert(it, Size.serializer()) }
    }

    /**
     * Inserts the items, if any, and then invokes the callback.
     */
    fun insert(items: List<Size>?, callback: () -> Unit) {
        items?.let { DatabaseCollection().insertAll(it, Size.serializer()) }
        // The callback runs even when items is null, so a caller waiting on it still gets called.
        callback()
    }

    /**
     * Suspend-friendly version of insert
     */
    suspend fun insertSuspend(item: Size): String? {
        return DatabaseCollection().insertSuspend(item, Size.serializer())
    }

    suspend fun insertAllSuspend(items: List<Size>) {
        DatabaseCollection().insertAllSuspend(items, Size.serializer())
    }

    fun retrieve(id: String, callback: (List<Size>) -> Unit) {
        // Records are matched by business id, whereas find hands its id to findOne.
        DatabaseCollection().findAllByBusinessId(id, Size.serializer()) { results ->
            callback(results)
        }
    }

    /**
     * Suspend-friendly version of retrieve
     */
    suspend fun retrieveSuspend(id: String): List<Size>? {
        return DatabaseCollection().findAllByBusinessIdSuspend(id, Size.serializer())
    }

    fun find(id: String, callback: (Size?) -> Unit) {
        DatabaseCollection().findOne(id, Size.serializer()) { result -> callback(result) }
    }

    suspend fun findSuspend(id: String): Size? {
        return DatabaseCollection().findOneSuspend(id, Size.serializer())
    }
}
