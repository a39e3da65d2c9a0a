/*
 * Declares the storage contract for collections. Every method is generic over T and takes a
 * KSerializer<T>, so the caller supplies the serializer for its own type. Each read has two forms.
 * The plain form returns Unit and hands its result to a callback. The suspend form returns the
 * result directly. A single-row read yields T? and a multi-row read yields List<T>. Rows are
 * looked up by id, by query maps, or by a user or business id.
 */
package com.seldaro.storage.collection

import kotlinx.serialization.KSerializer

interface DatabaseCollectionInterface {

    //sync
    fun <T> insert(data: T, serializer: KSerializer<T>)
    fun <T> insertAll(list: List<T>, serializer: KSerializer<T>)
    fun <T> update(data: List<T>, serializer: KSerializer<T>)
    fun <T> updateOne(data: T, serializer: KSerializer<T>)
    /**
     * Query maps pair String keys with nullable Any? values, so null may be given as a value to
     * match.
     */
    fun <T> updateOne(data: T, query: Map<String, Any?>, serializer: KSerializer<T>)
    fun <T> delete(id: String, serializer: KSerializer<T>)
    fun <T> delete(query: Map<String, Any?>, serializer: KSerializer<T>)
    /**
     * The callback receives T?, so it must handle a null result.
     */
    fun <T> findOne(id: String, serializer: KSerializer<T>, callBack: (T?) -> Unit)
    fun <T> findOne(andQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (T?) -> Unit)
    /**
     * Takes both an andQuery and an orQuery map in one call, while findAllOr takes only the
     * orQuery map.
     */
    fun <T> findOne(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (T?) -> Unit)
    /**
     * List results are never null: no match, or every row skipped, gives an empty list.
     */
    fun <T> findAll(andQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (List<T>) -> Unit)
    fun <T> findAll(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (List<T>) -> Unit)
    fun <T> findAllOr(orQuery: Map<String, Any?>, serializer: KSerializer<T>, callBack: (List<T>) -> Unit)
    /**
     * These lookups take a bare id string instead of a query map.
     */
    fun <T> findOneByUserId(id: String, serializer: KSerializer<T>, callBack: (T?) -> Unit)
    fun <T> findAllByUserId(id: String, serializer: KSerializer<T>, callBack: (List<T>) -> Unit)
    fun <T> findOneByBusinessId(id: String, serializer: KSerializer<T>, callBack: (T?) -> Unit)
    fun <T> findAllByBusinessId(id: String, serializer: KSerializer<T>, callBack: (List<T>) -> Unit)

    /**
     * Takes no id and no query, only the serializer for T.
     */
    fun <T> deleteAll(serializer: KSerializer<T>)

    //suspended function
    suspend fun <T> insertSuspend(data: T, serializer: KSerializer<T>): String
    suspend fun <T> insertAllSuspend(list: List<T>, serializer: KSerializer<T>)
    suspend fun <T> updateOneSuspend(data: T, serializer: KSerializer<T>): String
    suspend fun <T> deleteSuspend(id: String, serializer: KSerializer<T>)
    suspend fun <T> findOneSuspend(id: String, serializer: KSerializer<T>): T?
    suspend fun <T> findOneSuspend(andQuery: Map<String, Any?>, serializer: KSerializer<T>): T?
    suspend fun <T> findOneSuspend(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>): T?
    suspend fun <T> findAllSuspend(andQuery: Map<String, Any?>, serializer: KSerializer<T>): List<T>
    suspend fun <T> findAllSuspend(andQuery: Map<String, Any?>, orQuery: Map<String, Any?>, serializer: KSerializer<T>): List<T>
    suspend fun <T> findAllOrSuspend(orQuery: Map<String, Any?>, serializer: KSerializer<T>): List<T>
    suspend fun <T> findOneByUserIdSuspend(id: String, serializer: KSerializer<T>): T?
    suspend fun <T> findAllByUserIdSuspend(id: String, serializer: KSerializer<T>): List<T>
    suspend fun <T> findOneByBusinessIdSuspend(id: String, serializer: KSerializer<T>): T?
    suspend fun <T> findAllByBusinessIdSuspend(id: String, serializer: KSerializer<T>): List<T>

}
