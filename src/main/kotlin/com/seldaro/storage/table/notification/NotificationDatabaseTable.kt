/*
 * Stores and reads Notification records through a new DatabaseCollection per call, each time
 * passing Notification.serializer(). Unlike the other two tables, the non-suspending list insert
 * calls insertAll directly instead of launching a coroutine. Reads can filter by business id or by
 * user id, or fetch one record by id. Every read has a callback form and a suspend form.
 */
package com.seldaro.storage.table.notification

import com.seldaro.core.feature.notification.model.Notification
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class NotificationDatabaseTable : DatabaseTable() {

    fun insert(item: Notification?) {
        // A null notification is skipped and nothing is passed on.
        if (item != null) {
            DatabaseCollection().insert(item, Notification.serializer())
        }
    }

    fun insert(items: List<Notification>?) {
        // The whole list goes in one insertAll call, and a null list does nothing.
        if (items != null) {
            DatabaseCollection().insertAll(items, Notification.serializer())
        }
    }

    suspend fun insertSuspend(item: Notification): String? {
        return DatabaseCollection().insertSuspend(item, Notification.serializer())
    }

    suspend fun insertAllSuspend(items: List<Notification>) {
        return DatabaseCollection().insertAllSuspend(items, Notification.serializer())
    }

    fun retrieveForBusiness(businessId: String, callback: (List<Notification>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(businessId, Notification.serializer()) {
            callback(it)
        }
    }

    /**
     * Returns the list directly instead of through a callback, so it can only be called from a
     * coroutine or another suspend function.
     */
    suspend fun retrieveForBusinessSuspend(businessId: String): List<Notification> {
        return DatabaseCollection().findAllByBusinessIdSuspend(businessId, Notification.serializer())
    }

    fun retrieveForUser(userId: String, callback: (List<Notification>) -> Unit) {
        DatabaseCollection().findAllByUserId(userId, Notification.serializer()) {
            callback(it)
        }
    }

    suspend fun retrieveForUserSuspend(userId: String): List<Notification> {
        return DatabaseCollection().findAllByUserIdSuspend(userId, Notification.serializer())
    }

    // The callback receives null when no notification with this id exists
    fun find(id: String, callback: (Notification?) -> Unit) {
        DatabaseCollection().findOne(id, Notification.serializer()) {
            callback(it)
        }
    }

    suspend fun findSuspend(id: String): Notification? {
        return DatabaseCollection().findOneSuspend(id, Notification.serializer())
    }

}
