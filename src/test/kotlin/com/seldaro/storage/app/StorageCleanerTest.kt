/*
 * Checks that StorageCleaner.purgeTenant deletes one tenant's address and brand rows and its
 * tenant-prefixed settings keys, and leaves another tenant's rows and keys in place. Rows are
 * written and read back under a tenant by setting SeldaroClientConfig.appId first, because the
 * collection stamps rows with the active appId and filters by it.
 */
package com.seldaro.storage.app

import com.russhwolf.settings.PropertiesSettings
import com.seldaro.core.di.SeldaroKoin
import com.seldaro.core.di.coreModule
import com.seldaro.core.feature.address.model.Address
import com.seldaro.core.feature.inventory.brand.model.Brand
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.collection.DatabaseCollection
import com.seldaro.storage.di.storageModule
import com.seldaro.storage.store.UserDefaults
import com.seldaro.storage.support.openTestDatabase
import java.util.Properties
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StorageCleanerTest {
    private val settings = PropertiesSettings(Properties()).also { UserDefaults.setSettingsForTesting(it) }
    private val collection = DatabaseCollection()

    init {
        openTestDatabase()
        SeldaroKoin.init(listOf(coreModule, storageModule))
    }

    /**
     * Gives each tenant an address for user u1, a brand for business b1 and a my_business key
     * prefixed with its appId. The ids carry the appId so the tenants can be told apart.
     */
    private suspend fun write(appId: String) {
        SeldaroClientConfig.appId = appId
        collection.insertSuspend(Address(userId = "u1").apply { id = "a-$appId" }, Address.serializer())
        collection.insertSuspend(Brand(businessId = "b1").apply { id = "br-$appId" }, Brand.serializer())
        settings.putString("$appId.my_business", "b1")
    }

    private suspend fun ids(appId: String): List<String> {
        SeldaroClientConfig.appId = appId
        return collection.findAllByUserIdSuspend("u1", Address.serializer()).map { it.id } +
            collection.findAllByBusinessIdSuspend("b1", Brand.serializer()).map { it.id }
    }

    @Test
    fun `purgeTenant removes the tenant's rows and context keys and keeps another tenant's`() = runBlocking {
        write("t1")
        write("t2")
        // An unprefixed store key; the final assertion expects it to be gone as well after t1 is
        // purged.
        settings.putString("selected_store", "s1")

        StorageCleaner.purgeTenant("t1")

        assertEquals(emptyList<String>(), ids("t1"))
        assertEquals(listOf("a-t2", "br-t2"), ids("t2"))
        assertEquals(setOf("t2.my_business"), settings.keys.filter { "my_business" in it || "store" in it }.toSet())
    }

    @Test
    fun `an empty appId purges nothing`() = runBlocking {
        write("t3")
        // An empty appId must be a no-op and must not match every row or key.
        StorageCleaner.purgeTenant("")

        assertEquals(listOf("a-t3", "br-t3"), ids("t3"))
        assertEquals("b1", settings.getString("t3.my_business", ""))
    }
}
