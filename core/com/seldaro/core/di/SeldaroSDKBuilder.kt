package com.seldaro.core.di

import org.koin.core.module.Module

/** Collects feature modules; they are loaded with the graph (`SeldaroKoin.init`). */
class SeldaroSDKBuilder {
    val modules = mutableListOf<Module>()

    fun module(module: Module) {
        modules += module
    }
}
