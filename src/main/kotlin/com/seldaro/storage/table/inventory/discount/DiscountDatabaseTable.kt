/*
 * Handles Discount records by forwarding each call to a new DatabaseCollection with
 * Discount.serializer(), and offers callback and suspend versions of each operation. Unlike its
 * sibling tables, retrieveAll takes no id. It passes an empty map to findAll, while retrieve
 * filters by business id. No state is kept between calls.
 */
package com.seldaro.storage.table.inventory.discount

import com.seldaro.core.feature.inventory.discount.model.Discount
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class DiscountDatabaseTable : DatabaseTable() {

    fun insert(item: Discount?) {
        // A null discount is skipped without creating a collection.
        item?.let {
            DatabaseCollection().insert(it, Discount.serializer())
        }
    }

    /**
     * Null elements in a non-null list are filtered out before insertAll.
     */
    fun insert(items: List<Discount?>?) {
        items?.let {
            DatabaseCollection().insertAll(it.filterNotNull(), Discount.serializer())
        }
    }

    suspend fun insertSuspend(item: Discount): String =
        DatabaseCollection().insertSuspend(item, Discount.serializer())

    suspend fun insertAllSuspend(items: List<Discount>) =
        DatabaseCollection().insertAllSuspend(items, Discount.serializer())

    fun retrieve(id: String, callback: (List<Discount?>) -> Unit) {
        // Filters by the given business id, and the returned list may hold null elements.
        DatabaseCollection().findAllByBusinessId(id, Discount.serializer()) { callback(it) }
    }

    suspend fun retrieveSuspend(id: String): List<Discount?> =
        DatabaseCollection().findAllByBusinessIdSuspend(id, Discount.serializer())

    fun retrieveAll(callback: (List<Discount?>) -> Unit) {
        // Queries with an empty map instead of an id, so this is not the same lookup as retrieve.
        DatabaseCollection().findAll(mapOf(), Discount.serializer()) { callback(it) }
    }

    suspend fun retrieveAllSuspend(): List<Discount?> =
        DatabaseCollection().findAllSuspend(mapOf(), Discount.serializer())

    fun find(id: String, callback: (Discount?) -> Unit) {
        // Fetches one discount through findOne, and the value passed to the callback is nullable.
        DatabaseCollection().findOne(id, Discount.serializer()) { callback(it) }
    }

    suspend fun findSuspend(id: String): Discount? =
        DatabaseCollection().findOneSuspend(id, Discount.serializer())
}
