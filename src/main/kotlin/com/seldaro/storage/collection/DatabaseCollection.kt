package com.seldaro.storage.collection

import com.seldaro.core.log.SeldaroLogger
import com.seldaro.storage.database.AppDatabase
import com.seldaro.storage.database.TenantScope
import com.seldaro.storage.database.TenantStamp
import com.seldaro.storage.database.storageDispatcher
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Storage facade over AppDatabase. Writes stamp the active tenant id on each row, query-based
 * reads and deletes go through TenantScope.scopedQuery, and reads hide rows tombstoned with
 * isDeleted. Non-suspend writes log failures instead of throwing, so the caller cannot tell a
 * dropped row from a written one.
 */
class DatabaseCollection: DatabaseCollectionHelper(), DatabaseCollectionInterface {

    /** Wrap [serializer] so every written row is stamped with the current active tenant id. */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> tenant(serializer: KSerializer<T>): KSerializer<T> =
        TenantStamp.stampingSerializer(serializer as KSerializer<Any>) as KSerializer<T>

    /** Pull the document id out of a written JSON row for logging; "?" when none is found. */
    internal fun docId(written: String): String {
        // "_id" is tried before "id", and the first match in the raw text wins. For
        // {"_id":"a1","id":"b2"} this returns "a1". The leading quote in each key stops "id" from
        // matching inside "_id".
        for (key in listOf("\"_id\":\"", "\"id\":\"")) {
            val start = written.indexOf(key)
            if (start >= 0) {
                val from = start + key.length
                val end = written.indexOf('"', from)
                // A blank value (closing quote right after the opening one) is skipped and the
                // next key is tried.
                if (end > from) {
                    return written.substring(from, end)
                }
            }
        }
        // Reached when neither key is present or both values are blank. The result is only used in
        // log lines.
        return "?"
    }

    /** A row soft-deleted via the isDeleted tombstone ("1" or "true"). */
    private fun Map<String, JsonElement>.isTombstone(): Boolean {
        // A missing or non-primitive isDeleted counts as live. The content of a JSON string and a
        // JSON boolean are both compared, so "true" and true both match.
        val content = (this["isDeleted"] as? JsonPrimitive)?.content ?: return false
        return content == "1" || content == "true"
    }

