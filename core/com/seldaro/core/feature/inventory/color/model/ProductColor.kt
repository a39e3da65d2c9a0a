/*
 * Serializable model adding no fields to the inherited BaseModel ones.
 */
package com.seldaro.core.feature.inventory.color.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
class ProductColor : BaseModel()
