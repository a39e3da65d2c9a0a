/*
 * Serializable model with one userId string, empty by default.
 */
package com.seldaro.core.feature.meetup.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class MeetUpProfile(
    val userId: String = "",
) : BaseModel()
