/*
 * Works like the meet-up table but for NearByUser. Every method builds a new DatabaseCollection
 * and hands it NearByUser.serializer(). Writes are offered fire-and-forget or suspending, and
 * reads by user id are offered through a callback or a suspend call.
 */
package com.seldaro.storage.table.nearby

import com.seldaro.core.feature.nearby.model.NearByUser
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlinx.coroutines.launch

class NearByUserDatabaseTable : DatabaseTable() {

    fun insert(item: NearByUser) {
        DatabaseCollection().insert(item, NearByUser.serializer())
    }

    fun insert(items: List<NearByUser>?) {
        // Each item goes through the single-item insert one at a time inside the launched
        // coroutine, so the caller cannot wait for completion or see its outcome.
        scope.launch {
            items?.forEach {
                insert(it)
            }
        }
    }

    suspend fun insertSuspend(item: NearByUser): String? {
        return DatabaseCollection().insertSuspend(item, NearByUser.serializer())
    }

    suspend fun insertAllSuspend(items: List<NearByUser>) {
        return DatabaseCollection().insertAllSuspend(items, NearByUser.serializer())
    }

    fun retrieve(userId: String, callback: (List<NearByUser>) -> Unit) {
        DatabaseCollection().findAllByUserId(userId, NearByUser.serializer()) {
            callback(it)
        }
    }

    suspend fun retrieveSuspend(userId: String): List<NearByUser> {
        return DatabaseCollection().findAllByUserIdSuspend(userId, NearByUser.serializer())
    }
}
