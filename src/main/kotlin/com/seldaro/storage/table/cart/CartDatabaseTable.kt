/*
 * Keeps cart items, writing them with a serializer wrapped by TenantStamp and reading or deleting
 * them with queries that TenantScope.scopedQuery builds from maps of field names to values.
 * Lookups filter by business, by user, or by user, business and store together. Two of them also
 * have suspend wrappers that hold the coroutine until the callback fires. Each call uses a new
 * DatabaseCollection.
 */
package com.seldaro.storage.table.cart

import com.seldaro.core.feature.cart.model.CartItem
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.database.TenantScope
import com.seldaro.storage.database.TenantStamp
import com.seldaro.storage.table.DatabaseTable
import kotlinx.serialization.KSerializer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CartDatabaseTable : DatabaseTable() {
    /**
     * Built once per table instance and used by every insert path, while reads and deletes pass
     * the unwrapped CartItem.serializer() instead.
     */
    private val tenantSerializer: KSerializer<CartItem> =
        TenantStamp.stampingSerializer(CartItem.serializer())

    fun insert(item: CartItem) {
        DatabaseCollection().insert(item, tenantSerializer)
    }

    fun insert(items: List<CartItem>) {
        DatabaseCollection().insertAll(items, tenantSerializer)
    }

    suspend fun insertSuspend(item: CartItem): String? =
        DatabaseCollection().insertSuspend(item, tenantSerializer)

    suspend fun insertAllSuspend(items: List<CartItem>) {
        DatabaseCollection().insertAllSuspend(items, tenantSerializer)
    }

    fun retrieveForBusiness(businessId: String, callback: (List<CartItem>) -> Unit) {
        val query = TenantScope.scopedQuery(
            mapOf("businessId" to businessId)
        )
        DatabaseCollection().findAll(query, CartItem.serializer()) { callback.invoke(it) }
    }

    fun retrieveForUser(userId: String, callback: (List<CartItem>) -> Unit) {
        val query = TenantScope.scopedQuery(
            mapOf("userId" to userId)
        )
        DatabaseCollection().findAll(query, CartItem.serializer()) { callback.invoke(it) }
    }

    fun retrieveForUserBusinessStore(
        userId: String,
        businessId: String,
        storeId: String,
        callback: (List<CartItem>) -> Unit,
    ) {
        // The three pairs share one map passed to scopedQuery, unlike the single-key lookups
        // above.
        val query = TenantScope.scopedQuery(
            mapOf(
                "userId" to userId,
                "businessId" to businessId,
                "storeId" to storeId,
            )
        )
        DatabaseCollection().findAll(query, CartItem.serializer()) { callback.invoke(it) }
    }

    fun deleteForBusiness(businessId: String) {
        val query = TenantScope.scopedQuery(
            mapOf("businessId" to businessId)
        )
        DatabaseCollection().delete(query, CartItem.serializer())
    }

    fun deleteForUserBusinessStore(
        userId: String,
        businessId: String,
        storeId: String,
    ) {
        val query = TenantScope.scopedQuery(
            mapOf(
                "userId" to userId,
                "businessId" to businessId,
                "storeId" to storeId,
            )
        )
        DatabaseCollection().delete(query, CartItem.serializer())
    }

    /**
     * No query map is built here, so nothing passes through TenantScope, and removal is left to
     * deleteAll with the plain serializer.
     */
    fun deleteAll() {
        DatabaseCollection().deleteAll(CartItem.serializer())
    }

    /**
     * Removes by document id alone, also without a scoped query.
     */
    fun delete(id: String) {
        DatabaseCollection().delete(id, CartItem.serializer())
    }

    /**
     * Turns the callback lookup into a suspend call. The coroutine resumes with the list once
     * retrieveForUser's callback runs, and a second call to that callback would make resume throw.
     */
    suspend fun retrieveForUserSuspend(userId: String): List<CartItem> = suspendCoroutine { continuation ->
        retrieveForUser(userId) { result ->
            continuation.resume(result)
        }
    }

    suspend fun retrieveForUserBusinessStoreSuspend(
        userId: String,
        businessId: String,
        storeId: String,
    ): List<CartItem> = suspendCoroutine { continuation ->
        retrieveForUserBusinessStore(userId, businessId, storeId) { result ->
            continuation.resume(result)
        }
    }
}
