/*
 * Stores, reads and deletes chat messages, creating a new DatabaseCollection for each call and
 * passing the Message serializer. Callback methods sit beside suspend ones, and the list insert
 * bridges the two by launching on the inherited scope.
 */
package com.seldaro.storage.table.chat.message

import com.seldaro.core.feature.chat.message.model.Message
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlinx.coroutines.launch

class MessageDatabaseTable : DatabaseTable() {
    fun insert(item: Message, callback: () -> Unit) {
        DatabaseCollection().insert(item, Message.serializer())
        callback()
    }

    fun insert(items: List<Message>?, callback: () -> Unit) {
        // Null or empty input calls back at once, so callers are still notified when nothing is
        // written.
        if (items.isNullOrEmpty()) {
            callback()
            return
        }
        // The loop runs in one coroutine, so the inserts and the counter advance in order; for
        // three messages the callback fires once, after the third insert returns.
        var inserted = 0
        val total = items.size
        scope.launch {
            items.forEach { item ->
                insertSuspend(item)
                inserted++
                // Notify once every message has been stored
                if (inserted == total) callback()
            }
        }
    }

    suspend fun insertSuspend(item: Message): String {
        return DatabaseCollection().insertSuspend(item, Message.serializer())
    }

    suspend fun insertAllSuspend(items: List<Message>) {
        DatabaseCollection().insertAllSuspend(items, Message.serializer())
    }

    fun retrieve(id: String, callback: (List<Message>) -> Unit) {
        // The id is passed under both key spellings, and null results are dropped before the
        // callback.
        DatabaseCollection().findAllOr(
            mapOf("conversationId" to id, "conversation_id" to id),
            Message.serializer(),
        ) { items ->
            callback(items.filterNotNull())
        }
    }

    suspend fun retrieveSuspend(id: String): List<Message> {
        return DatabaseCollection().findAllOrSuspend(
            mapOf("conversationId" to id, "conversation_id" to id),
            Message.serializer(),
        ).filterNotNull()
    }

    suspend fun deleteSuspend(id: String) {
        if (id.isBlank()) return
        DatabaseCollection().deleteSuspend(id, Message.serializer())
    }
}
