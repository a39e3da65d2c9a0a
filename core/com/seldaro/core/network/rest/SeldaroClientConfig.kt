package com.seldaro.core.network.rest

/** Client settings shared by the SDK. */
object SeldaroClientConfig {
    /** The active tenant, `""` until a sign-in sets it. */
    @Volatile
    var appId: String = ""
}
