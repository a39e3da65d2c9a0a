/*
 * Stores and reads JobRole records through DatabaseCollection. Each call builds a new collection
 * instance and passes JobRole.serializer() so the collection can encode and decode the type. Every
 * operation has a callback form and a suspend form: callback forms hand the collection's result
 * straight to the caller's lambda, and suspend forms return it. No state is kept between calls, so
 * the methods can be used in any order.
 */
package com.seldaro.storage.table.job_role

import com.seldaro.core.feature.employee.model.JobRole
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class JobRoleDatabaseTable : DatabaseTable() {

    /**
     * A null item is skipped silently, so nothing is written and no error is raised.
     */
    fun insert(item: JobRole?) {
        item?.let {
            val collection = DatabaseCollection()
            collection.insert(it, serializer = JobRole.serializer())
        }
    }

    /**
     * The callback runs after insertAll is called and also when items is null, so callers get it
     * on both paths, but it carries no result.
     */
    fun insert(items: List<JobRole>?, callback: () -> Unit) {
        items?.let {
            val collection = DatabaseCollection()
            collection.insertAll(list = it, serializer = JobRole.serializer())
        }

        callback()
    }

    suspend fun insertSuspend(item: JobRole): String? {
        return DatabaseCollection().insertSuspend(data = item, serializer = JobRole.serializer())
    }

    suspend fun insertAllSuspend(items: List<JobRole>) {
        return DatabaseCollection().insertAllSuspend(
            list = items,
            serializer = JobRole.serializer()
        )
    }

    /**
     * The id is passed as a business id through findAllByBusinessId, so several roles can come
     * back.
     */
    fun retrieve(id: String, callback: (List<JobRole>) -> Unit) {
        val collection = DatabaseCollection()
        collection.findAllByBusinessId(
            id = id,
            serializer = JobRole.serializer(),
            callBack = { result ->
                callback(result)
            }
        )
    }

    suspend fun retrieveSuspend(id: String): List<JobRole> {
        return DatabaseCollection().findAllByBusinessIdSuspend(id = id, serializer = JobRole.serializer())
    }

    /**
     * Unlike retrieve, this sends the id to findOne, which yields at most one role or null.
     */
    fun find(id: String, callback: (JobRole?) -> Unit) {
        val collection = DatabaseCollection()
        collection.findOne(
            id = id,
            serializer = JobRole.serializer(),
            callBack = { result ->
                callback(result)
            }
        )
    }

    suspend fun findSuspend(id: String): JobRole? {
        return DatabaseCollection().findOneSuspend(
            id = id,
            serializer = JobRole.serializer()
        )
    }

    fun findAll(callback: (List<JobRole>) -> Unit) {
        val collection = DatabaseCollection()
        // An empty AND-query puts no field condition on the search.
        val query = mapOf<String, Any>()

        collection.findAll(
            andQuery = query,
            serializer = JobRole.serializer(),
            callBack = { result ->
                callback(result)
            }
        )
    }

    suspend fun findAllSuspend(): List<JobRole> {
        val query = mapOf<String, Any>()

        return DatabaseCollection().findAllSuspend(
            andQuery = query,
            serializer = JobRole.serializer()
        )
    }
}
