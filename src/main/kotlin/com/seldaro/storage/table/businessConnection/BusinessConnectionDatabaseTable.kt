/*
 * Saves and looks up BusinessConnection records through a new DatabaseCollection on each call.
 * Writes take single items or lists. Reads fetch either every connection for a business id or one
 * connection by its own id, each in a callback form and in a suspend form that returns the
 * collection's result directly.
 */
package com.seldaro.storage.table.businessConnection

import com.seldaro.core.feature.business.connection.model.BusinessConnection
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class BusinessConnectionDatabaseTable : DatabaseTable() {
    fun insert(item: BusinessConnection?) {
        item ?: return
        DatabaseCollection().insert(item, BusinessConnection.serializer())
    }

    fun insert(items: List<BusinessConnection>?) {
        // Unlike the store table, a null list returns here without calling insertAll at all.
        items ?: return
        DatabaseCollection().insertAll(items, BusinessConnection.serializer())
    }

    suspend fun insertSuspend(item: BusinessConnection): String? =
        DatabaseCollection().insertSuspend(item, BusinessConnection.serializer())

    suspend fun insertAllSuspend(items: List<BusinessConnection>) {
        DatabaseCollection().insertAllSuspend(items, BusinessConnection.serializer())
    }

    fun retrieve(businessId: String, callback: (List<BusinessConnection>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(businessId, BusinessConnection.serializer()) {
            callback.invoke(it)
        }
    }

    suspend fun retrieveSuspend(businessId: String) =
        DatabaseCollection().findAllByBusinessIdSuspend(businessId, BusinessConnection.serializer())

    /**
     * The callback type is nullable, so callers must handle a null result from findOne.
     */
    fun find(id: String, callback: (BusinessConnection?) -> Unit) {
        DatabaseCollection().findOne(id, BusinessConnection.serializer()) {
            callback.invoke(it)
        }
    }

    suspend fun findSuspend(id: String) =
        DatabaseCollection().findOneSuspend(id, BusinessConnection.serializer())
}
