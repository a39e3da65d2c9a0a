/*
 * Serializable model adding no fields to the inherited BaseModel ones.
 */
package com.seldaro.core.feature.auth.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
class SeldaroUser : BaseModel()
