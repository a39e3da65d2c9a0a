package com.seldaro.storage.database

import com.seldaro.core.network.AppJson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Stamps the active `appId` at the write boundary of persisted documents.
 *
 * Scope:
 *  * stamps only when the encoded value is a JSON object whose `appId` is
 *    missing, null or empty. Non-object values and entities with a real `appId`
 *    are left untouched (no overwrite).
 *  * no active tenant: pass-through.
 *  * affects serialization only.
 *
 * Uses the shared [AppJson] instance.
 */
object TenantStamp {
    const val KEY = "appId"

    /**
     * Extracts the `appId` a [value] would serialize to, via the shared
     * [AppJson] instance. Empty string if absent or on failure.
     */
    fun <T> appIdOf(value: T, serializer: KSerializer<T>): String =
        try {
            // Any failure yields "", including an encoding that is not a JSON object or an appId
            // that is not a primitive.
            json.encodeToJsonElement(serializer, value).jsonObject[KEY]?.jsonPrimitive?.contentOrNull.orEmpty()
        } catch (_: Exception) { "" }

    /**
     * Only serialization is transformed. The default transformDeserialize leaves reads unchanged.
     */
    fun <T : Any> stampingSerializer(
        base: KSerializer<T>,
        appIdProvider: () -> String = { TenantScope.activeAppId() },
    ): KSerializer<T> = object : JsonTransformingSerializer<T>(base) {
        override fun transformSerialize(element: JsonElement): JsonElement {
            // Lists and primitives pass through unstamped.
            val obj = element as? JsonObject ?: return element
            val existing = obj[KEY]?.jsonPrimitive?.contentOrNull.orEmpty()
            if (existing.isNotEmpty()) return obj      // already tenant-stamped
            // The provider is read on every write, so the tenant active at write time is stamped.
            val tenant = appIdProvider()
            if (tenant.isEmpty()) return obj           // no active tenant
            // Example: {"id":"x"} with tenant "a1" becomes {"id":"x","appId":"a1"}. This builds a
            // new object.
            return JsonObject(obj + (KEY to JsonPrimitive(tenant)))
        }
    }

    private val json: Json = AppJson.json
}