    /**
     * A failed insert is logged, not thrown. insertSuspend is the variant that lets the error
     * reach the caller.
     */
    override fun <T> insert(data: T, serializer: KSerializer<T>) {
        try {
            val written = AppDatabase.shared().createDoc(data, tenant(serializer))
            // The level check comes first so the docId scan and string building are skipped when
            // debug logging is off.
            if (SeldaroLogger.minLevel <= SeldaroLogger.Level.DEBUG) {
                SeldaroLogger.d("DatabaseCollection", "insert: collection=${getCollectionName(serializer)} id=${docId(written)} ${written.length}B")
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so it is not swallowed and logged as a write failure.
            throw ce
        } catch (t: Throwable) {
            SeldaroLogger.e("DatabaseCollection", "insert FAILED — row NOT persisted: ${t.message}", t)
        }
    }

    /**
    FindByID's callback found empty or not.
    ReturnC: T:- If found the get success event
     ReturnC: null:- If not found the get failed event
     */
    override fun <T> findOne(id: String, serializer: KSerializer<T>, callBack: (t: T?)-> Unit) {
        // Only the first returned row is read. This overload passes the id straight through with
        // no TenantScope query.
        val collectionName = getCollectionName(serializer)
        AppDatabase.shared().findOne(collectionName, serializer, id) { it ->
            if (it.isEmpty()) {
                callBack(null)
            } else {
                // A stored row that no longer matches `serializer` must not crash the caller; it is logged and
                // treated as absent instead.
                try {
                    val row = json.parseToJsonElement(it.first())
                    // The tombstone check runs on the map after addBackTheId, before decoding. A
                    // deleted row therefore reads as null even if it no longer matches serializer.
                    val addId = addBackTheId(row)
                    // A soft-deleted (tombstoned) row reads as absent.
                    if (addId.isTombstone()) {
                        callBack(null)
                    } else {
                        callBack(json.decodeFromJsonElement<T>(serializer, JsonObject(addId)))
                    }
                } catch (e: Exception) {
                    // Cancellation must not be turned into a null result.
                    if (e is CancellationException) throw e
                    SeldaroLogger.e("DatabaseCollection", "findOne deserialization failed: ${e.message}", e)
                    callBack(null)
                }
            }
        }
    }
    override fun <T> findOne(andQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (t: T?)-> Unit) {
        val collectionName = getCollectionName(serializer)
        // Tenant-scope the (possibly empty) eq map, the same scoping findAll/delete get.
        AppDatabase.shared().findOne(collectionName, serializer, TenantScope.scopedQuery(andQuery)) {
            // Every branch calls callBack exactly once. The suspend wrappers rely on this because
            // a second resume would throw.
            if (!it.isEmpty()) {
                // Same as findOne(id) above: a non-matching row is logged and treated as absent.
                try {
                    val row = json.parseToJsonElement(it.first())
                    val addId = addBackTheId(row)
                    // A soft-deleted (tombstoned) row reads as absent.
                    if (addId.isTombstone()) {
                        callBack(null)
                    } else {
                        callBack(json.decodeFromJsonElement<T>(serializer, JsonObject(addId)))
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    SeldaroLogger.e("DatabaseCollection", "findOne deserialization failed: ${e.message}", e)
                    callBack(null)
                }
            } else {
                callBack(null)
            }
        }
    }

    override fun <T> findOne(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (t: T?)-> Unit) {
        val collectionName = getCollectionName(serializer)
        // Tenant-scope the (possibly empty) eq map, the same scoping findAll/delete get.
        AppDatabase.shared().findOne(collectionName, serializer, TenantScope.scopedQuery(andQuery), orQuery) {
            if (!it.isEmpty()) {
                // Same as the other findOne overloads above.
                try {
                    val row = json.parseToJsonElement(it.first())
                    val addId = addBackTheId(row)
                    // A soft-deleted (tombstoned) row reads as absent.
                    if (addId.isTombstone()) {
                        callBack(null)
                    } else {
                        callBack(json.decodeFromJsonElement<T>(serializer, JsonObject(addId)))
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    SeldaroLogger.e("DatabaseCollection", "findOne deserialization failed: ${e.message}", e)
                    callBack(null)
                }
            } else {
                callBack(null)
            }
        }
    }

    override fun <T> findAll(andQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (t: List<T>)->Unit) {
        val collectionName = getCollectionName(serializer)
        AppDatabase.shared().findAll(collectionName, serializer, TenantScope.scopedQuery(andQuery)) { it ->
            val allData = mutableListOf<T>()
            it.forEach {
                // One row that fails to decode must not drop the whole list; skip just that row.
                try {
                    val row = json.parseToJsonElement(it)
                    val addId = addBackTheId(row)
                    // Soft-deleted (tombstoned) rows are left out of the list.
                    if (addId.isTombstone()) return@forEach
                    allData.add(json.decodeFromJsonElement<T>(serializer, JsonObject(addId)))
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    SeldaroLogger.e("DatabaseCollection", "findAll deserialization failed: ${e.message}", e)
                }
            }
            // Called even when every row was skipped, so callers always get a list, possibly
            // empty.
            callBack(allData)
        }
    }

    override fun <T> findAll(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (t: List<T>)->Unit) {
        val collectionName = getCollectionName(serializer)
        AppDatabase.shared().findAll(collectionName, serializer, TenantScope.scopedQuery(andQuery), orQuery) { it ->
            val allData = mutableListOf<T>()
            it.forEach {
                // Same as findAll above: skip a row that fails to decode.
                try {
                    val row = json.parseToJsonElement(it)
                    val addId = addBackTheId(row)
                    // Soft-deleted (tombstoned) rows are left out of the list.
                    if (addId.isTombstone()) return@forEach
                    allData.add(json.decodeFromJsonElement<T>(serializer, JsonObject(addId)))
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    SeldaroLogger.e("DatabaseCollection", "findAll deserialization failed: ${e.message}", e)
                }
            }
            callBack(allData)
        }
    }

    override fun <T> findAllOr(orQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (t: List<T>)->Unit) {
        val collectionName = getCollectionName(serializer)
        // With no arguments this is just the tenant filter. It is empty when no tenant scope
        // applies.
        val tenantAnd = TenantScope.scopedQuery()
        val callback = { rows: List<String> ->
            val allData = mutableListOf<T>()
            rows.forEach {
                // Same as findAll above: skip a row that fails to decode.
                try {
                    val row = json.parseToJsonElement(it)
                    val addId = addBackTheId(row)
                    // Soft-deleted (tombstoned) rows are left out of the list.
                    if (addId.isTombstone()) return@forEach
                    allData.add(json.decodeFromJsonElement<T>(serializer, JsonObject(addId)))
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    SeldaroLogger.e("DatabaseCollection", "findAllOr deserialization failed: ${e.message}", e)
                }
            }
            callBack(allData)
        }
        // With no tenant scope this is a plain OR query; otherwise the tenant filter is AND-ed with it.
        if (tenantAnd.isEmpty()) {
            AppDatabase.shared().findAllOr(collectionName, serializer, orQuery, callback)
        } else {
            // The tenant filter goes in as the AND part, so the OR query only matches inside the
            // active tenant.
            AppDatabase.shared().findAll(collectionName, serializer, tenantAnd, orQuery, callback)
        }
    }

    /**
     * Transaction with DB library there is method called insert of mix of update in upsert this method is written
     * to ease the thing at users end the ReturnC: whole list of inserted documents
     * We can get more access over the DB quer

     @param list List of data
     @param serializer table to be created based on the given serializer data
     */
    override fun <T> insertAll(list: List<T>, serializer: KSerializer<T>) {
        val collectionName = getCollectionName(serializer)
        val stamped = tenant(serializer)
        SeldaroLogger.d("DatabaseCollection", "insertAll: collection=$collectionName, inserting ${list.size} items")
        // Per-row persistence: one bad row must not abort the whole batch — but
        // it must be SEEN (written/total + every failure), or a partial drop silently looks complete.
        var failed = 0
        list.forEachIndexed { index, data ->
            try {
                val written = AppDatabase.shared().createDoc(data, stamped)
                if (SeldaroLogger.minLevel <= SeldaroLogger.Level.DEBUG) {
                    SeldaroLogger.d("DatabaseCollection", "insertAll: item ${index + 1}/${list.size} id=${docId(written)} ${written.length}B")
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                // The loop keeps going after a failure, so the rows before and after it are still
                // attempted.
                failed++
                SeldaroLogger.e("DatabaseCollection", "insertAll: row NOT persisted: ${t.message}", t)
            }
        }
        SeldaroLogger.d("DatabaseCollection", "insertAll: complete for collection=$collectionName (${list.size - failed}/${list.size} written)")
    }

    /**
     Update the Array of objects

     @param serializer class to be created based on the given serializer data
     @param data to update
     */

    override fun <T> update(data: List<T>, serializer: KSerializer<T>) {
        // Per-row persistence: createDoc upserts, so a failed row must not discard its siblings,
        // and the failure is logged rather than swallowed.
        val stamped = tenant(serializer)
        // Each row is a separate createDoc call. A failure leaves the rows already written as they
        // are.
        data.forEach { data ->
            try {
                AppDatabase.shared().createDoc(data, stamped)
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                SeldaroLogger.e("DatabaseCollection", "update: row NOT persisted: ${t.message}", t)
            }
        }
    }

    /**
     Create or Update the data using serializers

     @param serializer class to be created based on the given serializer data
     @param data to update
     */

    override fun <T> updateOne(data: T, serializer: KSerializer<T>) {
        // Same per-row visibility contract as update(List): a failed upsert is logged, not eaten.
        try {
            AppDatabase.shared().createDoc(data, tenant(serializer))
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            SeldaroLogger.e("DatabaseCollection", "updateOne FAILED — row NOT persisted: ${t.message}", t)
        }
    }

    override fun <T> updateOne(data: T, query: Map<String, Any?>, serializer: KSerializer<T>) {
        try {
            // Stored the same way as updateOne(data, serializer), through a tenant-stamped
            // createDoc upsert.
            AppDatabase.shared().createDoc(data, tenant(serializer))
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            SeldaroLogger.e("DatabaseCollection", "updateOne FAILED — row NOT persisted: ${t.message}", t)
        }
    }

    /**
     Delete the document with the given id

     @param id id of the document
     @param serializer table to be used based on the given serializer data
     */
    override fun <T> delete(id: String, serializer: KSerializer<T>) {
        val collectionName = getCollectionName(serializer)
        AppDatabase.shared().delete(collectionName, serializer, id)
    }

    override fun <T> delete(query: Map<String, Any?>, serializer: KSerializer<T>) {
        val collectionName = getCollectionName(serializer)
        // Tenant-scope the delete query so it cannot remove rows belonging to other tenants on a shared
        // device. Same scoping findAll/findAllOr already get.
        AppDatabase.shared().delete(collectionName, serializer, TenantScope.scopedQuery(query))
    }

    override fun <T> findOneByUserId(
        id: String,
        serializer: KSerializer<T>,
        callBack: (t: T?)-> Unit
    ) = findOne(TenantScope.scopedQuery(mapOf("userId" to id)), serializer, callBack)

    override fun <T> findAllByUserId(
        id: String,
        serializer: KSerializer<T>,
        callBack: (t: List<T>)-> Unit
    ) {
        findAll(TenantScope.scopedQuery(mapOf("userId" to id)), serializer, callBack)
    }

    override fun <T> findOneByBusinessId(
        id: String,
        serializer: KSerializer<T>,
        callBack: (t: T?)-> Unit
    ) = findOne(TenantScope.scopedQuery(mapOf("businessId" to id)), serializer, callBack)

    override fun <T> findAllByBusinessId(
        id: String,
        serializer: KSerializer<T>,
        callBack: (t: List<T>)-> Unit
    ) {
        findAll(TenantScope.scopedQuery(mapOf("businessId" to id)), serializer, callBack)
    }

    override fun <T> deleteAll(serializer: KSerializer<T>) {
        val collectionName = getCollectionName(serializer)
        // When a tenant scope applies, the wipe stays inside the active tenant's rows;
        // otherwise the whole collection is cleared.
        val scoped = TenantScope.scopedQuery(emptyMap())
        // An empty scoped map means no tenant applies, so the whole collection is cleared.
        // Otherwise only rows matching the tenant filter are deleted.
        if (scoped.isEmpty()) {
            AppDatabase.shared().deleteAll(collectionName, serializer)
        } else {
            AppDatabase.shared().delete(collectionName, serializer, scoped)
        }
    }

    /**
     * Runs on storageDispatcher and, unlike insert, lets a createDoc failure reach the caller.
     * Returns the JSON string createDoc wrote.
     */
    override suspend fun <T> insertSuspend(data: T, serializer: KSerializer<T>): String = withContext(storageDispatcher) {
        AppDatabase.shared().createDoc(data, tenant(serializer))
    }

    override suspend fun <T> insertAllSuspend(list: List<T>, serializer: KSerializer<T>) {
        withContext(storageDispatcher) {
            val collectionName = getCollectionName(serializer)
            val stamped = tenant(serializer)
            SeldaroLogger.d("DatabaseCollection", "insertAllSuspend: collection=$collectionName, inserting ${list.size} items")
            // No per-row catch here. The first failing row throws out of the loop, and rows
            // already written are not undone by this method.
            list.forEachIndexed { index, data ->
                val written = AppDatabase.shared().createDoc(data, stamped)
                if (SeldaroLogger.minLevel <= SeldaroLogger.Level.DEBUG) {
                    SeldaroLogger.d("DatabaseCollection", "insertAllSuspend: item ${index + 1}/${list.size} id=${docId(written)} ${written.length}B")
                }
            }
            // Logged only when every row was written, because any failure leaves the loop before
            // this line.
            SeldaroLogger.d("DatabaseCollection", "insertAllSuspend: complete for collection=$collectionName")
        }
    }

    /**
     * Same upsert as updateOne, but failures propagate and the written JSON string is returned.
     */
    override suspend fun <T> updateOneSuspend(data: T, serializer: KSerializer<T>): String = withContext(storageDispatcher) {
        AppDatabase.shared().createDoc(data, tenant(serializer))
    }

    override suspend fun <T> deleteSuspend(id: String, serializer: KSerializer<T>) {
        withContext(storageDispatcher) {
            val collectionName = getCollectionName(serializer)
            AppDatabase.shared().delete(collectionName, serializer, id)
        }
    }

    override suspend fun <T> findOneSuspend(id: String, serializer: KSerializer<T>): T? = withContext(storageDispatcher) {
        // suspendCoroutine bridges the callback API. The coroutine resumes once when findOne calls
        // back, and the wait does not react to cancellation while it is pending.
        suspendCoroutine { continuation ->
            findOne(id, serializer) { continuation.resume(it) }
        }
    }

    /**
     * Takes the same tenant scoping as the callback overload it wraps.
     */
    override suspend fun <T> findOneSuspend(andQuery: Map<String, Any?>, serializer: KSerializer<T>): T? = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findOne(andQuery, serializer) { continuation.resume(it) }
        }
    }

    override suspend fun <T> findOneSuspend(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>): T? = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findOne(andQuery, orQuery, serializer) { continuation.resume(it) }
        }
    }

