/*
 * Offer banner storage wraps a fresh DatabaseCollection per call and always passes
 * OfferBanner.serializer(). It offers each operation in both a callback form and a suspend form.
 * Writes and reads here use no tenant stamping or scoped query, and lookups are by businessId or
 * by id.
 */
package com.seldaro.storage.table.offerBanner

import com.seldaro.core.feature.offerBanner.model.OfferBanner
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.table.DatabaseTable

class OfferBannerDatabaseTable: DatabaseTable() {

    /**
     * A null item or null list is skipped and nothing is written.
     */
    fun insert(item: OfferBanner?) { item?.let { DatabaseCollection().insert(it, OfferBanner.serializer()) } }
    fun insert(items: List<OfferBanner>?) { items?.let { DatabaseCollection().insertAll(it, OfferBanner.serializer()) } }
    suspend fun insertSuspend(item: OfferBanner): String? = DatabaseCollection().insertSuspend(item, OfferBanner.serializer())
    suspend fun insertAllSuspend(items: List<OfferBanner>) = DatabaseCollection().insertAllSuspend(items, OfferBanner.serializer())

    // Every offer tied to a specific businessId.
    fun retrieve(businessId: String, callback: (List<OfferBanner>) -> Unit) =
        DatabaseCollection().findAllByBusinessId(businessId, OfferBanner.serializer()) { callback(it) }
    /**
     * Suspend counterpart of retrieve; it returns the nullable list from
     * findAllByBusinessIdSuspend as is.
     */
    suspend fun retrieveSuspend(businessId: String): List<OfferBanner>? =
        DatabaseCollection().findAllByBusinessIdSuspend(businessId, OfferBanner.serializer())

    fun find(id: String, callback: (OfferBanner?) -> Unit) =
        DatabaseCollection().findOne(id, OfferBanner.serializer()) { callback(it) }
    suspend fun findSuspend(id: String): OfferBanner? = DatabaseCollection().findOneSuspend(id, OfferBanner.serializer())
}
