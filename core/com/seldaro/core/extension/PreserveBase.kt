package com.seldaro.core.extension

import com.seldaro.core.model.BaseModel

/** Returns [copy] with the base fields of [original] that a data-class `copy()` drops. */
fun <T : BaseModel> preserveBaseExact(copy: T, original: T): T {
    copy.id = original.id
    copy.appId = original.appId
    copy.isDeleted = original.isDeleted
    return copy
}
