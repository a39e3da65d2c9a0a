/*
 * Lazily creates one shared SyncRepository and one SyncManager built on it, with creation and the
 * loop start all under one lock, so getters and init work in any order.
 */
package com.seldaro.storage.feature.sync

import com.seldaro.storage.feature.sync.manager.SyncManager
import com.seldaro.storage.feature.sync.repository.SyncRepository

object Sync {

    private val lock = Any()
    private var _repository: SyncRepository? = null
    private var _manager: SyncManager? = null
    private var loopStarted = false

    fun getRepository(): SyncRepository = synchronized(lock) {
        _repository ?: SyncRepository().also { _repository = it }
    }

    fun getManager(): SyncManager = synchronized(lock) {
        _manager ?: SyncManager(getRepository()).also { _manager = it }
    }

    fun init() = synchronized(lock) {
        val mgr = _manager ?: SyncManager(getRepository()).also { _manager = it }
        // The flag keeps startSyncLoop to at most one call across repeated init calls; getManager
        // alone never starts it.
        if (!loopStarted) {
            loopStarted = true
            mgr.startSyncLoop()
        }
    }
}
