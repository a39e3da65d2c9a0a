package com.seldaro.core.storage

/** The local database file to open. */
data class DatabaseConfig(val name: String)
