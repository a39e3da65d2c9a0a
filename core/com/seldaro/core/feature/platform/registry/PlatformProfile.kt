package com.seldaro.core.feature.platform.registry

import kotlinx.serialization.Serializable

/** A tenant's platform profile. */
@Serializable
data class PlatformProfile(val appId: String = "")
