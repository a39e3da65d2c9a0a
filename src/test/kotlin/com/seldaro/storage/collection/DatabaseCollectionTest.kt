package com.seldaro.storage.collection

import com.seldaro.core.feature.address.model.Address
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.support.openTestDatabase
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class DatabaseCollectionTest {
    private val collection = DatabaseCollection()

    @BeforeEach
    fun setUp() {
        openTestDatabase()
    }

    @AfterEach
    fun tearDown() {
        SeldaroClientConfig.appId = ""
    }

    private fun address(id: String, userId: String) = Address(userId = userId, businessId = "b1").apply { this.id = id }

    @Test
    fun `a row is stamped with the active tenant and read back under it alone`() = runBlocking {
        SeldaroClientConfig.appId = "tenantA"
        collection.insertSuspend(address("a1", "u1"), Address.serializer())

        val read = collection.findAllByUserIdSuspend("u1", Address.serializer()).single()
        assertEquals("a1", read.id)
        assertEquals("tenantA", read.appId)

        SeldaroClientConfig.appId = "tenantB"
        assertEquals(emptyList<Address>(), collection.findAllByUserIdSuspend("u1", Address.serializer()))
        assertNull(collection.findOneByUserIdSuspend("u1", Address.serializer()))
    }
}
