package com.seldaro.storage.support

import com.seldaro.storage.database.AppDatabase
import java.util.UUID

/**
 * Opens the shared database on a fresh file of its own (the folder comes from the pom) and names
 * that file in the system property `test.db.name`.
 */
fun openTestDatabase(): AppDatabase {
    val name = System.getProperty("test.db.name") ?: "test-${UUID.randomUUID()}.db".also { System.setProperty("test.db.name", it) }
    return AppDatabase.shared().also { it.createDb(name) }
}
