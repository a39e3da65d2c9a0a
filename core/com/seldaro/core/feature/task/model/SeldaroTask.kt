/*
 * Serializable model with assignedBy and assignedTo strings, both empty by default.
 */
package com.seldaro.core.feature.task.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class SeldaroTask(
    val assignedBy: String = "",
    val assignedTo: String = "",
) : BaseModel()
