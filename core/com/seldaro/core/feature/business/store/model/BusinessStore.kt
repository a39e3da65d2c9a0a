/*
 * Serializable model with one businessId string, empty by default.
 */
package com.seldaro.core.feature.business.store.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class BusinessStore(
    val businessId: String = "",
) : BaseModel()
