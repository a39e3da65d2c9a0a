/*
 * Koin module holding one SeldaroSocketClient singleton, so its offline queue is shared.
 */
package com.seldaro.core.di

import com.seldaro.core.network.socket.SeldaroSocketClient
import org.koin.dsl.module

val coreModule = module {
    single { SeldaroSocketClient() }
}
