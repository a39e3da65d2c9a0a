package com.seldaro.storage.migration

import com.seldaro.core.log.SeldaroLogger
import com.seldaro.storage.store.UserDefaults

/**
 * Runs the migration ladder from the stored version to the target version.
 *
 * ### Safety guarantees
 * 1. Migrations run in ascending version order.
 * 2. On downgrade or broken upgrade path, [runMigrations] throws
 *    `MigrationFailedException`; it never deletes user data implicitly.
 * 3. On success, the stored version is updated to the target version.
 */
object MigrationRunner {

    private const val TAG = "MigrationRunner"

    /** Key under which the schema version is stored in UserDefaults. */
    private const val DB_VERSION_KEY = "database_version"

    /**
     * Shared by every runMigrations call for the life of the process; clearRegistrations empties
     * it.
     */
    private val migrations = mutableListOf<Migration>()

    /** Register a single migration step. */
    fun register(migration: Migration) {
        migrations += migration
        // Kept sorted by fromVersion whatever the registration order. The sort is stable, so of
        // two steps with the same fromVersion, the one registered first stays first.
        migrations.sortBy { it.fromVersion }
    }

    /** Register multiple migrations. */
    fun registerAll(vararg migrationList: Migration) {
        migrationList.forEach { register(it) }
    }

    /**
     * Run all pending migrations from [UserDefaults.retrieveInt]([DB_VERSION_KEY])
     * to [targetVersion].
     *
     * Behaviour:
     * - First install (stored version == 0): sets version to [targetVersion].
     * - Already at [targetVersion]: no-op.
     * - Downgrade: throws without wiping data.
     * - Normal upgrade: runs each registered migration step in order.
     *   Throws [MigrationFailedException] on the first failing step and stops.
     *   The stored version is NOT advanced past the failing step.
     *
     * @param userDefaults  per-user preference store (used by MigrationContext)
     * @param targetVersion schema version to migrate to
     */
    fun runMigrations(
        userDefaults: UserDefaults,
        targetVersion: Int,
    ): Boolean {
        val storedVersion = userDefaults.retrieveInt(DB_VERSION_KEY)

        // ── First install ────────────────────────────────────────
        if (storedVersion == 0) {
            SeldaroLogger.d(TAG, "First install, setting version to $targetVersion")
            userDefaults.store(DB_VERSION_KEY, targetVersion)
            return true
        }

        // ── Already current ──────────────────────────────────────
        if (storedVersion == targetVersion) return true

        // Throws before any step runs, so a downgrade or a gap in the ladder leaves the stored
        // version untouched.
        val migrationPath = requireUpgradePath(storedVersion, targetVersion)
        val ctx = MigrationContext(userDefaults)

        // Run migrations in order; throw on first failure
        migrationPath.forEach { migration ->
            SeldaroLogger.i(TAG, "Running migration ${migration.fromVersion} → ${migration.toVersion}: ${migration.description}")
            try {
                migration.migrate(ctx)
                // Persist after each successful step so a later crash does not replay it.
                userDefaults.store(DB_VERSION_KEY, migration.toVersion)
            } catch (e: Exception) {
                SeldaroLogger.e(TAG, "Migration ${migration.fromVersion} → ${migration.toVersion} FAILED: ${migration.description}", e)
                // Only Exception is caught and wrapped. The stored version stays at the last step
                // that succeeded; for stored 5 and a failing 6→7, it stays 6.
                throw MigrationFailedException(migration.fromVersion, migration.toVersion, e)
            }
        }
        // findMigrationPath only returns a path that ends exactly at targetVersion, so this value
        // equals the last step's toVersion.
        userDefaults.store(DB_VERSION_KEY, targetVersion)
        SeldaroLogger.i(TAG, "All migrations complete. Now at version $targetVersion")
        return true
    }

    private fun requireUpgradePath(
        storedVersion: Int,
        targetVersion: Int,
    ): List<Migration> {
        // Checked first because findMigrationPath would return null here too. That would log the
        // downgrade as a missing path.
        if (storedVersion > targetVersion) {
            SeldaroLogger.e(
                TAG,
                "Downgrade detected ($storedVersion → $targetVersion). Data NOT cleared —" +
                    " install a build with schema version >= $storedVersion, or the host" +
                    " must offer an explicit, user-consented reset.",
            )
            throw MigrationFailedException(
                fromVersion = storedVersion,
                toVersion = targetVersion,
                cause = IllegalStateException(
                    "Downgrade from v$storedVersion to v$targetVersion is not supported",
                ),
            )
        }

        return findMigrationPath(storedVersion, targetVersion) ?: run {
            SeldaroLogger.e(
                TAG,
                "No migration path from $storedVersion to $targetVersion. Data NOT cleared.",
            )
            throw MigrationFailedException(
                fromVersion = storedVersion,
                toVersion = targetVersion,
                cause = IllegalStateException(
                    "No registered migration path from v$storedVersion to v$targetVersion",
                ),
            )
        }
    }

    private fun findMigrationPath(
        fromVersion: Int,
        toVersion: Int,
    ): List<Migration>? {
        val path = mutableListOf<Migration>()
        var currentVersion = fromVersion
        while (currentVersion < toVersion) {
            // If two steps share a fromVersion, the one sorted first wins.
            val migration = migrations.firstOrNull { it.fromVersion == currentVersion } ?: return null
            path += migration
            currentVersion = migration.toVersion
        }
        // A step that overshoots gives null. With a 3→5 step and a target of 4, the walk ends at
        // 5.
        return if (currentVersion == toVersion) path else null
    }

    /** Clear all registered migrations. */
    fun clearRegistrations() {
        migrations.clear()
    }
}
