package com.seldaro.core.network.socket

/** The realtime client; here only its outbound [offlineQueue]: nothing connects to a server. */
class SeldaroSocketClient {
    val offlineQueue = OfflineQueue()
}
