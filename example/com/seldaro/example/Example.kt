/*
 * Boots the storage layer with a database in a local folder, then uses it in order: products, cart
 * rows, one replayed sync event and two ledger entries, and last a purge of the tenant. Each step
 * runs inside one runBlocking block against the database opened at boot and prints what it reads
 * back, so the final line shows what the purge left.
 */
package com.seldaro.example

import com.seldaro.core.app.AppStartupConfig
import com.seldaro.core.constant.Environment
import com.seldaro.core.feature.cart.model.CartItem
import com.seldaro.core.feature.product.model.Product
import com.seldaro.core.feature.sync.model.SyncEvent
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.core.storage.DatabaseConfig
import com.seldaro.storage.app.AppInitializer
import com.seldaro.storage.app.StorageCleaner
import com.seldaro.storage.feature.ledger.repository.LedgerRepository
import com.seldaro.storage.feature.sync.Sync
import com.seldaro.storage.feature.sync.handler.SyncHandler
import com.seldaro.storage.feature.sync.handler.SyncResult
import com.seldaro.storage.table.cart.CartItemDatabaseTable
import com.seldaro.storage.table.inventory.product.ProductDatabaseTable
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Boots the storage layer as an app would and walks its jobs once, printing what comes back. */
fun main() {
    // Everything this run writes stays under this folder, never in the user's home.
    val dir = File("target/example-storage").absoluteFile
    // Both properties are set before initialize, since boot is where the database gets created.
    System.setProperty("seldaro.storage.dir", dir.path)
    System.setProperty("java.util.prefs.userRoot", File(dir, "prefs").path)

    // Passing a databaseConfig makes boot create the database; without one, AppInitializer warns
    // that reads return nothing and writes throw.
    AppInitializer.initialize(
        AppStartupConfig(
            environment = Environment.DEVELOPMENT,
            databaseConfig = DatabaseConfig("example.db"),
            onInitialize = { println("initialized: database in $dir") },
        ),
    )
    val appId = "example-app"
    // Set before the first write, because an empty appId is stamped at write time; the cart line
    // below prints the stamped tenant.
    SeldaroClientConfig.appId = appId

    runBlocking {
        val products = ProductDatabaseTable()
        // id is a BaseModel body property rather than a constructor parameter, so apply sets it
        // after construction.
        products.insertSuspend(Product(businessId = "shop-1", name = "Green Tea", categoryId = "drinks").apply { id = "p-1" })
        products.insertSuspend(Product(businessId = "shop-1", name = "Rye Bread", categoryId = "bakery").apply { id = "p-2" })
        println("products of shop-1 matching 'tea': " + products.searchSuspend("shop-1", "tea").map { "${it.id} ${it.name}" })

        val cart = CartItemDatabaseTable()
        cart.insertSuspend(CartItem(userId = "u-1", businessId = "shop-1", productId = "p-1", storeId = "s-1").apply { id = "c-1" })
        println("cart of u-1 for p-1: " + cart.retrieveForUserSuspend("p-1", "u-1").map { "${it.id} (store ${it.storeId}, tenant ${it.appId})" })

        // The handler is the app's own: here it accepts every order event.
        Sync.getManager().registerHandler("order.created", object : SyncHandler {
            // Returns Success for each event, doing nothing with it beyond the print.
            override suspend fun handle(event: SyncEvent): SyncResult {
                println("handler replayed ${event.eventId}: ${event.payload}")
                return SyncResult.Success
            }
        })
        // The type string matches the key registered above, and the insert comes before the sync
        // pass so that pass can see the event.
        Sync.getRepository().insertEvent("evt-1", "order.created", """{"orderId":"o-1"}""", System.currentTimeMillis())
        Sync.getManager().syncPendingEvents()
        println("sync events now SYNCED: " + Sync.getRepository().getEventsByStatus("SYNCED").map { "${it.eventId} ${it.status}" })

        val ledger = LedgerRepository()
        ledger.recordTransaction("l-1", "ORDER", "o-1", "shop-1", "u-1", null, 100.0, "EUR", "CREDIT", "device-1")
        ledger.recordTransaction("l-2", "REFUND", "r-1", "shop-1", "u-1", null, 30.0, "EUR", "DEBIT", "device-1")
        // first() takes only the first list the flow emits, which is then sorted by its createdAt
        // text.
        ledger.getEntriesByBusiness("shop-1").first().sortedBy { it.createdAt }.forEach {
            println("ledger ${it.id}: ${it.direction} ${it.amount} ${it.balanceBefore} -> ${it.balanceAfter}")
        }

        // The counts printed next read each store again for shop-1 after this tenant is purged.
        StorageCleaner.purgeTenant(appId)
        println(
            "after purge: products=${products.retrieveSuspend("shop-1").size} " +
                "cart=${cart.retrieveForBusinessSuspend("shop-1").size} " +
                "ledger=${ledger.getEntriesByBusiness("shop-1").first().size} " +
                "events=${Sync.getRepository().getEventsByStatus("SYNCED").size}",
        )
    }
}
