/*
 * Declares key-value preference storage: String and Int values stored and read by key, plus a
 * dedicated membership value, per-key removal and a full clear.
 */
package com.seldaro.storage.store

/**
 * Shared abstraction for user preference storage.
 */
interface IUserDefaults {
    fun clearAll()
    fun storeMembership(value: String)
    fun retrieveMembership(): String
    fun store(key: String, value: String)
    fun store(key: String, value: Int)
    fun retrieve(key: String): String
    fun retrieveInt(key: String): Int
    fun remove(key: String)
}
