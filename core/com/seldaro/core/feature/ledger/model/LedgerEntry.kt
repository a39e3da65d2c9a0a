package com.seldaro.core.feature.ledger.model

import com.seldaro.core.model.BaseModel
import kotlin.time.Clock
import kotlinx.serialization.Serializable

/** One balance-chained money movement of a business. */
@Serializable
data class LedgerEntry(
    val sourceType: String = "",
    val sourceId: String = "",
    val businessId: String = "",
    val userId: String = "",
    val customerId: String? = null,
    val amount: String = "",
    val currency: String = "",
    val direction: String = "",
    val balanceBefore: String = "",
    val balanceAfter: String = "",
    val deviceId: String = "",
    val status: String = "",
    /** ISO-8601 instant of creation. */
    val createdAt: String = Clock.System.now().toString(),
) : BaseModel()
