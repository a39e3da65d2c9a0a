/*
 * Tests the key-value layer under UserDefaults: keys scoped by the active appId, PrefixedSettings
 * namespacing, and PersistentProfileCache reading, dropping and clearing cached profiles. It also
 * covers a round trip through an exported and reimported JVM preferences node.
 */
package com.seldaro.storage.store

import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.PropertiesSettings
import com.seldaro.core.feature.platform.registry.PlatformProfile
import com.seldaro.core.network.rest.SeldaroClientConfig
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Properties
import java.util.prefs.Preferences
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class StoreTest {
    private val settings = PropertiesSettings(Properties()).also { UserDefaults.setSettingsForTesting(it) }
    private val defaults = UserDefaults()

    @AfterEach
    fun tearDown() {
        SeldaroClientConfig.appId = ""
    }

    @Test
    fun `scoped keys live under the active tenant and a legacy key moves there once`() {
        SeldaroClientConfig.appId = "shop"
        defaults.storeScoped("token", "t-1")
        assertEquals("t-1", settings.getString("shop.token", ""))
        // Scoped keys are stored as the appId, a dot and the key, so the unscoped key stays empty.
        assertEquals("", defaults.retrieve("token"))

        defaults.store("theme", "dark")
        // A key stored unscoped is read through retrieveScoped and moved under the tenant. The key
        // set below confirms that no bare theme key remains.
        assertEquals("dark", defaults.retrieveScoped("theme"))
        assertEquals(setOf("shop.token", "shop.theme"), settings.keys)

        SeldaroClientConfig.appId = "other"
        assertEquals("", defaults.retrieveScoped("token"))
    }

    @Test
    fun `prefixed settings see and clear only their own namespace`() {
        settings.putString("outside", "x")
        val web = PrefixedSettings(settings, PrefixedSettings.WEB_SETTINGS_PREFIX)
        web.putInt("count", 3)

        assertEquals(setOf("count"), web.keys)
        // The web prefix stores the key as seldaro.settings.count in the backing store, while the
        // prefixed view lists it as count.
        assertEquals(3, settings.getInt("seldaro.settings.count", 0))
        assertFalse(web.hasKey("outside"))
        web.clear()
        // clear removes only the prefixed keys; the unprefixed outside key survives.
        assertEquals(setOf("outside"), settings.keys)
    }

    @Test
    fun `the profile cache reads back what it wrote, drops a malformed entry and clears every entry`() {
        val cache = PersistentProfileCache(defaults)
        val profile = PlatformProfile(appId = "a1")
        cache.write("a1", profile)
        cache.write("a2", PlatformProfile(appId = "a2"))
        assertEquals(profile, cache.read("a1"))

        settings.putString("platform_profile_a3", "{not json")
        // Malformed JSON reads as null, and the stored entry is removed.
        assertNull(cache.read("a3"))
        assertFalse(settings.hasKey("platform_profile_a3"))

        cache.clear()
        assertNull(cache.read("a1"))
        // Entries are stored under platform_profile_ followed by the appId, and clear removes all
        // of them.
        assertEquals(emptyList<String>(), settings.keys.filter { it.startsWith("platform_profile_a") })
    }

    @Test
    fun `two cached profiles survive the JVM prefs store's XML written and read back`() {
        val node = Preferences.userRoot().node("store-test-profiles")
        // Switches the backing store to a real preferences node, so the cache writes go through
        // the JVM prefs store.
        UserDefaults.setSettingsForTesting(PreferencesSettings(node))
        PersistentProfileCache(defaults).run { write("a1", PlatformProfile(appId = "a1")); write("a2", PlatformProfile(appId = "a2")) }
        val xml = ByteArrayOutputStream().also { node.exportNode(it) }.toByteArray()
        // The node is removed after export, so the read below can succeed only from the reimported
        // XML.
        node.removeNode()

        Preferences.importPreferences(ByteArrayInputStream(xml))
        UserDefaults.setSettingsForTesting(PreferencesSettings(Preferences.userRoot().node("store-test-profiles")))
        assertEquals(PlatformProfile(appId = "a2"), PersistentProfileCache(defaults).read("a2"))
        Preferences.userRoot().node("store-test-profiles").removeNode()
    }
}
