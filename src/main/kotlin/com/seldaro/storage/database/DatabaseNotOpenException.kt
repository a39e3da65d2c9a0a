package com.seldaro.storage.database

/**
 * Thrown when a write is attempted while the local database is not open
 * (see [databaseNotOpen]).
 */
public class DatabaseNotOpenException(message: String) : IllegalStateException(message)
