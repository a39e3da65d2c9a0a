/*
 * Serializable model with one userId string, empty by default.
 */
package com.seldaro.core.feature.job.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Job(
    val userId: String = "",
) : BaseModel()
