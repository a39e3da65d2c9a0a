package com.seldaro.storage.di

import com.seldaro.core.di.SeldaroSDKBuilder
import com.seldaro.core.log.SeldaroLogger
import com.seldaro.core.storage.DatabaseConfig
import com.seldaro.storage.database.AppDatabase
import java.util.concurrent.CancellationException
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

private const val TAG = "LocalDatabase"
private const val LOCAL_DATABASE_OPEN = "com.seldaro.storage.localDatabase.open"

/**
 * Registers the SDK's local database for [config] on this builder; a null [config]
 * registers nothing. Blank names are rejected when the database is opened.
 */
public fun SeldaroSDKBuilder.localDatabase(config: DatabaseConfig?) {
    if (config != null) {
        // A null config registers nothing, so storageModule's getOrNull finds no DatabaseConfig.
        module(localDatabaseModule(config))
    }
}

/**
 * Provides [config] and opens the database it names at Koin startup.
 */
public fun localDatabaseModule(config: DatabaseConfig): Module = module {
    single { config }
    // The named qualifier keeps this binding apart from storageModule's unnamed
    // LocalDatabaseBootstrap, so both modules can load together.
    single<LocalDatabaseBootstrap>(named(LOCAL_DATABASE_OPEN), createdAtStart = true) {
        openLocalDatabase(config)
    }
}

public fun openLocalDatabase(
    config: DatabaseConfig?,
    database: AppDatabase = AppDatabase.shared(),
): LocalDatabaseBootstrap {
    // Trimming makes a whitespace-only name count as blank; a null config yields an empty name.
    val name = config?.name?.trim().orEmpty()
    if (config == null || name.isEmpty()) {
        if (config != null) {
            // Configured but nothing usable to open.
            SeldaroLogger.e(TAG, "DatabaseConfig has a blank name; the SDK's local database was NOT opened", null)
        } else if (!database.isOpen) {
            // Never configured and never opened by the host: SDK storage is unavailable.
            SeldaroLogger.w(
                TAG,
                "No DatabaseConfig was given, so the SDK's local database is NOT open: SDK reads return nothing and writes throw DatabaseNotOpenException. Pass localDatabase(DatabaseConfig(...)) to SeldaroSDK.init, or call AppDatabase.shared().createDb(name) before the first storage access.",
            )
        }
        // isOpen can still be true here when the host opened the database itself.
        return LocalDatabaseBootstrap(null, database.isOpen)
    }
    try {
        database.createDb(name)
    } catch (ce: CancellationException) {
        throw ce
    } catch (t: Throwable) {
        // Any open failure is logged rather than rethrown.
        SeldaroLogger.e(
            TAG,
            "The SDK's local database '$name' failed to open; SDK reads return nothing and writes throw DatabaseNotOpenException: ${t.message}",
            t,
        )
    }
    // isOpen is read after the attempt, so a failed open reports the name with isOpen false.
    return LocalDatabaseBootstrap(name, database.isOpen)
}
