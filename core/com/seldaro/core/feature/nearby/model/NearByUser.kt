/*
 * Serializable model with one userId string, empty by default.
 */
package com.seldaro.core.feature.nearby.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class NearByUser(
    val userId: String = "",
) : BaseModel()
