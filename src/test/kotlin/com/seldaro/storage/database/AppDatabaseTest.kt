/*
 * Tests AppDatabase's document storage through raw JSON rows. It covers creating documents,
 * looking them up by id or by field map, deleting by id, by map or all at once, moving rows out of
 * the legacy documents table, and the guard on a database that is not open. Read calls deliver
 * their results through a callback, which the one helper collects and decodes into Parcel values.
 */
package com.seldaro.storage.database

import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.support.openTestDatabase
import com.seldaro.storage.table.inventory.product.ProductDatabaseTable
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

@Serializable
data class Shipping(val city: String, val zip: Int)

@Serializable
data class Line(val sku: String, val qty: Int)

@Serializable
data class Parcel(val id: String, val owner: String, val status: String, val shipping: Shipping, val tags: List<String>, val lines: List<Line>)

@Serializable
data class Crate(val id: String, val owner: String)

/**
 * Serializes its key as _id rather than id. notes mixes a real null with the string "null", so the
 * two must stay distinct when read back.
 */
@Serializable
data class Label(@SerialName("_id") val key: String, val owner: String, val notes: List<String?>)

class AppDatabaseTest {
    private val db = openTestDatabase()
    private val ser = Parcel.serializer()
    private val json = Json

    private fun parcel(id: String, owner: String, status: String = "open") =
        Parcel(id, owner, status, Shipping("Lyon", 69001), listOf("fragile", "b\"ig"), listOf(Line("s1", 2), Line("s2", 1)))

    /**
     * Keeps only the last list passed to the callback and returns right after the read, so it
     * depends on the read calling back before it returns.
     */
    private fun one(read: (callBack: (List<String>) -> Unit) -> Unit): List<Parcel> {
        var rows = emptyList<String>()
        read { rows = it }
        return rows.map { json.decodeFromString(ser, it) }
    }

    @Test
    fun `a document with a nested object and lists round-trips by id, AND query and AND+OR query`() {
        val p = parcel("p1", "ann")
        db.createDoc(p, ser)
        db.createDoc(parcel("p2", "bob"), ser)

        assertEquals(listOf(p), one { db.findOne("Parcel", ser, "p1", it) })
        assertEquals(listOf(p), one { db.findOne("Parcel", ser, mapOf("owner" to "ann"), it) })
        // Two maps: every entry in the first must match, here the nested shipping city named with
        // a double underscore. The second holds alternatives, so owner ann matches even though
        // status none does not.
        assertEquals(listOf(p), one { db.findAll("Parcel", ser, mapOf("shipping__city" to "Lyon"), mapOf("owner" to "ann", "status" to "none"), it) })
        assertEquals(listOf(p), one { db.findOne("Parcel", ser, mapOf("status" to "open"), mapOf("owner" to "ann"), it) })
        // A list value matches any of its elements, so documents for both owners come back.
        assertEquals(setOf("p1", "p2"), one { db.findAll("Parcel", ser, mapOf("owner" to listOf("ann", "bob")), it) }.map { it.id }.toSet())
        // A field that no document has gives an empty result, not an error.
        assertEquals(emptyList<Parcel>(), one { db.findAll("Parcel", ser, mapOf("noSuchField" to "x"), it) })
    }

    @Test
    fun `a document keyed by _id reads back from a query with its lists, null elements kept`() {
        val label = Label("k1", "ann", listOf("a", null, "null"))
        db.createDoc(label, Label.serializer())

        var rows = emptyList<String>()
        db.findAll("Label", Label.serializer(), mapOf("owner" to "ann")) { rows = it }
        assertEquals(listOf(label), rows.map { json.decodeFromString(Label.serializer(), it) })
        db.findOne("Label", Label.serializer(), mapOf("owner" to "ann")) { rows = it }
        assertEquals(listOf(label), rows.map { json.decodeFromString(Label.serializer(), it) })
    }

    @Test
    fun `documents are removed by id, by query and all at once`() {
        listOf(parcel("d1", "ann"), parcel("d2", "ann", "closed"), parcel("d3", "cy")).forEach { db.createDoc(it, ser) }

        db.delete("Parcel", ser, "d1")
        assertEquals(emptyList<Parcel>(), one { db.findOne("Parcel", ser, "d1", it) })
        db.delete("Parcel", ser, mapOf("owner" to "ann"))
        assertEquals(emptyList<Parcel>(), one { db.findAll("Parcel", ser, mapOf("owner" to "ann"), it) })
        // Filtered to ids starting with d because rows written by other tests in this class may
        // still be in the same table.
        assertEquals(listOf("d3"), one { db.findAll("Parcel", ser, emptyMap(), it) }.map { it.id }.filter { it.startsWith("d") })

        db.deleteAll("Parcel", ser)
        assertEquals(emptyList<Parcel>(), one { db.findAll("Parcel", ser, mapOf("owner" to "cy"), it) })
    }

    @Test
    fun `rows left in the legacy documents table move into the typed table on first use`() = runBlocking {
        // Opens a second connection on the database named by the test.db.name property and writes
        // rows directly into the legacy key-value documents, bypassing the typed tables.
        val legacy = PlatformSqlite().apply { open(System.getProperty("test.db.name")) }
        legacy.put("Crate", "c1", """{"id":"c1","owner":"ann"}""")
        legacy.put("Product", "p-old", """{"id":"p-old","appId":"t-3","businessId":"shop-old","name":"Old Bread"}""")

        var rows = emptyList<String>()
        db.findAll("Crate", Crate.serializer(), mapOf("owner" to "ann")) { rows = it }
        assertEquals(listOf(Crate("c1", "ann")), rows.map { json.decodeFromString(Crate.serializer(), it) })
        // After the typed read, the legacy Crate rows are gone, so the move happens only once.
        assertEquals(emptyMap<String, String>(), legacy.getAll("Crate"))

        // A row without isDeleted reads NULL in that column, and reads back as the default.
        SeldaroClientConfig.appId = "t-3"
        assertEquals(listOf("Old Bread"), ProductDatabaseTable().retrieveSuspend("shop-old").map { it.name })
        assertEquals("p-old", ProductDatabaseTable().findSuspend("p-old")?.id)
        legacy.close()
    }

    @Test
    fun `a write on a database that is not open throws DatabaseNotOpenException`() {
        // A new AppDatabase, not the shared one, so it was never opened.
        assertThrows(DatabaseNotOpenException::class.java) { AppDatabase().createDoc(parcel("x", "ann"), ser) }
    }
}
