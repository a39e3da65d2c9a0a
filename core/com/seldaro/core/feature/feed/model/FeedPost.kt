/*
 * Serializable model with one userId string, empty by default.
 */
package com.seldaro.core.feature.feed.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class FeedPost(
    val userId: String = "",
) : BaseModel()
