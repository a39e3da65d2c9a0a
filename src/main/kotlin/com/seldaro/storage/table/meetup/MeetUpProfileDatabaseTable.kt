/*
 * Stores and reads MeetUpProfile records by handing each item or list, together with
 * MeetUpProfile.serializer(), to a new DatabaseCollection created for every call. Writes come in
 * fire-and-forget and suspending forms, and reads filter by user id through either a callback or a
 * suspend call.
 */
package com.seldaro.storage.table.meetup

import com.seldaro.core.feature.meetup.model.MeetUpProfile
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlinx.coroutines.launch

class MeetUpProfileDatabaseTable : DatabaseTable() {

    fun insert(item: MeetUpProfile) {
        DatabaseCollection().insert(item, MeetUpProfile.serializer())
    }

    fun insert(items: List<MeetUpProfile>?) {
        // The inserts run in a coroutine on the inherited scope, so this returns before any of
        // them finish; a null list launches a coroutine that does nothing.
        scope.launch {
            items?.forEach {
                insert(it)
            }
        }
    }

    suspend fun insertSuspend(item: MeetUpProfile): String? {
        return DatabaseCollection().insertSuspend(item, MeetUpProfile.serializer())
    }

    suspend fun insertAllSuspend(items: List<MeetUpProfile>) {
        return DatabaseCollection().insertAllSuspend(items, MeetUpProfile.serializer())
    }

    fun retrieve(userId: String, callback: (List<MeetUpProfile>) -> Unit) {
        DatabaseCollection().findAllByUserId(userId, MeetUpProfile.serializer()) {
            callback(it)
        }
    }

    suspend fun retrieveSuspend(userId: String): List<MeetUpProfile> {
        return DatabaseCollection().findAllByUserIdSuspend(userId, MeetUpProfile.serializer())
    }
}
