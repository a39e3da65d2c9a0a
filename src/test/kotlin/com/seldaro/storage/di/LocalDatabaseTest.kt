/*
 * Checks that SeldaroSDKBuilder.localDatabase registers a DatabaseConfig, which storageModule's
 * eagerly created LocalDatabaseBootstrap uses to open the database. A blank name leaves the
 * bootstrap with no name and the shared database closed, while a real name opens it.
 */
package com.seldaro.storage.di

import com.seldaro.core.di.SeldaroKoin
import com.seldaro.core.di.SeldaroSDKBuilder
import com.seldaro.core.di.coreModule
import com.seldaro.core.storage.DatabaseConfig
import com.seldaro.storage.database.AppDatabase
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LocalDatabaseTest {
    /**
     * Reinitializes Koin on each call, so the second start builds a new bootstrap from the new
     * config.
     */
    private fun startWith(config: DatabaseConfig): LocalDatabaseBootstrap {
        val builder = SeldaroSDKBuilder().apply { localDatabase(config) }
        SeldaroKoin.init(listOf(coreModule, storageModule) + builder.modules)
        return SeldaroKoin.get()
    }

    @Test
    fun `the builder's localDatabase opens the database with the graph, a blank name leaves it closed`() {
        val blank = startWith(DatabaseConfig("  "))
        assertNull(blank.databaseName)
        assertFalse(blank.isOpen)
        assertFalse(AppDatabase.shared().isOpen)

        val name = "builder-${UUID.randomUUID()}.db"
        val opened = startWith(DatabaseConfig(name))
        assertEquals(name, opened.databaseName)
        assertTrue(opened.isOpen)
    }
}
