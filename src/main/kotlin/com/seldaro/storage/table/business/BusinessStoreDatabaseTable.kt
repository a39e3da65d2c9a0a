/*
 * Stores and reads BusinessStore records, with each method building its own DatabaseCollection and
 * passing BusinessStore.serializer() so the collection can encode and decode them. Lookups by
 * business id come in a callback form and a suspend form.
 */
package com.seldaro.storage.table.business

import com.seldaro.core.feature.business.store.model.BusinessStore
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class BusinessStoreDatabaseTable : DatabaseTable() {
    fun insert(item: BusinessStore?) {
        item ?: return
        DatabaseCollection().insert(item, BusinessStore.serializer())
    }

    /**
     * A null list is turned into an empty one, so insertAll is still called.
     */
    fun insert(items: List<BusinessStore>?) {
        DatabaseCollection().insertAll(items ?: emptyList(), BusinessStore.serializer())
    }

    suspend fun insertSuspend(item: BusinessStore): String? =
        DatabaseCollection().insertSuspend(item, BusinessStore.serializer())

    suspend fun insertAllSuspend(items: List<BusinessStore>) {
        DatabaseCollection().insertAllSuspend(items, BusinessStore.serializer())
    }

    /**
     * Passes the list from findAllByBusinessId to callback unchanged.
     */
    fun retrieveForBusiness(businessId: String, callback: (List<BusinessStore>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(businessId, BusinessStore.serializer()) {
            callback.invoke(it)
        }
    }

    suspend fun retrieveForBusinessSuspend(businessId: String) =
        DatabaseCollection().findAllByBusinessIdSuspend(businessId, BusinessStore.serializer())
}
