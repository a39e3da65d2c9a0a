package com.seldaro.core.feature.platform.registry

/** Cache of platform profiles, one per appId. */
interface ProfileCache {
    fun read(appId: String): PlatformProfile?
    fun write(appId: String, profile: PlatformProfile)
    fun clear()
}
