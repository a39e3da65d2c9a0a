package com.seldaro.storage.feature.sync.handler

/**
 * Outcome of one replay: Success marks the event SYNCED, Retry leaves it PENDING without
 * burning an attempt, Reject burns one.
 */
sealed class SyncResult {
    object Success : SyncResult()

    data class Retry(val reason: String) : SyncResult()

    data class Reject(val reason: String) : SyncResult()
}
