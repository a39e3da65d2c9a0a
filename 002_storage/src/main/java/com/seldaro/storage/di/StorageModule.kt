package com.seldaro.storage.di

import com.seldaro.core.feature.platform.registry.PlatformService
import com.seldaro.core.feature.platform.registry.ProfileCache
import com.seldaro.core.log.SeldaroLogger
import com.seldaro.storage.migration.MigrationFailedException
import com.seldaro.storage.migration.MigrationRunner
import com.seldaro.storage.migration.Migrations
import com.seldaro.storage.store.PersistentProfileCache
import com.seldaro.storage.store.UserDefaults
import org.koin.dsl.module

val storageModule = module {
    single<UserDefaults> {
        val ud = UserDefaults()

        // Register all migrations and bring the store up to schema 17.
        // A failed step is logged and the store is kept as is (no wipe).
        MigrationRunner.clearRegistrations()
        // Cleared just above, so rebuilding this single registers each migration once.
        Migrations.all().forEach { MigrationRunner.register(it) }
        try {
            MigrationRunner.runMigrations(ud, 17)
        } catch (e: MigrationFailedException) {
            SeldaroLogger.e(
                "StorageModule",
                "DB migration v${e.fromVersion}→v${e.toVersion} failed; continuing without wipe",
                e,
            )
        }

        ud
    }

    // Profile cache backed by UserDefaults; also published to PlatformService.
    single<ProfileCache> {
        // Resolving UserDefaults first runs its migrations before the cache reads the store.
        val ud = get<UserDefaults>()
        val cache = PersistentProfileCache(ud)
        // Set only once Koin first resolves ProfileCache; before that, PlatformService lacks this
        // cache.
        PlatformService.profileCache = cache
        cache
    }
}
