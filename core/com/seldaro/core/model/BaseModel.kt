package com.seldaro.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Base of every stored model. These fields are not constructor parameters, so a data-class
 * `copy()` drops them; [com.seldaro.core.extension.preserveBaseExact] sets them again.
 */
@Serializable
abstract class BaseModel {
    /** Document id, set after construction by the repositories. */
    @SerialName("id")
    var id: String = ""

    /** Tenant the row belongs to; stamped at write time when empty. */
    var appId: String = ""

    /** Tombstone: a deleted row reads as absent. */
    var isDeleted: Boolean = false
}
