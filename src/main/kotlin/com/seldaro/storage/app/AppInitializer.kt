package com.seldaro.storage.app

import com.seldaro.core.app.AppStartupConfig
import com.seldaro.core.constant.SeldaroConfig
import com.seldaro.core.di.SeldaroKoin
import com.seldaro.core.di.coreModule
import com.seldaro.core.feature.platform.registry.ProfileCache
import com.seldaro.core.log.SeldaroLogger
import com.seldaro.core.network.socket.SeldaroSocketClient
import com.seldaro.storage.database.AppDatabase
import com.seldaro.storage.di.localDatabaseModule
import com.seldaro.storage.di.storageModule
import com.seldaro.storage.feature.sync.Sync
import com.seldaro.storage.store.UserDefaults
import org.koin.mp.KoinPlatform

/**
 * Orchestrates the full boot sequence for a Seldaro-powered app.
 *
 * Boot sequence order:
 *  1. [SeldaroKoin.init] — DI graph first; everything below resolves through it
 *  2. [ProfileCache] — warmed best-effort; a failure does not abort boot
 *  3. Offline-queue persistence — attached best-effort; a failure does not abort boot
 *  4. [SeldaroConfig.setup] — host resolved so the first HTTP/socket call routes correctly
 *  5. [AppDatabase.createDb] — DB ready before Sync
 *  6. [Sync.init] — sync engine initialized
 *  7. onInitialize callback — runs last, after all infra is live
 */
public object AppInitializer {

    /**
     * Boot order matters: every later step resolves through Koin, and the database must exist
     * before Sync starts.
     */
    public fun initialize(config: AppStartupConfig) {
        SeldaroKoin.init(
            listOfNotNull(
                coreModule,
                storageModule,
                config.databaseConfig?.let { localDatabaseModule(it) },
            ),
        )

        // Warm the profile cache. Best-effort: a failure must not abort boot.
        try {
            // Resolving ProfileCache is what warms it; the instance is discarded. Catching
            // Throwable keeps even an Error here from aborting boot.
            KoinPlatform.getKoin().get<ProfileCache>()
        } catch (e: Throwable) {
            SeldaroLogger.e("AppInitializer", "ProfileCache activation failed", e)
        }

        // Persist the outbound offline queue across restarts via the storage-layer
        // `UserDefaults`; attached here once Koin is up.
        try {
            val defaults = KoinPlatform.getKoin().get<UserDefaults>()
            // A null json deletes the key rather than storing it, and an empty stored string reads
            // back as null (absent).
            KoinPlatform.getKoin().get<SeldaroSocketClient>().offlineQueue.attachPersistence(
                { key, json -> if (json == null) defaults.remove(key) else defaults.store(key, json) },
                { key -> defaults.retrieve(key).takeIf { it.isNotEmpty() } },
            )
        } catch (e: Throwable) {
            SeldaroLogger.e("AppInitializer", "Offline-queue persistence attach failed", e)
        }

        SeldaroConfig.setMode(config.environment)
        // An explicit serverUrl takes precedence; otherwise the host comes from the environment,
        // after setMode has applied it.
        config.serverUrl?.let { SeldaroConfig.shared().setupFor(it) }
            ?: SeldaroConfig.shared().setup(config.environment)

        // Without a databaseConfig, no database is created here.
        config.databaseConfig?.let { dbConfig ->
            try {
                AppDatabase.shared().createDb(dbConfig.name)
            } catch (e: Exception) {
                val msg = "Failed to create database '${dbConfig.name}'"
                SeldaroLogger.e("AppInitializer", msg, e)
                // Unlike the two best-effort steps above, this failure is rethrown, so boot stops
                // and onInitialize never runs.
                throw e
            }
        } ?: SeldaroLogger.w(
            "AppInitializer",
            "No databaseConfig provided — local persistence is DISABLED; storage reads return nothing and writes throw DatabaseNotOpenException",
        )

        try {
            Sync.init()
        } catch (e: Exception) {
            val msg = "Failed to initialize sync — data may be stale"
            SeldaroLogger.e("AppInitializer", msg, e)
            // Only Exception is caught; an Error escapes without this log line.
            throw e
        }

        // Reached only when every rethrowing step above succeeded.
        config.onInitialize?.invoke()
    }
}
