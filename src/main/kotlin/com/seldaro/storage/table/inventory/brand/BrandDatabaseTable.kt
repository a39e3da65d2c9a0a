/*
 * Stores and reads Brand records by passing each request to a new DatabaseCollection along with
 * Brand.serializer(), which lets the shared collection code encode and decode this type. Each
 * operation comes in two forms, one that takes a callback and one that suspends, and both forms
 * give the same kind of result. The class holds no state between calls, so callers need no set
 * order.
 */
package com.seldaro.storage.table.inventory.brand

import com.seldaro.core.feature.inventory.brand.model.Brand
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class BrandDatabaseTable : DatabaseTable() {

    fun insert(item: Brand?) {
        // A null item is ignored: no collection is created and nothing is written.
        item?.let {
            DatabaseCollection().insert(it, Brand.serializer())
        }
    }

    /**
     * Only a null list is skipped; null elements inside a list are dropped before insertAll.
     */
    fun insert(items: List<Brand?>?) {
        items?.let {
            DatabaseCollection().insertAll(it.filterNotNull(), Brand.serializer())
        }
    }

    /**
     * Returns the String that DatabaseCollection.insertSuspend produces for the stored item.
     */
    suspend fun insertSuspend(item: Brand): String =
        DatabaseCollection().insertSuspend(item, Brand.serializer())

    suspend fun insertAllSuspend(items: List<Brand>) =
        DatabaseCollection().insertAllSuspend(items, Brand.serializer())

    fun retrieve(id: String, callback: (List<Brand?>) -> Unit) {
        // retrieve and retrieveAll both send the id to findAllByBusinessId, so they run the same
        // query, and the list may contain null entries.
        DatabaseCollection().findAllByBusinessId(id, Brand.serializer()) { callback(it) }
    }

    suspend fun retrieveSuspend(id: String): List<Brand?> =
        DatabaseCollection().findAllByBusinessIdSuspend(id, Brand.serializer())

    fun retrieveAll(id: String, callback: (List<Brand?>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(id, Brand.serializer()) { callback(it) }
    }

    suspend fun retrieveAllSuspend(id: String): List<Brand?> =
        DatabaseCollection().findAllByBusinessIdSuspend(id, Brand.serializer())

    fun find(id: String, callback: (Brand?) -> Unit) {
        // Looks up one record through findOne instead of by business id, and the result passed on
        // may be null.
        DatabaseCollection().findOne(id, Brand.serializer()) { callback(it) }
    }

    suspend fun findSuspend(id: String): Brand? =
        DatabaseCollection().findOneSuspend(id, Brand.serializer())
}
