/*
 * Saves and loads Job records through a new DatabaseCollection on every call, using
 * Job.serializer(). Unlike the inventory tables, its reads key on a user id, and its list insert
 * runs in the background on the inherited scope.
 */
package com.seldaro.storage.table.job

import com.seldaro.core.feature.job.model.Job
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

import kotlinx.coroutines.launch

class JobDatabaseTable : DatabaseTable() {

    fun insert(item: Job) {
        DatabaseCollection().insert(item, Job.serializer())
    }

    fun insert(items: List<Job>?) {
        // This returns before anything is written, because the items are stored one at a time
        // inside a coroutine rather than through insertAll. A null list launches a coroutine that
        // does nothing.
        scope.launch {
            // Loop through the list and call the insert function for each item.
            items?.forEach { item -> this@JobDatabaseTable.insert(item) }
        }
    }

    suspend fun insertSuspend(item: Job): String? {
        return DatabaseCollection().insertSuspend(item, Job.serializer())
    }

    suspend fun insertAllSuspend(items: List<Job>) {
        DatabaseCollection().insertAllSuspend(items, Job.serializer())
    }

    fun retrieve(userId: String, callback: (List<Job>) -> Unit) {
        // Jobs are looked up by user id, not by business id.
        DatabaseCollection().findAllByUserId(userId, Job.serializer()) { results ->
            callback(results)
        }
    }

    /**
     * Suspend-friendly version of retrieve
     */
    suspend fun retrieveSuspend(userId: String): List<Job>? {
        return DatabaseCollection().findAllByUserIdSuspend(userId, Job.serializer())
    }

}
