/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.offerBanner.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class OfferBanner(
    val businessId: String = "",
) : BaseModel()
