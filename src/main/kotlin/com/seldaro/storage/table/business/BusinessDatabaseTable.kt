/*
 * Writes Business records through a new DatabaseCollection on each call, with callback-style
 * inserts that accept null input and suspend inserts that return the collection's result.
 */
package com.seldaro.storage.table.business

import com.seldaro.core.feature.business.business.model.Business
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class BusinessDatabaseTable : DatabaseTable() {
    fun insert(item: Business?, callBack: () -> Unit = {}) {
        if (item == null) {
            return callBack.invoke()
        }
        DatabaseCollection().insert(item, Business.serializer())
        callBack.invoke()
    }

    /**
     * Each element goes through the single-item insert with its default no-op callback, and
     * callBack runs once afterwards, including when items is null or empty.
     */
    fun insert(items: List<Business>?, callBack: () -> Unit) {
        items?.forEach(::insert)
        callBack.invoke()
    }

    suspend fun insertSuspend(item: Business): String? =
        DatabaseCollection().insertSuspend(item, Business.serializer())

    suspend fun insertAllSuspend(items: List<Business>) {
        DatabaseCollection().insertAllSuspend(items, Business.serializer())
    }
}
