package com.seldaro.storage.database

/**
 * Thrown when a write is attempted while the local database is not open
 * (see [databaseNotOpen]).
 */
public class DatabaseNotOpenException(message: String) : IllegalStateException(message)

/**
 * Build a [DatabaseNotOpenException] that carries the silent-write guidance for the
 * given operation.
 *
 * @param operation Short label of the refused operation (e.g. "put", "remove").
 */
public fun databaseNotOpen(operation: String): DatabaseNotOpenException =
    DatabaseNotOpenException(
        "Local database is not open, so '$operation' was NOT written. Open it before the " +
            "first storage access: SeldaroSDK.init { localDatabase(DatabaseConfig(...)) }, " +
            "AppInitializer.initialize with a databaseConfig, or AppDatabase.shared().createDb(name).",
    )
