package com.seldaro.core.feature.sync.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

/** An outbound change waiting to be replayed by a sync handler. */
@Serializable
data class SyncEvent(
    val eventId: String = "",
    val eventType: String = "",
    val payload: String = "",
    val createdAt: Long = 0,
    val status: String = "PENDING",
    val retryCount: Int = 0,
    val errorMessage: String? = null,
) : BaseModel() {
    /** Epoch millis of the event, the same instant as [createdAt]. */
    val timestamp: Long get() = createdAt
}
