package com.seldaro.core.network

import kotlinx.serialization.json.Json

/** The SDK's shared [Json]. */
object AppJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        // Booleans kept as text by the storage layer ("true") read back.
        isLenient = true
        encodeDefaults = true
    }
}
