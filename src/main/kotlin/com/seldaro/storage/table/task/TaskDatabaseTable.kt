/*
 * Stores, reads and deletes tasks through a new DatabaseCollection for each call, using the
 * SeldaroTask serializer. Reads query with the user id under both the assignedBy and assignedTo
 * keys. Each task found is then re-fetched by its id, and the listed copy is kept when that lookup
 * gives nothing.
 */
package com.seldaro.storage.table.task

import com.seldaro.core.feature.task.model.SeldaroTask
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlinx.coroutines.launch

class TaskDatabaseTable : DatabaseTable() {
    fun insert(item: SeldaroTask) {
        DatabaseCollection().insert(item, SeldaroTask.serializer())
    }

    /**
     * Returns at once; a null list launches a coroutine that does nothing, and no completion is
     * signalled to the caller.
     */
    fun insert(items: List<SeldaroTask>?) {
        scope.launch {
            items?.let { insertAllSuspend(it) }
        }
    }

    suspend fun insertSuspend(item: SeldaroTask): String {
        return DatabaseCollection().insertSuspend(item, SeldaroTask.serializer())
    }

    suspend fun insertAllSuspend(items: List<SeldaroTask>) {
        DatabaseCollection().insertAllSuspend(items, SeldaroTask.serializer())
    }

    fun retrieve(userId: String, callback: (List<SeldaroTask>) -> Unit) {
        // A blank user id short-circuits to an empty list without touching the collection.
        if (userId.isBlank()) {
            callback(emptyList())
            return
        }
        DatabaseCollection().findAllOr(ownedOrAssigned(userId), SeldaroTask.serializer()) { items ->
            val enriched = items.filterNotNull().map { task ->
                var full: SeldaroTask? = null
                if (task.id.isNotBlank()) {
                    DatabaseCollection().findOne(task.id, SeldaroTask.serializer()) { retrieved ->
                        full = retrieved
                    }
                }
                full ?: task
            }
            callback(enriched)
        }
    }

    suspend fun retrieveSuspend(userId: String): List<SeldaroTask> {
        if (userId.isBlank()) return emptyList()
        return DatabaseCollection()
            .findAllOrSuspend(ownedOrAssigned(userId), SeldaroTask.serializer())
            .filterNotNull()
            .map { withSubtasks(it) }
    }

    suspend fun deleteSuspend(id: String) {
        DatabaseCollection().deleteSuspend(id, SeldaroTask.serializer())
    }

    /**
     * Re-reads the task by its id; a blank id or a null lookup returns the task as given, so the
     * list keeps its size and order.
     */
    private suspend fun withSubtasks(task: SeldaroTask): SeldaroTask {
        if (task.id.isBlank()) return task
        return DatabaseCollection().findOneSuspend(task.id, SeldaroTask.serializer()) ?: task
    }

    private fun ownedOrAssigned(userId: String): Map<String, Any> {
        return mapOf("assignedBy" to userId, "assignedTo" to userId)
    }
}
