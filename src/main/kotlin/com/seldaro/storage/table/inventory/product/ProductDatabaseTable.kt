/*
 * Stores and queries Product records through a new DatabaseCollection per call, with a callback
 * form and a suspend form of each operation. Writes go through tenantSerializer, which stamps
 * tenant data onto each product, while reads decode with the plain Product.serializer(). Every
 * multi-record read wraps its field filter in TenantScope.scopedQuery before querying, whereas
 * find looks a product up by id without it. Search loads all of a business's products and then
 * filters them in memory by text.
 */
package com.seldaro.storage.table.inventory.product

import com.seldaro.core.feature.product.model.Product
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.database.TenantScope
import com.seldaro.storage.database.TenantStamp
import com.seldaro.storage.table.DatabaseTable
import kotlinx.serialization.KSerializer

class ProductDatabaseTable : DatabaseTable() {

    /** Serializer that stamps tenant data onto the products it writes. */
    private val tenantSerializer: KSerializer<Product> = TenantStamp.stampingSerializer(Product.serializer())

    fun insert(item: Product?) {
        item?.let {
            DatabaseCollection().insert(it, tenantSerializer)
        }
    }

    /**
     * callBack runs once insertAll returns and also when items is null, so it signals that the
     * call ended, not that anything was written.
     */
    fun insert(items: List<Product>?, callBack: () -> Unit) {
        items?.let {
            DatabaseCollection().insertAll(it, tenantSerializer)
        }
        callBack()
    }

    suspend fun insertSuspend(item: Product) =
        DatabaseCollection().insertSuspend(item, tenantSerializer)

    suspend fun insertAllSuspend(items: List<Product>) =
        DatabaseCollection().insertAllSuspend(items, tenantSerializer)

    /**
     * Filters on the key businessId, the same key that search uses.
     */
    fun retrieve(id: String, callback: (List<Product>) -> Unit) {
        DatabaseCollection().findAll(
            TenantScope.scopedQuery(mapOf("businessId" to id)),
            Product.serializer()
        ) { products ->
            callback(products)
        }
    }

    suspend fun retrieveSuspend(id: String) =
        DatabaseCollection().findAllSuspend(
            TenantScope.scopedQuery(mapOf("businessId" to id)),
            Product.serializer()
        )

    /**
     * Filters on business_id and category_id together, so only products matching both come back.
     */
    fun retrieve(id: String, categoryId: String, callback: (List<Product>) -> Unit) {
        DatabaseCollection().findAll(
            TenantScope.scopedQuery(mapOf("business_id" to id, "category_id" to categoryId)),
            Product.serializer()
        ) { products ->
            callback(products)
        }
    }

    suspend fun retrieveSuspend(id: String, categoryId: String) =
        DatabaseCollection().findAllSuspend(
            TenantScope.scopedQuery(mapOf("business_id" to id, "category_id" to categoryId)),
            Product.serializer()
        )

    /**
     * Works like the category query but keys on subcategory_id instead.
     */
    fun retrieveSubCategory(id: String, subcategoryId: String, callback: (List<Product>) -> Unit) {
        DatabaseCollection().findAll(
            TenantScope.scopedQuery(mapOf("business_id" to id, "subcategory_id" to subcategoryId)),
            Product.serializer()
        ) { products ->
            callback(products)
        }
    }

    suspend fun retrieveSubCategorySuspend(id: String, subcategoryId: String) =
        DatabaseCollection().findAllSuspend(
            TenantScope.scopedQuery(mapOf("business_id" to id, "subcategory_id" to subcategoryId)),
            Product.serializer()
        )

    /**
     * Matches query case-insensitively as a substring of name, description or categoryId, so query
     * "TEA" keeps a product named "Green tea". An empty query keeps every product.
     */
    fun search(id: String, query: String, callback: (List<Product>) -> Unit) {
        DatabaseCollection().findAll(
            TenantScope.scopedQuery(mapOf("businessId" to id)),
            Product.serializer()
        ) { all ->
            val lower = query.lowercase()
            callback(all.filter { product ->
                product.name.lowercase().contains(lower) ||
                        product.description.lowercase().contains(lower) ||
                        product.categoryId.lowercase().contains(lower)
            })
        }
    }

    /**
     * Applies the same filter as search, but after the suspend read returns rather than inside a
     * callback.
     */
    suspend fun searchSuspend(id: String, query: String): List<Product> {
        val lower = query.lowercase()
        return DatabaseCollection().findAllSuspend(
            TenantScope.scopedQuery(mapOf("businessId" to id)),
            Product.serializer()
        ).filter { product ->
            product.name.lowercase().contains(lower) ||
                    product.description.lowercase().contains(lower) ||
                    product.categoryId.lowercase().contains(lower)
        }
    }

    /**
     * Unlike the list reads, this looks a product up directly by id with no tenant scoping, and
     * the product passed to the callback is nullable.
     */
    fun find(id: String, callback: (Product?) -> Unit) {
        DatabaseCollection().findOne(id, Product.serializer()) { product ->
            callback(product)
        }
    }

    suspend fun findSuspend(id: String) =
        DatabaseCollection().findOneSuspend(id, Product.serializer())
}
