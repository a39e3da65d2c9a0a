package com.seldaro.storage.database

import java.io.File

internal const val STMT_CACHE_MAX = 256

internal fun storageDir(): File {
    val configured = System.getProperty("seldaro.storage.dir")?.takeIf { it.isNotBlank() }
    // A blank or unset seldaro.storage.dir falls back to .friendly under the user's home.
    return if (configured != null) File(configured) else File(System.getProperty("user.home"), ".friendly")
}
