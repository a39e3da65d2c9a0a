/*
 * Serializable model of three strings, productId, inventoryId and barcode, each empty by default.
 */
package com.seldaro.core.feature.inventory.barCode.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class BarCode(
    val productId: String = "",
    val inventoryId: String = "",
    val barcode: String = "",
) : BaseModel()
