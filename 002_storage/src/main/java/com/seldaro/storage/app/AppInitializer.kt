package com.seldaro.storage.app

import com.seldaro.core.app.AppStartupConfig
import com.seldaro.core.constant.SeldaroConfig
import com.seldaro.core.di.SeldaroKoin
import com.seldaro.core.di.coreModule
import com.seldaro.core.feature.platform.registry.ProfileCache
import com.seldaro.core.log.SeldaroLogger
import com.seldaro.core.network.socket.QueuePersistenceLoader
import com.seldaro.core.network.socket.QueuePersistenceProvider
import com.seldaro.core.network.socket.SeldaroSocketClient
import com.seldaro.storage.database.AppDatabase
import com.seldaro.storage.di.storageModule
import com.seldaro.storage.feature.sync.Sync
import com.seldaro.storage.store.UserDefaults

/**
 * Storage's app startup.
 *
 * It does, in order:
 *  1. **Koin** — `SeldaroKoin.init(coreModule + storageModule)`, so [Sync] and every collection
 *     resolve.
 *  2. **Server** — `SeldaroConfig.setupFor(url)` when a server URL is given; else the per-mode defaults.
 *  3. **Local DB** — `AppDatabase.createDb(name)`. Optional — without a database config local
 *     persistence is disabled and a warning is logged.
 *  4. **Sync engine** — `Sync.init()`.
 */
object AppInitializer {
    /**
     * Steps run in a fixed order. Profile-cache and offline-queue failures are logged and startup
     * continues. Database and sync failures are logged and rethrown, so startup stops there.
     */
    fun initialize(config: AppStartupConfig) {
        // 1) Koin first — everything below resolves from the container.
        SeldaroKoin.init(listOf(coreModule, storageModule))

        // 1b) Resolve the profile cache so it is constructed now.
        runCatching { SeldaroKoin.get<ProfileCache>() }.onFailure {
            SeldaroLogger.e("AppInitializer", "ProfileCache activation failed", it)
        }

        // 1c) Persist the offline queue through the kv store.
        runCatching {
            // The store is resolved first, so if it is missing, the socket client is never touched
            // and the queue stays without persistence.
            val kv = SeldaroKoin.get<UserDefaults>()
            // A null json deletes the key. An empty stored string loads as null, so a blank value
            // counts as no saved queue.
            SeldaroKoin.get<SeldaroSocketClient>().offlineQueue.attachPersistence(
                QueuePersistenceProvider { key, json ->
                    if (json == null) kv.remove(key) else kv.store(key, json)
                },
                QueuePersistenceLoader { key ->
                    kv.retrieve(key).ifEmpty { null }
                },
            )
        }.onFailure {
            SeldaroLogger.e("AppInitializer", "Offline-queue persistence attach failed", it)
        }

        // 2) Server configuration.
        SeldaroConfig.setMode(config.environment)
        val serverUrl = config.serverUrl
        // A given server URL takes precedence over the environment defaults. The mode is set in
        // both cases.
        if (serverUrl != null) {
            SeldaroConfig.shared().setupFor(serverUrl)
        } else {
            SeldaroConfig.shared().setup(config.environment)
        }

        // 3) The local DB.
        val databaseConfig = config.databaseConfig
        if (databaseConfig != null) {
            try {
                AppDatabase.shared().createDb(databaseConfig.name)
            } catch (e: Exception) {
                SeldaroLogger.e("AppInitializer", "Failed to create database '${databaseConfig.name}'", e)
                // Rethrowing stops initialization, so Sync.init and onInitialize do not run.
                throw e
            }
        } else {
            SeldaroLogger.w(
                "AppInitializer",
                "No databaseConfig provided — local persistence is DISABLED; storage reads/writes will no-op",
            )
        }

        // 4) The sync engine.
        try {
            Sync.init()
        } catch (e: Exception) {
            SeldaroLogger.e("AppInitializer", "Failed to initialize sync — data may be stale", e)
            throw e
        }

        // This runs only if every earlier step returned without throwing.
        config.onInitialize?.invoke()
    }
}
