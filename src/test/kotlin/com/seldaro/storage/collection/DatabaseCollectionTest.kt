/*
 * Exercises DatabaseCollection against a freshly opened test database: stamping rows with the
 * tenant in SeldaroClientConfig.appId and filtering by it, encoding a sealed value to a map,
 * hiding tombstoned rows and skipping rows that no longer decode. The serializable types here are
 * fixtures. Two of them share a serial name so that one table holds a row that one of the
 * serializers cannot read.
 */
package com.seldaro.storage.collection

import com.seldaro.core.feature.address.model.Address
import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.support.openTestDatabase
import com.seldaro.storage.database.AppDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

@Serializable
@SerialName("test.Gauge")
data class Gauge(val id: String, val level: Int)

// Same table as Gauge, with a level that Gauge cannot decode.
@Serializable
@SerialName("test.Gauge")
data class TextGauge(val id: String, val level: String)

/**
 * appId defaults to null so the insert test can check that the collection fills it in from the
 * active tenant.
 */
@Serializable
data class Memo(val id: String, val appId: String? = null)

@Serializable
data class Size(val w: Int, val h: Int)

@Serializable
sealed class Shape

@Serializable
@SerialName("box")
data class Box(val id: String, val value: Size, val labels: Map<String, Int>) : Shape()

class DatabaseCollectionTest {
    private val collection = DatabaseCollection()

    @BeforeEach
    fun setUp() {
        openTestDatabase()
    }

    @AfterEach
    fun tearDown() {
        // Resets the tenant after each test, because appId is global state seen by every other
        // test.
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
        // The single-row lookup by user applies the same tenant filter as the list lookup.
        assertNull(collection.findOneByUserIdSuspend("u1", Address.serializer()))
    }

    @Test
    fun `a row whose appId encodes as null is stamped with the active tenant`() = runBlocking {
        SeldaroClientConfig.appId = "tenantA"
        collection.insertSuspend(Memo("m1"), Memo.serializer())

        assertEquals(listOf(Memo("m1", "tenantA")), collection.findAllSuspend(emptyMap(), Memo.serializer()))
    }

    @Test
    fun `a sealed value encodes to a map with its own value object and Map property kept keyed`() {
        val map = collection.encodeToMap(Shape.serializer(), Box("b1", Size(2, 3), mapOf("x" to 1)))

        // The sealed class discriminator appears as a type entry, the nested Size becomes a nested
        // map, and the Map property stays a map keyed by its own keys.
        assertEquals(mapOf("type" to "box", "id" to "b1", "value" to mapOf("w" to 2, "h" to 3), "labels" to mapOf("x" to 1)), map)
    }

    @Test
    fun `a tombstoned row reads as absent`() = runBlocking {
        collection.insertSuspend(address("gone", "u2").apply { isDeleted = true }, Address.serializer())
        collection.insertSuspend(address("kept", "u2"), Address.serializer())

        // A lookup by id also ignores a row inserted with isDeleted set.
        assertNull(collection.findOneSuspend("gone", Address.serializer()))
        assertEquals(listOf("kept"), collection.findAllByUserIdSuspend("u2", Address.serializer()).map { it.id })
    }

    @Test
    fun `a row that no longer decodes is skipped and the others returned`() = runBlocking {
        collection.insertSuspend(Gauge("g1", 3), Gauge.serializer())
        // Written directly through AppDatabase so that level is stored as text, which Gauge's Int
        // field cannot decode.
        AppDatabase.shared().createDoc(TextGauge("g2", "high"), TextGauge.serializer())

        assertEquals(listOf(Gauge("g1", 3)), collection.findAllSuspend(emptyMap(), Gauge.serializer()))
        assertNull(collection.findOneSuspend("g2", Gauge.serializer()))
    }
}
