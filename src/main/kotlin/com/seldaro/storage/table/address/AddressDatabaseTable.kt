/*
 * Stores and queries Address records through a DatabaseCollection that is created fresh on every
 * call, and passes Address.serializer() each time. Lookups by user id or business id deliver their
 * results through callbacks. The suspend variants wrap those callbacks with suspendCoroutine.
 * Deletion goes through a one-entry query map that matches on userId.
 */
package com.seldaro.storage.table.address

import com.seldaro.core.feature.address.model.Address
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlin.coroutines.resume

class AddressDatabaseTable(): DatabaseTable() {

    fun insert(item: Address) {
        val collection = DatabaseCollection()
        collection.insert(item, Address.serializer())
    }

    fun insert(items: List<Address>?) {
        val collection = DatabaseCollection()
        // A null list becomes an empty list, so insertAll is still called.
        val safeItems = items ?: emptyList()
        collection.insertAll(safeItems, Address.serializer())
    }

    suspend fun insertSuspend(item: Address): String {
        val collection = DatabaseCollection()
        // Returns whatever string the collection's insertSuspend produces.
        return collection.insertSuspend(item, Address.serializer())
    }

    suspend fun insertAllSuspend(items: List<Address>) {
        val collection = DatabaseCollection()
        collection.insertAllSuspend(items, Address.serializer())
    }

    fun retrieveForUser(
        id: String,
        callback: (List<Address>) -> Unit
    ) {
        val collection = DatabaseCollection()
        collection.findAllByUserId(id, Address.serializer()) { results ->
            callback(results)
        }
    }

    fun retrieveForBusiness(
        businessId: String,
        callback: (List<Address>) -> Unit
    ) {
        val collection = DatabaseCollection()
        collection.findAllByBusinessId(businessId, Address.serializer()) { results ->
            callback(results)
        }
    }

    suspend fun retrieveForBusinessSuspend(businessId: String): List<Address> {
        // Suspends the caller until the callback fires. There is no timeout, so a callback that
        // never fires leaves the coroutine suspended. A second invocation of the callback makes
        // resume throw IllegalStateException.
        return kotlin.coroutines.suspendCoroutine { cont ->
            retrieveForBusiness(businessId) { items ->
                cont.resume(items)
            }
        }
    }

    fun deleteForUser(userId: String) {
        // Removes the records whose userId equals the argument.
        val query: Map<String, Any?> = mapOf("userId" to userId)
        val collection = DatabaseCollection()
        collection.delete(query, Address.serializer())
    }

    suspend fun retrieveForUserSuspend(userId: String):List<Address> {
        // Works the same way as retrieveForBusinessSuspend, but goes through retrieveForUser.
        return kotlin.coroutines.suspendCoroutine { cont ->
            retrieveForUser(userId) { items ->
                cont.resume(items)
            }
        }
    }
}
