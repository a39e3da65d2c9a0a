/*
 * Stores, updates, deletes and looks up cart items, creating a new DatabaseCollection on every
 * call and passing the CartItem serializer each time. Lookups build a map of field names to values
 * and hand it to findAll or findOne, which reply through a callback. Each suspend variant wraps
 * its callback method with suspendCoroutine and resumes with the list that arrives. The class
 * keeps no state between calls, so calls can be made in any order.
 */
package com.seldaro.storage.table.cart

import com.seldaro.core.feature.cart.model.CartItem
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CartItemDatabaseTable : DatabaseTable() {

    /**
     * A null item skips the write but still runs the callback.
     */
    fun insert(item: CartItem?, callback: () -> Unit) {
        item?.let {
            DatabaseCollection().insert(item, CartItem.serializer())
        }
        callback()
    }
    /**
     * Each item goes through the single-item insert with an empty callback, and the outer callback
     * runs once after the loop, even for a null or empty list. For example, three items give three
     * inserts and then one callback.
     */
    fun insert(items: List<CartItem>?, callback: () -> Unit) {
        items?.forEach { item ->
            insert(item){}
        }
        callback()
    }
    /**
     * Returns the string that DatabaseCollection.insertSuspend produces for the stored item.
     */
    suspend fun insertSuspend(item: CartItem): String {
        return  DatabaseCollection().insertSuspend(item, CartItem.serializer())
    }
    suspend fun insertAllSuspend(items: List<CartItem>): Unit {
        return  DatabaseCollection().insertAllSuspend(items, CartItem.serializer())
    }
    fun update(item: CartItem?, callback: () -> Unit) {
        item?.let {
            DatabaseCollection().updateOne(item, CartItem.serializer())
        }
        callback()
    }
    /**
     * The record is matched on productId, userId, businessId and storeId together, not by id.
     * Changing any of those four fields on the item makes the update match a different record.
     */
    fun update(item: CartItem) {
        val query = mapOf<String, Any>(
            "productId" to item.productId,
            "userId" to item.userId,
            "businessId" to item.businessId,
            "storeId" to item.storeId
        )
        DatabaseCollection().updateOne(item, query, CartItem.serializer())
    }
    fun delete(id: String) {
        DatabaseCollection().delete(id, CartItem.serializer())
    }
    /**
     * Deletes on the pair productId and inventoryId, where id is a product id rather than the cart
     * item's own id.
     */
    fun deleteInventory(id: String, inventoryId: String) {
        val query = mapOf<String, Any>(
            "productId" to id,
            "inventoryId" to inventoryId
        )
        DatabaseCollection().delete(query, CartItem.serializer())
    }
    fun deleteAll() {
        DatabaseCollection().deleteAll(CartItem.serializer())
    }
    fun retrieve(id: String, callback: (List<CartItem>) -> Unit) {
        // findOne gives a nullable item, which is wrapped so the callback always receives a list
        // with zero or one entry.
        return DatabaseCollection().findOne(id, CartItem.serializer()) {
            callback(
                if (it != null) listOf(it) else emptyList()
            )
        }
    }

    /**
     * A continuation may be resumed only once, so this depends on retrieve's callback firing
     * exactly once.
     */
    suspend fun retrieveSuspend(id: String): List<CartItem> = suspendCoroutine { continuation ->
        retrieve(id) { results ->
            continuation.resume(results)
        }
    }
    fun retrieveForProduct(id: String, callback: (List<CartItem>) -> Unit) {
        val query = mapOf<String, Any>("productId" to id)
        return DatabaseCollection().findAll(query, CartItem.serializer()) { callback(it) }
    }
    suspend fun retrieveForProductSuspend(id: String): List<CartItem> = suspendCoroutine { continuation ->
        retrieveForProduct(id) { results ->
            continuation.resume(results)
        }
    }
    fun retrieveForCustomer(id: String, customerId: String, callback: (List<CartItem>) -> Unit) {
        // Matches on productId and customerId together, so a product with no items for that
        // customer yields an empty list.
        val query = mapOf<String, Any>("productId" to id,
            "customerId" to customerId
        )
        return DatabaseCollection().findAll(query, CartItem.serializer()) { callback(it) }
    }
    suspend fun retrieveForCustomerSuspend(id: String, customerId: String): List<CartItem> = suspendCoroutine { continuation ->
        retrieveForCustomer(id, customerId) { results ->
            continuation.resume(results)
        }
    }
    fun retrieveForBusiness( id: String, callback: (List<CartItem>) -> Unit) {
        val query = mapOf<String, Any>(
            "businessId" to id
        )
        return DatabaseCollection().findAll(query, CartItem.serializer()) { callback(it) }
    }
    suspend fun retrieveForBusinessSuspend(id: String): List<CartItem> = suspendCoroutine { continuation ->
        retrieveForBusiness(id) { results ->
            continuation.resume(results)
        }
    }
    fun retrieveForUser(id: String, userId: String, callback: (List<CartItem>) -> Unit) {
        // Built the same way as the customer query, but keyed on userId instead of customerId.
        val query = mapOf<String, Any>("productId" to id,
            "userId" to userId
        )
        return DatabaseCollection().findAll(query, CartItem.serializer()) { callback(it) }
    }
    suspend fun retrieveForUserSuspend(id: String, userId: String): List<CartItem> = suspendCoroutine { continuation ->
        retrieveForUser(id, userId) { results ->
            continuation.resume(results)
        }
    }
    fun retrieveForGuest(id: String, callback: (List<CartItem>) -> Unit) {
        // Only productId is matched, so this returns every item for the product, whoever owns it.
        val query = mapOf<String, Any>(
            "productId" to id
        )
        return DatabaseCollection().findAll(query, CartItem.serializer()) { callback(it) }
    }
    suspend fun retrieveForGuestSuspend(id: String): List<CartItem> = suspendCoroutine { continuation ->
        retrieveForGuest(id) { results ->
            continuation.resume(results)
        }
    }
    fun retrieve(callback: (List<CartItem>) -> Unit) {
        // No filter fields are supplied, unlike the keyed lookups above.
        val query = mapOf<String, Any>()
        return DatabaseCollection().findAll(query, CartItem.serializer()) { callback(it) }
    }
    /**
     * Suspends until the unfiltered retrieve delivers its list.
     */
    suspend fun retrieveAllSuspend(): List<CartItem> = suspendCoroutine { continuation ->
        retrieve { results ->
            continuation.resume(results)
        }
    }
}
