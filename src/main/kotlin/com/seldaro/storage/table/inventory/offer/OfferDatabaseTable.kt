/*
 * Stores and reads Offer records through DatabaseCollection, building a new collection and passing
 * Offer.serializer() on every call. Each operation has a callback form and a suspend form, and the
 * callback forms pass the collection's result to the caller unchanged.
 */
package com.seldaro.storage.table.inventory.offer

import com.seldaro.core.feature.inventory.offer.model.Offer
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class OfferDatabaseTable : DatabaseTable() {

    /**
     * A null item is ignored and nothing is written.
     */
    fun insert(item: Offer?) {
        item?.let {
            DatabaseCollection().insert(it, Offer.serializer())
        }
    }

    /**
     * A null list writes nothing, while a non-null list, even an empty one, goes to insertAll in a
     * single call.
     */
    fun insert(items: List<Offer>?) {
        items?.let {
            DatabaseCollection().insertAll(it, Offer.serializer())
        }
    }

    suspend fun insertSuspend(item: Offer) = DatabaseCollection().insertSuspend(item, Offer.serializer())

    suspend fun insertAllSuspend(items: List<Offer>) =
        DatabaseCollection().insertAllSuspend(items, Offer.serializer())

    fun retrieve(id: String, callback: (List<Offer>) -> Unit) {
        DatabaseCollection().findAllByBusinessId(id, Offer.serializer()) { offers ->
            callback(offers)
       }
    }

    suspend fun retrieveSuspend(id: String) =
        DatabaseCollection().findAllByBusinessIdSuspend(id, Offer.serializer())

    /**
     * Passes an empty filter map, so the query adds no field constraint.
     */
    fun retrieveAll(callback: (List<Offer>) -> Unit) {
        DatabaseCollection().findAll(emptyMap(), Offer.serializer()) { offers ->
            callback (offers)
        }
    }

    suspend fun retrieveAllSuspend() =
        DatabaseCollection().findAllSuspend(emptyMap(), Offer.serializer())


    /**
     * The callback's offer is nullable, so callers must handle an id with no match.
     */
    fun find(id: String, callback: (Offer?) -> Unit) {
        DatabaseCollection().findOne(id, Offer.serializer()) { offer ->
            callback(offer)
        }
    }

    suspend fun findSuspend(id: String) =
        DatabaseCollection().findOneSuspend(id, Offer.serializer())
}
