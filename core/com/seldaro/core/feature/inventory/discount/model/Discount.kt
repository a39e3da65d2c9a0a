/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.inventory.discount.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Discount(
    val businessId: String = "",
) : BaseModel()
