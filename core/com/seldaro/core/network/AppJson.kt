package com.seldaro.core.network

import kotlinx.serialization.json.Json

/** The SDK's shared [Json]. */
object AppJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        // Booleans kept as text by the storage layer ("true") read back.
        isLenient = true
        encodeDefaults = true
        // A NULL column (a row from before the field or column existed) reads as the default.
        coerceInputValues = true
    }
}
