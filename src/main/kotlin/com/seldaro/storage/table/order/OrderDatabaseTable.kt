/*
 * Order storage routes writes through a serializer that stamps the ambient tenant onto each order.
 * Queries by businessId and userId go through TenantScope.scopedQuery before findAll, and reads
 * decode with the plain Order.serializer(). Lookup by id goes straight to findOne without a scoped
 * query. Every call builds a new DatabaseCollection.
 */
package com.seldaro.storage.table.order

import com.seldaro.core.feature.order.model.Order
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.database.TenantScope
import com.seldaro.storage.database.TenantStamp
import com.seldaro.storage.table.DatabaseTable

class OrderDatabaseTable: DatabaseTable() {

    // Stamps the ambient tenant onto orders at write time.
    private val tenantSerializer = TenantStamp.stampingSerializer(Order.serializer())

    fun insert(item: Order?) { item?.let { DatabaseCollection().insert(it, tenantSerializer) } }
    /**
     * The callback runs once after insertAll is called, and also when items is null; its default
     * is a no-op, so callers may omit it.
     */
    fun insert(items: List<Order>?, callback: () -> Unit = {}) {
        items?.let { DatabaseCollection().insertAll(it, tenantSerializer) }
        callback()
    }
    suspend fun insertSuspend(item: Order): String? = DatabaseCollection().insertSuspend(item, tenantSerializer)
    suspend fun insertAllSuspend(items: List<Order>) = DatabaseCollection().insertAllSuspend(items, tenantSerializer)
    /**
     * For example, businessId "b1" becomes the filter map businessId to "b1", which scopedQuery
     * turns into the query that findAll runs.
     */
    fun retrieve(businessId: String, callback: (List<Order>) -> Unit) {
        DatabaseCollection().findAll(TenantScope.scopedQuery(mapOf("businessId" to businessId)), Order.serializer()) { callback(it) }
    }
    suspend fun retrieveSuspend(businessId: String): List<Order>? =
        DatabaseCollection().findAllSuspend(TenantScope.scopedQuery(mapOf("businessId" to businessId)), Order.serializer())
    /**
     * Same scoped path, keyed on userId instead of businessId.
     */
    fun retrieveForUser(userId: String, callback: (List<Order>) -> Unit) {
        DatabaseCollection().findAll(TenantScope.scopedQuery(mapOf("userId" to userId)), Order.serializer()) { callback(it) }
    }
    suspend fun retrieveForUserSuspend(userId: String): List<Order>? =
        DatabaseCollection().findAllSuspend(TenantScope.scopedQuery(mapOf("userId" to userId)), Order.serializer())
    fun find(id: String, callback: (Order?) -> Unit) {
        DatabaseCollection().findOne(id, Order.serializer()) { callback(it) }
    }
    suspend fun findSuspend(id: String): Order? = DatabaseCollection().findOneSuspend(id, Order.serializer())
}
