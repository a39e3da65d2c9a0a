package com.seldaro.core.network.socket

import com.seldaro.core.network.AppJson
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** Outbound messages held while offline, persisted through an attached store. */
class OfflineQueue {
    private val messages = mutableListOf<String>()
    private var provider: ((String, String?) -> Unit)? = null
    private val serializer = ListSerializer(String.serializer())

    /** Restores what [loader] holds for the queue and hands each later change to [provider]. */
    fun attachPersistence(provider: (String, String?) -> Unit, loader: (String) -> String?) {
        synchronized(messages) {
            this.provider = provider
            loader(KEY)?.let { messages.addAll(0, AppJson.json.decodeFromString(serializer, it)) }
        }
    }

    fun enqueue(message: String) = synchronized(messages) {
        messages += message
        persist()
    }

    private fun persist() {
        provider?.invoke(KEY, AppJson.json.encodeToString(serializer, messages))
    }

    companion object {
        const val KEY = "seldaro_offline_queue"
    }
}
