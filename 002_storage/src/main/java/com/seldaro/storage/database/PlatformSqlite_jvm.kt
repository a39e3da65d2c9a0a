package com.seldaro.storage.database

/**
 * The check runs before insertion, so up to 257 statements can be open before the whole cache is
 * flushed.
 */
internal const val STMT_CACHE_MAX = 256
