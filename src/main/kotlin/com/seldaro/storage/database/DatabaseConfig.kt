package com.seldaro.storage.database

/**
 * Database name + schema version, kept in one place.
 */
class DatabaseConfig private constructor() {
    /**
     * Private constructor keeps this a holder for the constants only.
     */
    companion object {
        /** Database name. */
        const val NAME: String = "FRIENDLY"

        /** Schema version. */
        const val VERSION: Int = 17
    }
}
