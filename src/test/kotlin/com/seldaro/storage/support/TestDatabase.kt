package com.seldaro.storage.support

import com.seldaro.storage.database.AppDatabase
import java.util.UUID

/** Opens the shared database on a fresh file of its own (the folder comes from the pom). */
fun openTestDatabase(): AppDatabase =
    AppDatabase.shared().also { it.createDb("test-${UUID.randomUUID()}.db") }
