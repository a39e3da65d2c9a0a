/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.employee.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class JobRole(
    val businessId: String = "",
) : BaseModel()
