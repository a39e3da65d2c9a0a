package com.seldaro.core.di

import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.mp.KoinPlatform

/** The SDK's Koin graph. */
object SeldaroKoin {
    /** Starts Koin with [modules], replacing a graph started before. */
    fun init(modules: List<Module>) {
        stopKoin()
        startKoin { modules(modules) }
    }

    inline fun <reified T : Any> get(): T = KoinPlatform.getKoin().get()
}
