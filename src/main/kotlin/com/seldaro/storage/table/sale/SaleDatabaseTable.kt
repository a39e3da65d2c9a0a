/*
 * Sale storage follows the same path as orders: a tenant-stamping serializer on writes,
 * TenantScope.scopedQuery on businessId reads, plain Sale.serializer() for decoding, and an
 * unscoped findOne for id lookups. Each call uses a new DatabaseCollection.
 */
package com.seldaro.storage.table.sale

import com.seldaro.core.feature.sale.model.Sale
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.database.TenantScope
import com.seldaro.storage.database.TenantStamp
import com.seldaro.storage.table.DatabaseTable

class SaleDatabaseTable: DatabaseTable() {

    // Stamps the ambient tenant onto sales at write time.
    private val tenantSerializer = TenantStamp.stampingSerializer(Sale.serializer())

    fun insert(item: Sale?) { item?.let { DatabaseCollection().insert(it, tenantSerializer) } }
    /**
     * Callers must pass a callback here, since it has no default. It runs once after insertAll is
     * called, even when items is null.
     */
    fun insert(items: List<Sale>?, callback: () -> Unit) {
        items?.let { DatabaseCollection().insertAll(it, tenantSerializer) }
        callback()
    }
    suspend fun insertSuspend(item: Sale): String? = DatabaseCollection().insertSuspend(item, tenantSerializer)
    suspend fun insertAllSuspend(items: List<Sale>) = DatabaseCollection().insertAllSuspend(items, tenantSerializer)
    fun retrieve(businessId: String, callback: (List<Sale>) -> Unit) {
        DatabaseCollection().findAll(TenantScope.scopedQuery(mapOf("businessId" to businessId)), Sale.serializer()) { callback(it) }
    }
    suspend fun retrieveSuspend(businessId: String): List<Sale>? =
        DatabaseCollection().findAllSuspend(TenantScope.scopedQuery(mapOf("businessId" to businessId)), Sale.serializer())
    /**
     * The id is passed to findOne on its own, with no scopedQuery around it.
     */
    fun find(id: String, callback: (Sale?) -> Unit) {
        DatabaseCollection().findOne(id, Sale.serializer()) { callback(it) }
    }
    suspend fun findSuspend(id: String): Sale? = DatabaseCollection().findOneSuspend(id, Sale.serializer())
}
