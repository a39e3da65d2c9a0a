/*
 * Checks AppInitializer's boot in both directions. A config with a blank database name must throw
 * before the onInitialize callback runs and must leave the shared database closed. A valid config
 * must open the database, run the callback, publish the Koin ProfileCache to PlatformService and
 * back the socket client's offline queue with the settings store. The two tests share process
 * state, so their order is fixed.
 */
package com.seldaro.storage.app

import com.russhwolf.settings.PropertiesSettings
import com.seldaro.core.app.AppStartupConfig
import com.seldaro.core.di.SeldaroKoin
import com.seldaro.core.feature.platform.registry.PlatformService
import com.seldaro.core.feature.platform.registry.ProfileCache
import com.seldaro.core.network.socket.OfflineQueue
import com.seldaro.core.network.socket.SeldaroSocketClient
import com.seldaro.core.storage.DatabaseConfig
import com.seldaro.storage.database.AppDatabase
import com.seldaro.storage.store.UserDefaults
import java.util.Properties
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

// The database can only be opened once a process, so the failing boot runs first.
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class AppInitializerTest {
    /**
     * Installs an in-memory properties store as UserDefaults' backing settings when the test
     * instance is built, so the queue key seeded below is the one the boot reads.
     */
    private val settings = PropertiesSettings(Properties()).also { UserDefaults.setSettingsForTesting(it) }

    @Test
    @Order(1)
    fun `a blank database name stops the boot before onInitialize`() {
        var initialized = false
        assertThrows(Exception::class.java) {
            AppInitializer.initialize(AppStartupConfig(databaseConfig = DatabaseConfig(""), onInitialize = { initialized = true }))
        }
        assertFalse(initialized)
        assertFalse(AppDatabase.shared().isOpen)
    }

    @Test
    @Order(2)
    fun `the boot opens the database, publishes the profile cache, persists the offline queue and runs onInitialize`() {
        // Seeded before the boot so that the final assertion shows an already stored item is kept
        // and the new one is appended after it.
        settings.putString(OfflineQueue.KEY, """["queued-before"]""")
        var initialized = false
        AppInitializer.initialize(
            AppStartupConfig(databaseConfig = DatabaseConfig("boot-${UUID.randomUUID()}.db"), onInitialize = { initialized = true }),
        )

        assertTrue(initialized)
        assertTrue(AppDatabase.shared().isOpen)
        assertSame(SeldaroKoin.get<ProfileCache>(), PlatformService.profileCache)
        SeldaroKoin.get<SeldaroSocketClient>().offlineQueue.enqueue("sent-after")
        assertEquals("""["queued-before","sent-after"]""", settings.getString(OfflineQueue.KEY, ""))
    }
}
