package com.seldaro.core.feature.platform.registry

object PlatformService {
    /** The cache the platform registry reads profiles through; null until published. */
    @Volatile
    var profileCache: ProfileCache? = null
        private set

    fun setProfileCache(cache: ProfileCache) {
        profileCache = cache
    }
}
