package com.seldaro.storage.collection

import com.seldaro.core.log.SeldaroLogger
import com.seldaro.storage.database.AppDatabase
import kotlinx.serialization.KSerializer

/**
 * Insert a single document of any type that matches [serializer].
 *
 * ### Example
 * ```kotlin
 * val doc = DatabaseCollection().insertSuspend(Billing(...), Billing.serializer())
 * ```
 *
 * @param data The object to insert.
 * @param serializer The serializer that corresponds to [data].
 * @return The document as written by the database.
 */
internal fun <T: Any> DatabaseCollection.insertSuspend(data: T, serializer: KSerializer<T>): String {
    val result = AppDatabase.shared().createDoc(data, tenant(serializer))
    // The level check comes first, so the message, the id lookup and the collection name are only
    // built when debug output is enabled.
    if (SeldaroLogger.Level.DEBUG.ordinal >= SeldaroLogger.minLevel.ordinal) {
      SeldaroLogger.d(
        "DatabaseCollection",
        "insertSuspend: collection=${getCollectionName(serializer)} id=${docId(result)} ${result.length}B",
      )
    }
    return result
}
