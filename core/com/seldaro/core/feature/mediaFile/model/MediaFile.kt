/*
 * Serializable model with businessId and featureObjectId strings, both empty by default.
 */
package com.seldaro.core.feature.mediaFile.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class MediaFile(
    val businessId: String = "",
    val featureObjectId: String = "",
) : BaseModel()
