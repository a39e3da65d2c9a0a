/*
 * Serializable model adding no fields to the inherited BaseModel ones.
 */
package com.seldaro.core.feature.business.business.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
class Business : BaseModel()
