package com.seldaro.storage.store

import com.seldaro.core.feature.platform.registry.PlatformProfile
import com.seldaro.core.feature.platform.registry.ProfileCache
import com.seldaro.core.log.SeldaroLogger
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * [ProfileCache] that persists each [PlatformProfile] as an encoded JSON
 * string under `platform_profile_{appId}` in [UserDefaults].
 *
 * A malformed entry is treated as a cache miss (and discarded), never a
 * crash. Multiple profiles may be cached simultaneously, one key per `appId`.
 */
class PersistentProfileCache(
    private val userDefaults: UserDefaults = UserDefaults.shared(),
    private val json: Json = DEFAULT_JSON,
) : ProfileCache {

    override fun read(appId: String): PlatformProfile? {
        // keyFor also records appId in the index, even when this read misses. clear will therefore
        // remove its key later.
        val raw = userDefaults.retrieve(keyFor(appId))
        if (raw.isEmpty()) return null
        return try {
            json.decodeFromString(PlatformProfile.serializer(), raw)
        } catch (e: SerializationException) {
            SeldaroLogger.w(TAG, "Discarding malformed cached profile for $appId: ${e.message}")
            userDefaults.remove(keyFor(appId))
            null
        }
    }

    override fun write(appId: String, profile: PlatformProfile) {
        try {
            userDefaults.store(
                key = keyFor(appId),
                value = json.encodeToString(PlatformProfile.serializer(), profile),
            )
        } catch (e: Throwable) {
            // Any Throwable is swallowed: a missed cache write is recoverable.
            SeldaroLogger.w(TAG, "Failed to persist profile $appId: ${e.message}")
        }
    }

    override fun clear() {
        for (appId in knownAppIds()) {
            userDefaults.remove(keyFor(appId))
        }
        // The index is removed last, because the loop above reads the appIds to remove from it.
        userDefaults.remove(INDEX_KEY)
    }

    private fun keyFor(appId: String): String {
        trackAppId(appId)
        return "$PREFIX$appId"
    }

    /**
     * Maintains an explicit index of appIds we've seen so [clear] can
     * enumerate their keys.
     */
    private fun trackAppId(appId: String) {
        val index = userDefaults.retrieve(INDEX_KEY)
        // An empty index must map to an empty set: split on an empty string would yield one empty
        // appId.
        val ids = if (index.isEmpty()) emptySet() else index.split(SEPARATOR).toSet()
        if (appId !in ids) {
            // The index is rewritten only for an unseen appId, so repeated reads and writes cost
            // just one retrieve.
            userDefaults.store(INDEX_KEY, (ids + appId).joinToString(SEPARATOR))
        }
    }

    private fun knownAppIds(): Set<String> {
        val index = userDefaults.retrieve(INDEX_KEY)
        return if (index.isEmpty()) emptySet() else index.split(SEPARATOR).toSet()
    }

    companion object {
        private const val TAG = "PersistentProfileCache"
        private const val PREFIX = "platform_profile_"
        private const val INDEX_KEY = "platform_profile_index"
        private const val SEPARATOR = ","

        private val DEFAULT_JSON = Json {
            // Lets entries that hold fields PlatformProfile no longer has still decode, instead of
            // being discarded as malformed.
            ignoreUnknownKeys = true
            encodeDefaults = true
            isLenient = true
        }
    }
}
