package com.seldaro.storage.store

import com.russhwolf.settings.Settings

/** Provides the default multiplatform-settings `Settings` instance on JVM. */
fun createDefaultSettings(): Settings = Settings()
