/*
 * Serializable model with a single businessId string, empty by default.
 */
package com.seldaro.core.feature.business.connection.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class BusinessConnection(
    val businessId: String = "",
) : BaseModel()
