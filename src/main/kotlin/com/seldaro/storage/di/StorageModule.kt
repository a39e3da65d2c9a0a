package com.seldaro.storage.di

import com.seldaro.core.feature.platform.registry.PlatformService
import com.seldaro.core.feature.platform.registry.ProfileCache
import com.seldaro.core.log.SeldaroLogger
import com.seldaro.core.storage.DatabaseConfig
import com.seldaro.storage.database.DatabaseConfig as StorageDatabaseConfig
import com.seldaro.storage.migration.MigrationFailedException
import com.seldaro.storage.migration.MigrationRunner
import com.seldaro.storage.migration.Migrations
import com.seldaro.storage.store.PersistentProfileCache
import com.seldaro.storage.store.UserDefaults
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Single module that provides [UserDefaults], [ProfileCache] (PersistentProfileCache)
 * and [LocalDatabaseBootstrap].
 * Registering ProfileCache here ensures it is present whenever the storage feature is enabled.
 */
public val storageModule: Module = module {
    single<UserDefaults> {
        val userDefaults = UserDefaults()

        // Run migrations now that the KV store is available.
        // Registrations are idempotent: clear then re-register so Koin re-creation is safe.
        MigrationRunner.clearRegistrations()
        Migrations.all().forEach { MigrationRunner.register(it) }
        // Only MigrationFailedException is absorbed; any other exception escapes and fails
        // creation of UserDefaults.
        try {
            // 17 = current schema version.
            MigrationRunner.runMigrations(userDefaults, targetVersion = StorageDatabaseConfig.VERSION)
        } catch (e: MigrationFailedException) {
            // Log but don't crash; the store is kept without a wipe.
            SeldaroLogger.e(
                "StorageModule",
                "DB migration v${e.fromVersion}→v${e.toVersion} failed; continuing without wipe",
                e,
            )
        }

        // The store is returned as is, even when a migration failed.
        userDefaults
    }

    // Register the persistent ProfileCache in the same module — no separate StorageModule needed.
    single<ProfileCache> {
        val cache = PersistentProfileCache(get<UserDefaults>())
        // The cache is published only when ProfileCache is first resolved, since this single is
        // not created at start.
        PlatformService.setProfileCache(cache)
        cache
    }

    // Opens the local database only when a [DatabaseConfig] is registered (see [SeldaroSDKBuilder.localDatabase]).
    single<LocalDatabaseBootstrap>(createdAtStart = true) {
        // Without localDatabase(...), getOrNull yields null, so this only logs or reports a
        // database the host opened itself.
        openLocalDatabase(getOrNull<DatabaseConfig>())
    }
}
