/*
 * Runs the registered migration ladder against an in-memory settings store and checks the stored
 * database_version. The version reaches the target from a first install or from an old version. It
 * stays unchanged when the target is lower than the stored version or when no migration path
 * reaches the target.
 */
package com.seldaro.storage.migration

import com.russhwolf.settings.PropertiesSettings
import com.seldaro.storage.store.UserDefaults
import java.util.Properties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class MigrationRunnerTest {
    private val settings = PropertiesSettings(Properties()).also { UserDefaults.setSettingsForTesting(it) }
    private val defaults = UserDefaults()

    init {
        MigrationRunner.clearRegistrations()
        Migrations.all().forEach { MigrationRunner.register(it) }
    }

    /**
     * Reads the version key directly from the backing settings, giving 0 when the key is absent.
     */
    private fun storedVersion() = settings.getInt("database_version", 0)

    @Test
    fun `a first install stores the target and an old version climbs the ladder`() {
        MigrationRunner.runMigrations(defaults, 17)
        assertEquals(17, storedVersion())

        settings.putInt("database_version", 3)
        MigrationRunner.runMigrations(defaults, 17)
        assertEquals(17, storedVersion())
    }

    @Test
    fun `a downgrade or a missing path throws and keeps the stored version`() {
        settings.putInt("database_version", 18)
        val downgrade = assertThrows(MigrationFailedException::class.java) { MigrationRunner.runMigrations(defaults, 17) }
        assertEquals(18 to 17, downgrade.fromVersion to downgrade.toVersion)
        assertEquals(18, storedVersion())

        settings.putInt("database_version", 3)
        // No migration path leads to 20, so the run throws and the stored 3 is left as it was.
        assertThrows(MigrationFailedException::class.java) { MigrationRunner.runMigrations(defaults, 20) }
        assertEquals(3, storedVersion())
    }
}
