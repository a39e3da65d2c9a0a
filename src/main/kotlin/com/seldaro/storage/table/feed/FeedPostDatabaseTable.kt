/*
 * Mirrors the event table for FeedPost: each call builds its own DatabaseCollection and passes
 * FeedPost.serializer(), with callback and suspend variants both for inserting and for fetching
 * all posts of a user id.
 */
package com.seldaro.storage.table.feed

import com.seldaro.core.feature.feed.model.FeedPost
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlinx.coroutines.launch

class FeedPostDatabaseTable : DatabaseTable() {
    fun insert(item: FeedPost) {
        val collection = DatabaseCollection()
        collection.insert(item, FeedPost.serializer())
    }

    /**
     * Work runs on the inherited scope, so this returns before any post is written. Null items
     * skip the loop; otherwise posts go one at a time through insert(FeedPost).
     */
    fun insert(items: List<FeedPost>?) {
        scope.launch {
            items?.forEach {
                insert(it)
            }
        }
    }

    suspend fun insertSuspend(item: FeedPost): String {
        val collection = DatabaseCollection()
        return collection.insertSuspend(item, FeedPost.serializer())
    }

    suspend fun insertAllSuspend(items: List<FeedPost>) {
        val collection = DatabaseCollection()
        collection.insertAllSuspend(items, FeedPost.serializer())
    }

    fun retrieve(userId: String, callback: (List<FeedPost>) -> Unit) {
        val collection = DatabaseCollection()
        collection.findAllByUserId(userId, FeedPost.serializer()) { items ->
            callback(items)
        }
    }

    suspend fun retrieveSuspend(userId: String): List<FeedPost> {
        val collection = DatabaseCollection()
        return collection.findAllByUserIdSuspend(userId, FeedPost.serializer())
    }
}
