/*
 * Serializable model of five strings, each empty by default, plus the inherited id, appId and
 * isDeleted fields.
 */
package com.seldaro.core.feature.product.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Product(
    val businessId: String = "",
    val name: String = "",
    val description: String = "",
    val categoryId: String = "",
    val subcategoryId: String = "",
) : BaseModel()
