/*
 * Serializable model with one userId string, empty by default.
 */
package com.seldaro.core.feature.event.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Event(
    val userId: String = "",
) : BaseModel()
