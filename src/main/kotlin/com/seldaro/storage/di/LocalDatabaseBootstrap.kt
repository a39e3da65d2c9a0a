package com.seldaro.storage.di

/**
 * The host's local database, if [localDatabase] is configured. Registered `createdAtStart`,
 * so the database is opened before any SDK feature resolves it.
 */
public class LocalDatabaseBootstrap internal constructor(
    public val databaseName: String?,
    public val isOpen: Boolean,
)
