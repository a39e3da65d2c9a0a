package com.seldaro.storage.migration

import com.seldaro.storage.store.UserDefaults

/**
 * Context object passed to [Migration.migrate].
 *
 * Provides helpers for reading, writing and removing [UserDefaults] keys.
 */
class MigrationContext(
    val userDefaults: UserDefaults,
) {
    /** Remove a UserDefaults key (used by migrations that consolidate preference keys). */
    fun removeKey(key: String) = userDefaults.remove(key)

    /** Read a String value from UserDefaults. */
    fun readString(key: String): String = userDefaults.retrieve(key)

    /** Write a String value to UserDefaults. */
    fun writeString(key: String, value: String) = userDefaults.store(key, value)
}
