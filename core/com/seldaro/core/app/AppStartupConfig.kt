package com.seldaro.core.app

import com.seldaro.core.constant.Environment
import com.seldaro.core.storage.DatabaseConfig

/** What an app hands to its boot. */
class AppStartupConfig(
    val environment: Environment = Environment.DEVELOPMENT,
    val serverUrl: String? = null,
    val databaseConfig: DatabaseConfig? = null,
    val onInitialize: (() -> Unit)? = null,
)
