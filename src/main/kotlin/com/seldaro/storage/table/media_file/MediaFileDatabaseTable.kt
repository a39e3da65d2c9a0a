/*
 * Stores and reads MediaFile records through DatabaseCollection, creating a new collection per
 * call and passing MediaFile.serializer() for encoding and decoding. Writes accept a single file
 * or a list. Reads go either by business id or by the feature_object_id field. Callback forms
 * forward the collection's result to the caller's lambda, suspend forms return it, and no state is
 * shared between calls.
 */
package com.seldaro.storage.table.media_file

import com.seldaro.core.feature.mediaFile.model.MediaFile
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class MediaFileDatabaseTable : DatabaseTable() {

    /**
     * The callback runs whether or not item is null, after the insert call has been made.
     */
    fun insert(item: MediaFile?, callback: () -> Unit) {
        item?.let {
            val collection = DatabaseCollection()
            collection.insert(it, serializer = MediaFile.serializer())
        }

        callback()
    }

    fun insert(item: MediaFile?) {
        item?.let {
            val collection = DatabaseCollection()
            collection.insert(it, serializer = MediaFile.serializer())
        }
    }

    fun insert(items: List<MediaFile>?, callback: () -> Unit) {
        items?.let {
            val collection = DatabaseCollection()
            collection.insertAll(list = it, serializer = MediaFile.serializer())
        }

        callback()
    }

    suspend fun insertSuspend(item: MediaFile): String? {
        return DatabaseCollection().insertSuspend(data = item, serializer = MediaFile.serializer())
    }

    suspend fun insertAllSuspend(items: List<MediaFile>) {
        return DatabaseCollection().insertAllSuspend(
            list = items,
            serializer = MediaFile.serializer()
        )
    }

    /**
     * Looks up every media file tied to the given business id.
     */
    fun retrieve(id: String, callback: (List<MediaFile>) -> Unit) {
        val collection = DatabaseCollection()
        collection.findAllByBusinessId(
            id = id,
            serializer = MediaFile.serializer(),
            callBack = { result ->
                callback(result)
            }
        )
    }

    suspend fun retrieveSuspend(id: String): List<MediaFile> {
        return DatabaseCollection().findAllByBusinessIdSuspend(id = id, serializer = MediaFile.serializer())
    }

    /**
     * The id is matched against feature_object_id rather than a record id, so this finds the same
     * file that findBy would find for that value.
     */
    fun find(id: String, callback: (MediaFile?) -> Unit) {
        val collection = DatabaseCollection()
        val query = mapOf("feature_object_id" to id)
        collection.findOne(
            andQuery = query,
            serializer = MediaFile.serializer(),
            callBack = { result ->
                callback(result)
            }
        )
    }

    /**
     * Fetches all files whose feature_object_id equals id and keeps the first. For example, two
     * matches give the first one the collection returns, and zero matches give null.
     */
    suspend fun findSuspend(id: String): MediaFile? {
        val query = mapOf("feature_object_id" to id)
        val collection = DatabaseCollection()

        return collection.findAllSuspend(
            andQuery = query,
            serializer = MediaFile.serializer()
        ).firstOrNull()
    }

    fun findBy(featureId: String, callback: (MediaFile?) -> Unit) {
        val collection = DatabaseCollection()
        val query = mapOf(
            "feature_object_id" to featureId
        )
        collection.findOne(
            andQuery = query,
            serializer = MediaFile.serializer(),
            callBack = { result ->
                callback(result)
            }
        )
    }

    /**
     * Like findSuspend, this uses findAllSuspend plus firstOrNull instead of findOne, so the
     * result is null when nothing matches.
     */
    suspend fun findBySuspend(featureId: String): MediaFile? {

        val query = mapOf(
            "feature_object_id" to featureId
        )

        return DatabaseCollection().findAllSuspend(
            andQuery = query,
            serializer = MediaFile.serializer()
        ).firstOrNull()
    }
}
