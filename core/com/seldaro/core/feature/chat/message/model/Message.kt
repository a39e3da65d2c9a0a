/*
 * Serializable model with one conversationId string, empty by default.
 */
package com.seldaro.core.feature.chat.message.model

import com.seldaro.core.model.BaseModel
import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val conversationId: String = "",
) : BaseModel()
