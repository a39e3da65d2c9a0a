/*
 * Serializable model with userId and businessId strings, both empty by default.
 */
package com.seldaro.core.feature.address.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val userId: String = "",
    val businessId: String = "",
) : BaseModel()