    /**
     * Resumes with the filtered list. Rows that failed to decode or are tombstoned are already
     * left out, so an empty list can mean either no match or all rows skipped.
     */
    override suspend fun <T> findAllSuspend(andQuery: Map<String, Any?>, serializer: KSerializer<T>): List<T> = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findAll(andQuery, serializer) { continuation.resume(it) }
        }
    }

    override suspend fun <T> findAllSuspend(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>): List<T> = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findAll(andQuery, orQuery, serializer) { continuation.resume(it) }
        }
    }

    /**
     * The tenant AND filter is added inside findAllOr, not here.
     */
    override suspend fun <T> findAllOrSuspend(orQuery: Map<String, Any?>, serializer: KSerializer<T>): List<T> = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findAllOr(orQuery, serializer) { continuation.resume(it) }
        }
    }

    /**
     * The userId query is scoped here, and findOne scopes the same map again before it reaches
     * AppDatabase.
     */
    override suspend fun <T> findOneByUserIdSuspend(id: String, serializer: KSerializer<T>): T? = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findOneByUserId(id, serializer) { continuation.resume(it) }
        }
    }

    override suspend fun <T> findAllByUserIdSuspend(id: String, serializer: KSerializer<T>): List<T> = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findAllByUserId(id, serializer) { continuation.resume(it) }
        }
    }

    override suspend fun <T> findOneByBusinessIdSuspend(id: String, serializer: KSerializer<T>): T? = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findOneByBusinessId(id, serializer) { continuation.resume(it) }
        }
    }

    override suspend fun <T> findAllByBusinessIdSuspend(id: String, serializer: KSerializer<T>): List<T> = withContext(storageDispatcher) {
        suspendCoroutine { continuation ->
            findAllByBusinessId(id, serializer) { continuation.resume(it) }
        }
    }
}
