package com.seldaro.storage.table.task

import com.seldaro.core.feature.task.model.SeldaroTask
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlinx.coroutines.launch

class TaskDatabaseTable : DatabaseTable() {
    fun insert(item: SeldaroTask) {
        val collection = DatabaseCollection()
        collection.insert(item, SeldaroTask.serializer());
    }

    /**
     * Returns before any item is stored, because the inserts run later in a coroutine on scope,
     * one item at a time. Callers cannot wait for them to finish or see failures; insertAllSuspend
     * can be awaited.
     */
    fun insert(items: List<SeldaroTask>?) {
        scope.launch {
            // A null list launches a coroutine that stores nothing.
            items?.forEach {
                insert(it)
            }
        }
    }

    suspend fun insertSuspend(item: SeldaroTask): String? {
        val collection = DatabaseCollection()
        return collection.insertSuspend(item, SeldaroTask.serializer());
    }

    suspend fun insertAllSuspend(items: List<SeldaroTask>) {
        val collection = DatabaseCollection()
        collection.insertAllSuspend(items, SeldaroTask.serializer())
    }

    fun retrieve(userId: String, callback: (List<SeldaroTask>) -> Unit) {
        val collection = DatabaseCollection()
        collection.findAllByUserId(userId, SeldaroTask.serializer()) {
            callback(it)
        };
    }

    suspend fun retrieveSuspend(userId: String): List<SeldaroTask>? {
        val collection = DatabaseCollection()
        return collection.findAllByUserIdSuspend(userId, SeldaroTask.serializer())
    }
}
