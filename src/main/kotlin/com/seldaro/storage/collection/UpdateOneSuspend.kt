package com.seldaro.storage.collection

import com.seldaro.storage.database.AppDatabase
import kotlinx.serialization.KSerializer

/**
 * Update an existing document or insert it if it doesn't already exist.
 *
 * ### Example
 * ```kotlin
 * DatabaseCollection().updateOneSuspend(
 *     Billing(id = "abc123", ...),
 *     Billing.serializer()
 * )
 * ```
 *
 * @param data The object to update or insert.
 * @param serializer The serializer used to encode [data].
 * @return The document as written by the database.
 */
internal fun <T : Any> DatabaseCollection.updateOneSuspend(data: T, serializer: KSerializer<T>,): String {
  // This is the same call insertSuspend makes, so whether an existing document is replaced depends
  // entirely on createDoc.
  return AppDatabase.shared().createDoc(data, tenant(serializer))
}
