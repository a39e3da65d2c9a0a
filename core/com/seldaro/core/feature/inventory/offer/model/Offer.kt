/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.inventory.offer.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Offer(
    val businessId: String = "",
) : BaseModel()
