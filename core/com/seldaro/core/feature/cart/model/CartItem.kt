/*
 * Serializable model of six string ids, all empty by default; copy() leaves out its inherited base
 * fields.
 */
package com.seldaro.core.feature.cart.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class CartItem(
    val userId: String = "",
    val businessId: String = "",
    val productId: String = "",
    val storeId: String = "",
    val inventoryId: String = "",
    val customerId: String = "",
) : BaseModel()
