/*
 * Checks that each entity table finds stored rows by its own lookup keys, using a database opened
 * through openTestDatabase. Each test inserts a few rows with fixed ids through the table's insert
 * call, then queries the table for them. Results are reduced to sorted id lists by ids, so
 * assertions do not depend on the order rows come back in. Each test blocks on the suspend calls
 * with runBlocking.
 */
package com.seldaro.storage.table

import com.seldaro.core.feature.cart.model.CartItem
import com.seldaro.core.feature.chat.message.model.Message
import com.seldaro.core.feature.inventory.barCode.model.BarCode
import com.seldaro.core.feature.mediaFile.model.MediaFile
import com.seldaro.core.feature.product.model.Product
import com.seldaro.core.feature.task.model.SeldaroTask
import com.seldaro.core.model.BaseModel
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.support.openTestDatabase
import com.seldaro.storage.table.cart.CartDatabaseTable
import com.seldaro.storage.table.chat.message.MessageDatabaseTable
import com.seldaro.storage.table.inventory.barcode.InventoryBarcodeDatabaseTable
import com.seldaro.storage.table.inventory.product.ProductDatabaseTable
import com.seldaro.storage.table.media_file.MediaFileDatabaseTable
import com.seldaro.storage.table.task.TaskDatabaseTable
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class EntityTablesTest {
    /**
     * JUnit makes a new instance for each test by default, so this runs before every test. Once
     * test.db.name is set, openTestDatabase passes that same name to createDb again.
     */
    init {
        openTestDatabase()
        SeldaroClientConfig.appId = "shop-app"
    }

    /**
     * Sets the id on the model itself and returns that model, so a freshly built model can go
     * straight into an insert call.
     */
    private fun <T : BaseModel> T.withId(id: String): T = apply { this.id = id }

    /**
     * Sorting makes the comparison independent of row order, and a row without an id appears as
     * null.
     */
    private fun ids(items: List<BaseModel?>) = items.map { it?.id }.sortedBy { it }

    @Test
    fun `cart items are found by user and by user, business and store`() = runBlocking {
        val cart = CartDatabaseTable()
        cart.insertSuspend(CartItem(userId = "u1", businessId = "b1", storeId = "s1").withId("c1"))
        cart.insertSuspend(CartItem(userId = "u1", businessId = "b1", storeId = "s2").withId("c2"))
        cart.insertSuspend(CartItem(userId = "u2", businessId = "b1", storeId = "s1").withId("c3"))

        // User u1 owns c1 and c2. Narrowing to business b1 and store s1 drops c2, which is in
        // store s2, and c3, which belongs to u2.
        assertEquals(listOf("c1", "c2"), ids(cart.retrieveForUserSuspend("u1")))
        assertEquals(listOf("c1"), ids(cart.retrieveForUserBusinessStoreSuspend("u1", "b1", "s1")))
    }

    @Test
    fun `products are searched within a business and listed by category`() = runBlocking {
        val products = ProductDatabaseTable()
        products.insertSuspend(Product(businessId = "b1", name = "Green Tea", categoryId = "drinks").withId("p1"))
        products.insertSuspend(Product(businessId = "b1", name = "Mug", description = "for TEA", categoryId = "ware").withId("p2"))
        products.insertSuspend(Product(businessId = "b1", name = "Bread", categoryId = "bakery").withId("p3"))
        products.insertSuspend(Product(businessId = "b2", name = "Tea", categoryId = "drinks").withId("p4"))

        // The query "tea" matches p1 by its name and p2 by its description "for TEA", so the
        // search ignores case. p4 is named Tea but is excluded because it is in business b2.
        assertEquals(listOf("p1", "p2"), ids(products.searchSuspend("b1", "tea")))
        // p4 is also in drinks but belongs to b2, so only p1 is listed.
        assertEquals(listOf("p1"), ids(products.retrieveSuspend("b1", "drinks")))
    }

    @Test
    fun `tasks are those the user owns or is assigned`() = runBlocking {
        val tasks = TaskDatabaseTable()
        tasks.insertSuspend(SeldaroTask(assignedBy = "u1", assignedTo = "u2").withId("t1"))
        tasks.insertSuspend(SeldaroTask(assignedBy = "u3", assignedTo = "u1").withId("t2"))
        tasks.insertSuspend(SeldaroTask(assignedBy = "u2", assignedTo = "u3").withId("t3"))

        // User u1 assigned t1 and was assigned t2. t3 involves only u2 and u3.
        assertEquals(listOf("t1", "t2"), ids(tasks.retrieveSuspend("u1")))
        // A blank user id yields an empty list rather than null.
        assertEquals(emptyList<SeldaroTask>(), tasks.retrieveSuspend(" "))
    }

    @Test
    fun `messages, media files and barcodes are found by their own keys`() = runBlocking {
        val messages = MessageDatabaseTable()
        messages.insertSuspend(Message(conversationId = "k1").withId("m1"))
        messages.insertSuspend(Message(conversationId = "k2").withId("m2"))
        assertEquals(listOf("m1"), ids(messages.retrieveSuspend("k1")))

        val media = MediaFileDatabaseTable()
        media.insertSuspend(MediaFile(businessId = "b1", featureObjectId = "post-9").withId("f1"))
        // A media file is found by its featureObjectId, and an unknown id gives null.
        assertEquals("f1", media.findBySuspend("post-9")?.id)
        assertNull(media.findBySuspend("post-1"))

        val barcodes = InventoryBarcodeDatabaseTable()
        barcodes.insertSuspend(BarCode(productId = "p1", inventoryId = "i1", barcode = "4006381333931").withId("bc1"))
        // Barcodes are looked up by the code text, not by product or inventory id.
        assertEquals("bc1", barcodes.findSuspend("4006381333931")?.id)
        assertNull(barcodes.findSuspend("0000"))
    }
}
