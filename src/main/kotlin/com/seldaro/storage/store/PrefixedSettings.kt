/*
 * Wraps another Settings so that every read, write, key check and removal goes to the delegate key
 * made by putting the prefix in front of the caller's key. The keys property goes the other way:
 * it keeps only delegate keys that start with the prefix and strips the prefix from them. size and
 * clear are built on keys, so they count or remove only entries under the prefix and leave the
 * delegate's other entries alone. The class keeps no state of its own beyond the delegate and the
 * prefix.
 */
package com.seldaro.storage.store

import com.russhwolf.settings.Settings

class PrefixedSettings(
    private val delegate: Settings,
    private val prefix: String
) : Settings {

    /**
     * Plain concatenation with no separator added, so "theme" under WEB_SETTINGS_PREFIX becomes
     * "seldaro.settings.theme", and an empty prefix passes every key through unchanged.
     */
    private fun prefixed(key: String) = "$prefix$key"

    /**
     * Keys are returned without the prefix so they can be passed straight back to get or remove.
     * With prefix "seldaro.settings.", the delegate key "seldaro.settings.theme" appears as
     * "theme". Keys without the prefix are left out.
     */
    override val keys: Set<String>
        get() = delegate.keys
            .filter { it.startsWith(prefix) }
            .map { it.removePrefix(prefix) }
            .toSet()
    /**
     * Rebuilds keys on each call, which filters the delegate's whole key set every time.
     */
    override val size: Int
        get() = keys.size

    override fun clear() {
        // Iterates over the new set that keys builds, not the delegate's own key set. Each
        // stripped name is prefixed again inside remove, so only delegate keys that started with
        // the prefix are deleted.
        keys.forEach { remove(it) }
    }

    override fun remove(key: String) {
        delegate.remove(prefixed(key))
    }

    override fun hasKey(key: String): Boolean =
        delegate.hasKey(prefixed(key))

    override fun putInt(key: String, value: Int) {
        delegate.putInt(prefixed(key), value)
    }

    /**
     * The delegate returns defaultValue when the prefixed key is absent. Type handling for every
     * put and get pair is left to the delegate.
     */
    override fun getInt(key: String, defaultValue: Int): Int =
        delegate.getInt(prefixed(key), defaultValue)

    override fun getIntOrNull(key: String): Int? =
        delegate.getIntOrNull(prefixed(key))

    override fun putLong(key: String, value: Long) {
        delegate.putLong(prefixed(key), value)
    }

    override fun getLong(key: String, defaultValue: Long): Long =
        delegate.getLong(prefixed(key), defaultValue)

    override fun getLongOrNull(key: String): Long? =
        delegate.getLongOrNull(prefixed(key))

    override fun putString(key: String, value: String) {
        delegate.putString(prefixed(key), value)
    }

    override fun getString(key: String, defaultValue: String): String =
        delegate.getString(prefixed(key), defaultValue)

    override fun getStringOrNull(key: String): String? =
        delegate.getStringOrNull(prefixed(key))

    override fun putFloat(key: String, value: Float) {
        delegate.putFloat(prefixed(key), value)
    }

    override fun getFloat(key: String, defaultValue: Float): Float =
        delegate.getFloat(prefixed(key), defaultValue)

    override fun getFloatOrNull(key: String): Float? =
        delegate.getFloatOrNull(prefixed(key))

    override fun putDouble(key: String, value: Double) {
        delegate.putDouble(prefixed(key), value)
    }

    override fun getDouble(key: String, defaultValue: Double): Double =
        delegate.getDouble(prefixed(key), defaultValue)

    override fun getDoubleOrNull(key: String): Double? =
        delegate.getDoubleOrNull(prefixed(key))

    override fun putBoolean(key: String, value: Boolean) {
        delegate.putBoolean(prefixed(key), value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        delegate.getBoolean(prefixed(key), defaultValue)

    override fun getBooleanOrNull(key: String): Boolean? =
        delegate.getBooleanOrNull(prefixed(key))

    companion object {
        // Ends with a dot because prefixed inserts no separator of its own.
        const val WEB_SETTINGS_PREFIX = "seldaro.settings."
    }
}
