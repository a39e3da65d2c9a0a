/*
 * Serializable model with userId and businessId strings, both empty by default.
 */
package com.seldaro.core.feature.notification.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Notification(
    val userId: String = "",
    val businessId: String = "",
) : BaseModel()
