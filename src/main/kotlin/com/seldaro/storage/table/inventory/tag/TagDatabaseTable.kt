/*
 * Saves and loads Tag records through a DatabaseCollection that is created fresh for every call
 * and paired with Tag.serializer(). Nothing is cached in the table, and each read or write has
 * both a callback form and a suspend form.
 */
package com.seldaro.storage.table.inventory.tag

import com.seldaro.core.feature.inventory.tag.model.Tag
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class TagDatabaseTable : DatabaseTable() {

    fun insert(item: Tag?) {
        // When item is null, nothing is stored and nothing is reported back.
        item?.let { DatabaseCollection().insert(it, Tag.serializer()) }
    }

    /**
     * Inserts the items, if any, and then invokes the callback.
     */
    fun insert(items: List<Tag>?, callback: () -> Unit) {
        items?.let { DatabaseCollection().insertAll(it, Tag.serializer()) }
        // The callback is reached whether or not a list was given, so a null list still completes
        // the call.
        callback()
    }

    /**
     * Suspend-friendly version of insert
     */
    suspend fun insertSuspend(item: Tag): String? {
        return DatabaseCollection().insertSuspend(item, Tag.serializer())
    }

    suspend fun insertAllSuspend(items: List<Tag>) {
        DatabaseCollection().insertAllSuspend(items, Tag.serializer())
    }

    fun retrieve(id: String, callback: (List<Tag>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(id, Tag.serializer()) { results ->
            callback(results)
        }
    }

    /**
     * Suspend-friendly version of retrieve
     */
    suspend fun retrieveSuspend(id: String): List<Tag>? {
        // This passes through the collection's nullable list unchanged, so callers must handle
        // both null and empty.
        return DatabaseCollection().findAllByBusinessIdSuspend(id, Tag.serializer())
    }

    fun find(id: String, callback: (Tag?) -> Unit) {
        DatabaseCollection().findOne(id, Tag.serializer()) { result -> callback(result) }
    }

    suspend fun findSuspend(id: String): Tag? {
        return DatabaseCollection().findOneSuspend(id, Tag.serializer())
    }

}
