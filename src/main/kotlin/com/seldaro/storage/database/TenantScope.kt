package com.seldaro.storage.database

import com.seldaro.core.network.rest.SeldaroClientConfig

/**
 * Derives tenant scoping from the active sign-in instead
 * of requiring every repository call site to pass an `appId`.
 *
 * [SeldaroClientConfig.appId] is read here; repositories consult it via the
 * helpers below instead of threading an appId into every `where`.
 *
 * If the caller (or an existing filter) supplies an `appId`, it wins;
 * otherwise the active tenant is applied.
 */
object TenantScope {
    /** The tenant the current session authenticated against, `""` if none. */
    fun activeAppId(): String = SeldaroClientConfig.appId

    /**
     * Overlays the active tenant onto an AND-query, unless the caller already
     * scoped by `appId` explicitly. No active tenant: returns the query
     * unchanged.
     */
    fun scopedQuery(andQuery: Map<String, Any?> = emptyMap()): Map<String, Any?> {
        // An explicit appId key wins even when its value is null or empty.
        if (andQuery.containsKey("appId")) return andQuery
        val tenant = activeAppId()
        // Without an active tenant, no appId filter is added.
        if (tenant.isEmpty()) return andQuery
        // Example: {status=open} with tenant "a1" becomes {status=open, appId=a1}. The input map
        // is left unchanged.
        return andQuery + ("appId" to tenant)
    }
}
