/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.sale.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Sale(
    val businessId: String = "",
) : BaseModel()
