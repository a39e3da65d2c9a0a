/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.inventory.brand.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Brand(
    val businessId: String = "",
) : BaseModel()
