/*
 * Stores BarCode records and looks them up by product, by product plus inventory, or by barcode
 * value, with each call opening a new DatabaseCollection paired with BarCode.serializer(). Each
 * lookup builds a map from stored field names to the wanted values and passes it to findAll or
 * findAllSuspend, and the callback and suspend versions of a lookup use the same map. Unlike the
 * event and feed tables, both non-suspend inserts call the collection directly instead of
 * launching a coroutine.
 */
package com.seldaro.storage.table.inventory.barcode

import com.seldaro.core.feature.inventory.barCode.model.BarCode
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class InventoryBarcodeDatabaseTable : DatabaseTable() {
    /**
     * A null barcode is ignored without creating a collection.
     */
    fun insert(item: BarCode?) {
        item?.let {
            val collection = DatabaseCollection()
            collection.insert(item, BarCode.serializer())
        }
    }

    /**
     * Hands the whole list to insertAll in one call. A null list skips it, but an empty list is
     * still passed on.
     */
    fun insert(items: List<BarCode>?) {
        items?.let {
            val collection = DatabaseCollection()
            collection.insertAll(it, BarCode.serializer())
        }
    }

    suspend fun insertSuspend(item: BarCode): String {
        val collection = DatabaseCollection()
        return collection.insertSuspend(item, BarCode.serializer())
    }

    suspend fun insertAllSuspend(items: List<BarCode>) {
        val collection = DatabaseCollection()
        collection.insertAllSuspend(items, BarCode.serializer())
    }

    fun retrieve(id: String, callback: (List<BarCode>) -> Unit) {
        val collection = DatabaseCollection()
        val andQuery = mapOf("productId" to id)
        collection.findAll(andQuery, BarCode.serializer()) { items ->
            callback(items)
        }
    }

    suspend fun retrieveSuspend(id: String): List<BarCode> {
        val collection = DatabaseCollection()
        val andQuery = mapOf("productId" to id)
        return collection.findAllSuspend(andQuery, BarCode.serializer())
    }

    fun retrieve(id: String, inventory: String, callback: (List<BarCode>) -> Unit) {
        val collection = DatabaseCollection()
        val andQuery = mapOf("productId" to id, "inventoryId" to inventory)
        collection.findAll(andQuery, BarCode.serializer()) { items ->
            callback(items)
        }
    }

    suspend fun retrieveSuspend(id: String, inventory: String): List<BarCode> {
        val collection = DatabaseCollection()
        val andQuery = mapOf("productId" to id, "inventoryId" to inventory)
        return collection.findAllSuspend(andQuery, BarCode.serializer())
    }

    /**
     * Only the first match is reported, so if several records share a barcode, the one returned
     * depends on the order findAll yields them. No match gives null.
     */
    fun find(code: String, callback: (BarCode?) -> Unit) {
        val collection = DatabaseCollection()
        val andQuery = mapOf("barcode" to code)
        collection.findAll(andQuery, BarCode.serializer()) { items ->
            if (items.isNotEmpty()) callback(items.first()) else callback(null)
        }
    }

    suspend fun findSuspend(code: String): BarCode? {
        val collection = DatabaseCollection()
        val andQuery = mapOf("barcode" to code)
        val items = collection.findAllSuspend(andQuery, BarCode.serializer())
        return if (items.isNotEmpty()) items.first() else null
    }
}
