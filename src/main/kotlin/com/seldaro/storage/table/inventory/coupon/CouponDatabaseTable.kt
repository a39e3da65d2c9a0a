/*
 * Writes and reads Coupon records through a DatabaseCollection built for each call, passing
 * Coupon.serializer() so the shared collection can handle this type. Every insert, list query and
 * single lookup exists as a callback method and as a suspend method. Neither form keeps anything
 * between calls, so their order does not matter.
 */
package com.seldaro.storage.table.inventory.coupon

import com.seldaro.core.feature.inventory.coupon.model.Coupon
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class CouponDatabaseTable : DatabaseTable() {

    fun insert(item: Coupon?) {
        // If item is null, the method returns without touching storage.
        item?.let {
            DatabaseCollection().insert(it, Coupon.serializer())
        }
    }

    /**
     * A null list is skipped; null entries within a list are dropped before insertAll.
     */
    fun insert(items: List<Coupon?>?) {
        items?.let {
            DatabaseCollection().insertAll(it.filterNotNull(), Coupon.serializer())
        }
    }

    /**
     * The String result comes directly from DatabaseCollection.insertSuspend.
     */
    suspend fun insertSuspend(item: Coupon): String =
        DatabaseCollection().insertSuspend(item, Coupon.serializer())

    suspend fun insertAllSuspend(items: List<Coupon>) =
        DatabaseCollection().insertAllSuspend(items, Coupon.serializer())

    fun retrieve(id: String, callback: (List<Coupon?>) -> Unit) {
        // This is the same findAllByBusinessId call that retrieveAll makes, so the two methods
        // return the same kind of list for the same id, including any null entries.
        DatabaseCollection().findAllByBusinessId(id, Coupon.serializer()) { callback(it) }
    }

    suspend fun retrieveSuspend(id: String): List<Coupon?> =
        DatabaseCollection().findAllByBusinessIdSuspend(id, Coupon.serializer())

    fun retrieveAll(id: String, callback: (List<Coupon?>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(id, Coupon.serializer()) { callback(it) }
    }

    suspend fun retrieveAllSuspend(id: String): List<Coupon?> =
        DatabaseCollection().findAllByBusinessIdSuspend(id, Coupon.serializer())

    fun find(id: String, callback: (Coupon?) -> Unit) {
        // Finds a single coupon with findOne, not by business id, and the callback can receive
        // null.
        DatabaseCollection().findOne(id, Coupon.serializer()) { callback(it) }
    }

    suspend fun findSuspend(id: String): Coupon? =
        DatabaseCollection().findOneSuspend(id, Coupon.serializer())
}
