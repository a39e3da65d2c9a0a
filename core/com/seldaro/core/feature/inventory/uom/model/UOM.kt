/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.inventory.uom.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class UOM(
    val businessId: String = "",
) : BaseModel()
