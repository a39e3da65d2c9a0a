/*
 * Gives a key-value facade over one Settings backend held in the companion object, so every
 * UserDefaults instance reads and writes the same store, and shared() obtains an instance from
 * SeldaroKoin. Missing strings read as "" and missing ints read as 0. The scoped methods put the
 * app id in front of the key, and retrieveScoped moves an unscoped value under the scoped key the
 * first time it reads it.
 */
package com.seldaro.storage.store

import com.russhwolf.settings.Settings
import com.seldaro.core.di.SeldaroKoin
import com.seldaro.core.network.rest.SeldaroClientConfig

class UserDefaults {

    companion object {
        fun shared(): UserDefaults {
            return SeldaroKoin.get()
        }

        // Useful for tests where a deterministic Settings backend is needed.
        fun setSettingsForTesting(newSettings: Settings) {
            settings = newSettings
        }

        /**
         * Shared by all instances, so replacing it through setSettingsForTesting affects instances
         * that already exist.
         */
        private var settings: Settings = createDefaultSettings()
    }

    fun clearAll() {
        // Clears the whole backend, both scoped and unscoped keys.
        settings.clear()
    }

    fun storeMembership(value: String) {
        settings.putString("membership_details", value)
    }

    fun retrieveMembership(): String {
        return settings.getString("membership_details", "")
    }

    fun store(key: String, value: String) {
        settings.putString(key, value)
    }

    fun store(key: String, value: Int) {
        settings.putInt(key, value)
    }

    fun retrieve(key: String): String {
        return settings.getString(key, "")
    }

    fun retrieveInt(key: String): Int {
        return settings.getInt(key, 0)
    }

    fun remove(key: String) {
        settings.remove(key)
    }

    // App-scoped helpers to avoid collisions across namespaces
    fun scopedKey(key: String): String {
        val appId = SeldaroClientConfig.appId
        // With appId "shop", "cart" becomes "shop.cart". With an empty appId, scoped and unscoped
        // keys are the same key.
        return if (appId.isEmpty()) key else "$appId.$key"
    }

    fun storeScoped(key: String, value: String) {
        store(scopedKey(key), value)
    }

    fun retrieveScoped(key: String): String {
        val namespaced = retrieve(scopedKey(key))
        // A stored empty string cannot be told apart from a missing value, so it falls through to
        // the legacy lookup.
        if (namespaced.isNotEmpty()) return namespaced
        // Back-compat: read old unscoped key once and migrate
        val legacy = retrieve(key)
        // The value is written under the scoped key before the unscoped key is removed. When both
        // are empty, "" is returned and nothing is written.
        if (legacy.isNotEmpty()) {
            store(scopedKey(key), legacy)
            remove(key)
        }
        return legacy
    }

    fun removeScoped(key: String) {
        remove(scopedKey(key))
    }
}
