/*
 * Stores and reads Event records through a new DatabaseCollection created for each call and paired
 * with Event.serializer(), in both callback and suspend forms. Reads are keyed by user id, and the
 * list insert runs on the scope inherited from DatabaseTable.
 */
package com.seldaro.storage.table.event

import com.seldaro.core.feature.event.model.Event
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlinx.coroutines.launch

class EventDatabaseTable : DatabaseTable() {
    fun insert(item: Event) {
        val collection = DatabaseCollection()
        collection.insert(item, Event.serializer())
    }

    /**
     * Returns as soon as the coroutine is launched, before any item is stored. A null list does
     * nothing, and otherwise each element goes through the single-item insert in list order.
     */
    fun insert(items: List<Event>?) {
        scope.launch {
            items?.forEach {
                insert(it)
            }
        }
    }

    suspend fun insertSuspend(item: Event): String {
        val collection = DatabaseCollection()
        return collection.insertSuspend(item, Event.serializer())
    }

    suspend fun insertAllSuspend(items: List<Event>) {
        val collection = DatabaseCollection()
        collection.insertAllSuspend(items, Event.serializer())
    }

    fun retrieve(userId: String, callback: (List<Event>) -> Unit) {
        val collection = DatabaseCollection()
        collection.findAllByUserId(userId, Event.serializer()) { items ->
            callback(items)
        }
    }

    suspend fun retrieveSuspend(userId: String): List<Event> {
        val collection = DatabaseCollection()
        return collection.findAllByUserIdSuspend(userId, Event.serializer())
    }
}
