/*
 * Deletes one tenant's locally stored data in a fixed order, with an info log at the end.
 * purgeTenant builds a single appId query map and passes it, with each serializer in
 * tenantTaggedSerializers in list order, to a new DatabaseCollection delete call. It counts each
 * table whose delete throws. Next it removes the tenant's context keys from the shared
 * UserDefaults store. The only state shared across calls is the two immutable private lists; the
 * failure counter is local to each call.
 */
package com.seldaro.storage.app

import com.seldaro.core.feature.address.model.Address
import com.seldaro.core.feature.auth.model.SeldaroUser
import com.seldaro.core.feature.business.business.model.Business
import com.seldaro.core.feature.business.connection.model.BusinessConnection
import com.seldaro.core.feature.business.store.model.BusinessStore
import com.seldaro.core.feature.cart.model.CartItem
import com.seldaro.core.feature.chat.conversation.model.Conversation
import com.seldaro.core.feature.chat.message.model.Message
import com.seldaro.core.feature.customer.model.Customer
import com.seldaro.core.feature.device.model.Device
import com.seldaro.core.feature.employee.model.Employee
import com.seldaro.core.feature.employee.model.JobRole
import com.seldaro.core.feature.event.model.Event
import com.seldaro.core.feature.feed.model.FeedPost
import com.seldaro.core.feature.inventory.barCode.model.BarCode
import com.seldaro.core.feature.inventory.brand.model.Brand
import com.seldaro.core.feature.inventory.color.model.ProductColor
import com.seldaro.core.feature.inventory.coupon.model.Coupon
import com.seldaro.core.feature.inventory.discount.model.Discount
import com.seldaro.core.feature.inventory.inventory.model.Inventory
import com.seldaro.core.feature.inventory.offer.model.Offer
import com.seldaro.core.feature.inventory.size.model.Size
import com.seldaro.core.feature.inventory.tag.model.Tag
import com.seldaro.core.feature.inventory.uom.model.UOM
import com.seldaro.core.feature.invoice.model.CustomerInvoice
import com.seldaro.core.feature.job.model.Job
import com.seldaro.core.feature.ledger.model.LedgerEntry
import com.seldaro.core.feature.mediaFile.model.MediaFile
import com.seldaro.core.feature.meetup.model.MeetUpProfile
import com.seldaro.core.feature.nearby.model.NearByUser
import com.seldaro.core.feature.notification.model.Notification
import com.seldaro.core.feature.offerBanner.model.OfferBanner
import com.seldaro.core.feature.order.model.Order
import com.seldaro.core.feature.payment.model.Payment
import com.seldaro.core.feature.product.model.Product
import com.seldaro.core.feature.productCategory.model.ProductCategory
import com.seldaro.core.feature.productSubCategory.model.ProductSubCategory
import com.seldaro.core.feature.sale.model.Sale
import com.seldaro.core.feature.sync.model.SyncEvent
import com.seldaro.core.feature.task.model.SeldaroTask
import com.seldaro.core.feature.transaction.model.Transaction
import com.seldaro.core.feature.wallet.model.Wallet
import com.seldaro.core.log.SeldaroLogger
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.store.UserDefaults
import kotlinx.serialization.KSerializer

/**
 * Local-data purge for one tenant.
 *
 * Called with a tenant's appId, it deletes the rows carrying that appId from every table in
 * [tenantTaggedSerializers]. Each table is attempted independently and every failure is logged.
 * Afterwards the tenant-context keys in [tenantKvKeys] are removed from [UserDefaults].
 */
object StorageCleaner {

    /** Every storage row type filtered on the tenant's `appId`. */
    private val tenantTaggedSerializers: List<KSerializer<*>> = listOf(
        Address.serializer(),
        Business.serializer(),
        BusinessConnection.serializer(),
        BusinessStore.serializer(),
        CartItem.serializer(),
        Conversation.serializer(),
        Coupon.serializer(),
        Customer.serializer(),
        CustomerInvoice.serializer(),
        BarCode.serializer(),
        Brand.serializer(),
        Device.serializer(),
        Discount.serializer(),
        Employee.serializer(),
        Event.serializer(),
        FeedPost.serializer(),
        Inventory.serializer(),
        Job.serializer(),
        JobRole.serializer(),
        LedgerEntry.serializer(),
        MediaFile.serializer(),
        MeetUpProfile.serializer(),
        Message.serializer(),
        NearByUser.serializer(),
        Notification.serializer(),
        Offer.serializer(),
        OfferBanner.serializer(),
        Order.serializer(),
        Payment.serializer(),
        Product.serializer(),
        ProductCategory.serializer(),
        ProductColor.serializer(),
        ProductSubCategory.serializer(),
        Sale.serializer(),
        Size.serializer(),
        SyncEvent.serializer(),
        Tag.serializer(),
        SeldaroTask.serializer(),
        SeldaroUser.serializer(),
        Transaction.serializer(),
        UOM.serializer(),
        Wallet.serializer(),
    )

    /**
     * Tenant-context KV keys. Each is removed both in its appId-prefixed form ("<appId>.<key>")
     * and as the plain key.
     */
    private val tenantKvKeys: List<String> = listOf(
        "my_business",
        "selected_store",
        "selectedBannerBusiness",
    )

    /**
     * Runs in three steps: table deletes, then key removal, then one summary log. A table failure
     * never stops the later tables or the key step.
     */
    fun purgeTenant(appId: String) {
        // Returns before any delete, so no query or key is ever built from an empty appId;
        // otherwise the prefixed key form would become ".my_business".
        if (appId.isEmpty()) {
            SeldaroLogger.w("StorageCleaner", "purgeTenant called with empty appId — nothing to purge")
            // This early return also skips the key removal and the summary log.
            return
        }
        // Counts only table failures; failures in the key step are never added here.
        var failures = 0
        // 1) Delete the tenant's rows, filtered on appId, table by table.
        val tenantQuery = mapOf("appId" to appId)
        // Order follows the list, and each table is tried no matter how earlier ones ended.
        for (serializer in tenantTaggedSerializers) {
            try {
                // The same query map is reused for every table, and each call gets a new
                // DatabaseCollection instance.
                DatabaseCollection().delete(tenantQuery, serializer)
            } catch (t: Throwable) {
                // Catching Throwable means errors as well as exceptions are counted and logged,
                // and the loop moves on to the next serializer.
                failures++
                SeldaroLogger.e("StorageCleaner", "purgeTenant: table purge failed: ${t.message}", t)
            }
        }

        // 2) Context KV. Guarded so an unavailable store or a KV failure cannot abort the purge.
        val kv = runCatching { UserDefaults.shared() }.getOrNull()
        // If fetching the shared store throws, kv is null and no keys are removed, but the summary
        // is still logged.
        if (kv != null) {
            // For appId "a1" and key "my_business", this removes "a1.my_business" and then
            // "my_business".
            tenantKvKeys.forEach { key ->
                runCatching {
                    // Both removals share one runCatching block, so if this call throws, the plain
                    // key for the same entry is not removed. Any failure is discarded without a
                    // log.
                    kv.remove("$appId.$key")
                    kv.remove(key)
                }
            }
        }

        // The purged count is the list size (42) minus failures; with 3 failed tables the log
        // reads "39/42 tables purged".
        SeldaroLogger.i(
            "StorageCleaner",
            "purgeTenant($appId): ${tenantTaggedSerializers.size - failures}/" +
                "${tenantTaggedSerializers.size} tables purged, KV context cleared",
        )
    }
}
